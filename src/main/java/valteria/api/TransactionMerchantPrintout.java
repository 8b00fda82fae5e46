/*
 * Prepares the merchant transaction printout; prepareTransactionPrintout gets false here, while
 * the customer handler passes true.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class TransactionMerchantPrintout extends SimplePrintoutHandler {

	TransactionMerchantPrintout() {
		super();
	}

	@Override
	public final PrintoutResult prepareSimplePrintout() {
		return PrintoutResult.getInstance(terminal_.prepareTransactionPrintout(false));
	}

}
