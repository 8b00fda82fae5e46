/*
 * Prepares the customer transaction printout; it differs from the merchant handler only by passing
 * true to prepareTransactionPrintout.
 */
package valteria.api;

import valteria.api.enums.PrintoutResult;

public class TransactionCustomerPrintout extends SimplePrintoutHandler {

	TransactionCustomerPrintout() {
		super();
	}

	@Override
	public final PrintoutResult prepareSimplePrintout() {
		return PrintoutResult.getInstance(terminal_.prepareTransactionPrintout(true));
	}

}
