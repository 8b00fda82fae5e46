package me.torvilix.epos.socketio.data;

import me.torvilix.epos.Version;

/**
 * A staff member on a terminal, sent to the server (LOGIN, LOGOUT, ORDER_HOLD_GET) with the
 * sender's app version.
 */
public class LoginInfo {
    public Long staffID;
    public Long termID;
    public String version = Version.getVersion();

    public LoginInfo() {
    }

    public LoginInfo(long staffID, long termID) {
        this.staffID = staffID;
        this.termID = termID;
    }
}
