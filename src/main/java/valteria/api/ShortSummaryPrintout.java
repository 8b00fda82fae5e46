/*
 * Prepares the short summary printout through a single native terminal call and maps the status to
 * a PrintoutResult.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class ShortSummaryPrintout extends SimplePrintoutHandler {

	ShortSummaryPrintout() {
		super();
	}

	@Override
	public final PrintoutResult prepareSimplePrintout() {
		return PrintoutResult.getInstance(terminal_.prepareShortSummary());
	}

}
