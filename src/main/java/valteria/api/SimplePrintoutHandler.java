package valteria.api;

import valteria.api.enums.PrintoutResult;

public abstract class SimplePrintoutHandler extends PrintoutHandler {

	/**
	* Prepare printout for printing.
	* @return PrintoutResult.PRINTOUT_OK in case of success, error status otherwise
	*/
	public PrintoutResult preparePrintout() {
		// The blocked check lives here, so prepareSimplePrintout implementations contain only the
		// native prepare call.
		if (isBlocked_) {
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}

		return prepareSimplePrintout();
	}

	protected abstract PrintoutResult prepareSimplePrintout();
}
