// Stand-in for valteria.api.ExtendedPrintoutHandler of the EVO eService ECR library (vendor JNI
// SDK, no registry): a printout built from a start, one entry per transaction, and a finish.
package valteria.api;

import valteria.api.enums.PrintoutResult;

public abstract class ExtendedPrintoutHandler extends PrintoutHandler {

	ExtendedPrintoutHandler() {
		super();
	}

	public PrintoutResult startPrintout() {
		if (isBlocked_) {
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}
		return startExtendedPrintout();
	}

	public PrintoutResult addPrintoutEntry() {
		if (isBlocked_) {
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}
		return addExtendedPrintoutEntry();
	}

	public PrintoutResult finishPrintout() {
		if (isBlocked_) {
			return PrintoutResult.PRINTOUT_CTX_NOT_INITIALIZED;
		}
		return finishExtendedPrintout();
	}

	public abstract PrintoutResult startExtendedPrintout();

	public abstract PrintoutResult addExtendedPrintoutEntry();

	public abstract PrintoutResult finishExtendedPrintout();
}
