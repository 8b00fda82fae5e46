/*
 * Prepares the merchant fiscal transaction printout by calling prepareTransactionFiscalPrintout
 * with false, where the customer handler passes true.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class TransactionMerchantFiscalPrintout extends SimplePrintoutHandler {

	TransactionMerchantFiscalPrintout() {
		super();
	}

	@Override
	public final PrintoutResult prepareSimplePrintout() {
		return PrintoutResult.getInstance(terminal_.prepareTransactionFiscalPrintout(false));
	}

}
