package me.torvilix.epos;

/**
 * Print job that opens the cash drawer: queued with HardwareManager.addJob, the printer side
 * sends the drawer pulse on the receipt printer the drawer hangs on.
 */
public class KickDrawer {

	public KickDrawer() {
	}
}
