// Stand-in for valteria.api.FiscalFormatLine of the EVO eService ECR library (vendor JNI SDK, no
// registry).
package valteria.api;

public class FiscalFormatLine {

	private final int lineId;
	private final int lineLength;

	public FiscalFormatLine(int lineId, int lineLength) {
		this.lineId = lineId;
		this.lineLength = lineLength;
	}

	public int getLineId() {
		return lineId;
	}

	public int getLineLength() {
		return lineLength;
	}
}
