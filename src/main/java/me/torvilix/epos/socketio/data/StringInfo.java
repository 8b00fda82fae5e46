package me.torvilix.epos.socketio.data;

/**
 * A single string sent to the server (table group name for TBL_GET_TBLGROUP_CREATE and
 * TBL_RESET_TBLGROUP).
 */
public class StringInfo {
    public String data;

    public StringInfo() {
    }

    public StringInfo(String data) {
        this.data = data;
    }
}
