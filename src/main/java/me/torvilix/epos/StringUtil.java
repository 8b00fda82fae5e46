package me.torvilix.epos;

/**
 * Fixed-width padding for receipt columns and displays. A null text counts as empty; text longer
 * than the width is returned whole.
 */
public class StringUtil {

	/** Text on the left, padded with spaces on the right to width. */
	public static String leftAdjust(String s, int width) {
		return leftAdjust(s, width, " ");
	}

	/** Text on the left, padded with pad on the right to width. */
	public static String leftAdjust(String s, int width, String pad) {
		String text = s == null ? "" : s;
		if (text.length() >= width || pad.isEmpty()) // nothing to pad with (a blank report line)
			return text;
		StringBuilder sb = new StringBuilder(text);
		while (sb.length() < width)
			sb.append(pad);
		sb.setLength(width);
		return sb.toString();
	}

	/** Text on the right, padded with spaces on the left to width. */
	public static String rightAdjust(String s, int width) {
		return rightAdjust(s, width, " ");
	}

	/** Text on the right, padded with pad on the left to width (e.g. "42", 5, "0" gives "00042"). */
	public static String rightAdjust(String s, int width, String pad) {
		String text = s == null ? "" : s;
		if (text.length() >= width || pad.isEmpty()) // nothing to pad with (a blank report line)
			return text;
		StringBuilder sb = new StringBuilder();
		while (sb.length() + text.length() < width)
			sb.append(pad);
		sb.setLength(width - text.length());
		return sb.append(text).toString();
	}

	/** Text centred in width, padded with spaces. */
	public static String centerAdjust(String s, int width) {
		return centerAdjust(s, width, " ");
	}

	/** Text centred in width, padded with pad on both sides (the odd one goes right). */
	public static String centerAdjust(String s, int width, String pad) {
		String text = s == null ? "" : s;
		int left = (width - text.length()) / 2;
		return leftAdjust(rightAdjust(text, text.length() + Math.max(left, 0), pad), width, pad);
	}
}
