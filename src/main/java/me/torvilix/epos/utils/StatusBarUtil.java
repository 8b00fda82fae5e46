package me.torvilix.epos.utils;

import me.torvilix.epos.ePOSApplication;

/**
 * Hides or restores the system status bar (through StatusBarMan).
 */
public class StatusBarUtil {

	public static void setHideStatusBar(boolean hide) {
		StatusBarMan.Companion.disableStatusBar(ePOSApplication.context, hide);
	}
}
