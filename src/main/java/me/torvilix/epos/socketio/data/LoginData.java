package me.torvilix.epos.socketio.data;

import java.util.HashMap;

/**
 * The server's record of which terminal each staff member is logged in on (LOGIN, LOGOUT).
 */
public class LoginData {
    private static final HashMap<Long, Long> logined = new HashMap<>();

    /**
     * Records the staff member on the terminal of li unless they are logged in elsewhere, and
     * returns the terminal they are logged in on.
     */
    public static synchronized Long getLoginedTermID(LoginInfo li) {
        Long termID = logined.get(li.staffID);
        if (termID == null) {
            termID = li.termID;
            logined.put(li.staffID, termID);
        }
        return termID;
    }

    public static synchronized void logout(LoginInfo li) {
        Long termID = logined.get(li.staffID);
        if (termID != null && termID.equals(li.termID)) {
            logined.remove(li.staffID);
        }
    }
}
