/*
 * Supplies the three native steps of the full transaction analysis printout: start the analysis,
 * add one entry per call, and finish. Each native status is converted with
 * PrintoutResult.getInstance.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class FullTransactionAnalysisPrintout extends ExtendedPrintoutHandler {

	FullTransactionAnalysisPrintout() {
		super();
	}

	@Override
	public final PrintoutResult startExtendedPrintout() {
		return PrintoutResult.getInstance(terminal_.startTransactionAnalysis());
	}

	@Override
	public final PrintoutResult addExtendedPrintoutEntry() {
		return PrintoutResult.getInstance(terminal_.addFullTransactionAnalysisEntry());
	}

	@Override
	public final PrintoutResult finishExtendedPrintout() {
		PrintoutResult result = PrintoutResult.getInstance(terminal_.addFullTransactionAnalysisSummary());

		// If the summary fails, its error is returned and finishTransactionAnalysis is never
		// called.
		if (PrintoutResult.PRINTOUT_OK != result)
			return result;

		return PrintoutResult.getInstance(terminal_.finishTransactionAnalysis());
	}

}
