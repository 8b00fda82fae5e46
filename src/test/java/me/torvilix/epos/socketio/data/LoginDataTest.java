package me.torvilix.epos.socketio.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The server's LOGIN/LOGOUT record (WSServer): a staff member stays on the terminal that logged
 * them in until that terminal logs them out.
 */
public class LoginDataTest {

    @Test
    public void staffStaysOnFirstTerminalUntilItLogsOut() {
        assertEquals(Long.valueOf(2), LoginData.getLoginedTermID(new LoginInfo(71, 2)));
        assertEquals(Long.valueOf(2), LoginData.getLoginedTermID(new LoginInfo(71, 3)));
        LoginData.logout(new LoginInfo(71, 3));
        assertEquals(Long.valueOf(2), LoginData.getLoginedTermID(new LoginInfo(71, 3)));
        LoginData.logout(new LoginInfo(71, 2));
        assertEquals(Long.valueOf(3), LoginData.getLoginedTermID(new LoginInfo(71, 3)));
    }
}
