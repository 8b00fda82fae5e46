package me.torvilix.epos.utils;

/**
 * Throttles button presses: a press within MIN_DELAY ms of the last accepted one is a fast click.
 */
public class DoubleClickCheck {

	private static final long MIN_DELAY = 500;
	private static long lastClickTime;

	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < MIN_DELAY)
			return true;
		lastClickTime = now;
		return false;
	}
}
