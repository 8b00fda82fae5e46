/*
 * Prepares the short transaction analysis printout in a single native terminal call and returns
 * the status as a PrintoutResult.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class ShortTransactionAnalysisPrintout extends SimplePrintoutHandler {

	ShortTransactionAnalysisPrintout() {
		super();
	}

	@Override
	public final PrintoutResult prepareSimplePrintout() {
		return PrintoutResult.getInstance(terminal_.prepareShortTransactionAnalysis());
	}

}
