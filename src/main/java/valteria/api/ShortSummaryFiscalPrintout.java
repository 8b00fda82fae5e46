/*
 * Prepares the fiscal short summary printout with one native call and returns its status as a
 * PrintoutResult.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class ShortSummaryFiscalPrintout extends SimplePrintoutHandler {

	ShortSummaryFiscalPrintout() {
		super();
	}

	@Override
	public final PrintoutResult prepareSimplePrintout() {
		return PrintoutResult.getInstance(terminal_.prepareFiscalShortSummary());
	}

}
