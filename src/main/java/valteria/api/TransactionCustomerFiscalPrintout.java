/*
 * Prepares the customer fiscal transaction printout; passing true to the native call is what
 * separates it from the merchant handler, which passes false.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class TransactionCustomerFiscalPrintout extends SimplePrintoutHandler {

	TransactionCustomerFiscalPrintout() {
		super();
	}

	@Override
	public final PrintoutResult prepareSimplePrintout() {
		return PrintoutResult.getInstance(terminal_.prepareTransactionFiscalPrintout(true));
	}

}
