package me.torvilix.epos.socketio;

import me.torvilix.epos.ePOSApplication;

/**
 * Whether this terminal is the server of the terminal link (it keeps the sales database) or a
 * client that asks the server over WSClient.
 */
public class NetCheck {

	public static boolean isServer() {
		return ePOSApplication.IS_SERVER.booleanValue();
	}
}
