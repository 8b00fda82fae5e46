/*
 * Prepares the fiscal short transaction analysis printout in one native call; the native status is
 * converted with PrintoutResult.getInstance.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class ShortTransactionAnalysisFiscalPrintout extends SimplePrintoutHandler {

	ShortTransactionAnalysisFiscalPrintout() {
		super();
	}

	@Override
	public final PrintoutResult prepareSimplePrintout() {
		return PrintoutResult.getInstance(terminal_.prepareFiscalShortTransactionAnalysis());
	}

}
