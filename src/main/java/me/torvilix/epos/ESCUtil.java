package me.torvilix.epos;

/**
 * ESC/POS command bytes that the print handlers put before and between their text parts.
 */
public class ESCUtil {
	public static final byte ESC = 0x1B;
	public static final byte GS = 0x1D;
	public static final byte DLE = 0x10;
	public static final byte EOT = 0x04;

	/** ESC @: reset the printer to its power-on state. */
	public static final byte[] HW_INIT = new byte[]{ESC, 0x40};
	/** DLE EOT 4: the printer answers one byte with the roll paper sensor state. */
	public static final byte[] TRANSMIT_DLE_ROLL_PAPER_SENSOR_STATUS = new byte[]{DLE, EOT, 0x04};
	/** ESC t 16: code page WPC1252, where the text encodings chosen for euro (0x80) print the euro sign. */
	public static final byte[] SELECT_EURO_CODE = new byte[]{ESC, 0x74, 0x10};
	/** ESC t 16: code page WPC1252, where the cp1252 pound sign (0xA3) prints. */
	public static final byte[] SELECT_POUND_CODE = new byte[]{ESC, 0x74, 0x10};

	public static byte[] init_printer() {
		return new byte[]{ESC, 0x40};
	}

	public static byte[] alignLeft() {
		return new byte[]{ESC, 0x61, 0x00};
	}

	public static byte[] alignCenter() {
		return new byte[]{ESC, 0x61, 0x01};
	}

	public static byte[] alignRight() {
		return new byte[]{ESC, 0x61, 0x02};
	}

	public static byte[] boldOn() {
		return new byte[]{ESC, 0x45, 0x01};
	}

	public static byte[] boldOff() {
		return new byte[]{ESC, 0x45, 0x00};
	}

	/** ESC - 2: underline two dots thick. */
	public static byte[] underlineWithTwoDotWidthOn() {
		return new byte[]{ESC, 0x2D, 0x02};
	}

	public static byte[] underlineOff() {
		return new byte[]{ESC, 0x2D, 0x00};
	}

	/**
	 * ESC ! n, which thermal and impact printers both know: 1 normal, 2 double height, 3 double
	 * width, 4 double width and height, above 4 double width and height in bold.
	 */
	public static byte[] fontSizeSetBig(int size) {
		byte mode;
		switch (size) {
			case 2: mode = 0x10; break;
			case 3: mode = 0x20; break;
			case 4: mode = 0x30; break;
			default: mode = size > 4 ? (byte) 0x38 : 0x00;
		}
		return new byte[]{ESC, 0x21, mode};
	}

	/** n line feeds. */
	public static byte[] nextLine(int lineNum) {
		byte[] result = new byte[Math.max(lineNum, 0)];
		for (int i = 0; i < result.length; i++)
			result[i] = 0x0A;
		return result;
	}
}
