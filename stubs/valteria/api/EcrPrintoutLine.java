// Stand-in for valteria.api.EcrPrintoutLine of the EVO eService ECR library (vendor JNI SDK, no
// registry). One printout line as the terminal library hands it out.
package valteria.api;

import java.io.UnsupportedEncodingException;

import valteria.api.enums.PrintoutFontType;
import valteria.api.enums.PrintoutLineSize;
import valteria.api.enums.PrintoutLineType;

/**
 * Keeps the line's raw values; getText decodes the bytes as Cp1250, with null giving an empty
 * string, and the three getters map their int codes through each enum's getInstance.
 */
public class EcrPrintoutLine {

	private final int lineNumber;
	private final byte[] text;
	private final int lineSize;
	private final int fontType;
	private final int lineType;
	private final int pictureType;
	private final int leftIndent;

	public EcrPrintoutLine(int lineNumber, byte[] text, int lineSize, int fontType, int lineType,
			int pictureType, int leftIndent) {
		this.lineNumber = lineNumber;
		this.text = text;
		this.lineSize = lineSize;
		this.fontType = fontType;
		this.lineType = lineType;
		this.pictureType = pictureType;
		this.leftIndent = leftIndent;
	}

	public String getText() {
		if (text == null) {
			return "";
		}
		try {
			return new String(text, "Cp1250");
		} catch (UnsupportedEncodingException e) {
			return new String(text);
		}
	}

	public PrintoutLineType getLineType() {
		return PrintoutLineType.getInstance(lineType);
	}

	public PrintoutFontType getFontType() {
		return PrintoutFontType.getInstance(fontType);
	}

	public PrintoutLineSize getLineSize() {
		return PrintoutLineSize.getInstance(lineSize);
	}
}
