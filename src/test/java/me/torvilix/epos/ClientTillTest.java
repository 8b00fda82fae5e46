package me.torvilix.epos;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.WSServer;
import me.torvilix.epos.ui.activity.ChangeDialog;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * A client till against the server till's socket service (port 8888). In one Robolectric process
 * the server till is this same app, started as server (setting ISSERVER, the default); the test
 * then makes it a client of 127.0.0.1 (settings ISSERVER off, SERVERIP), so the client's table
 * jobs go through the server's handlers to the one database.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientTillTest {

    @After
    public void backToServer() {
        ePOSApplication.IS_SERVER = true;
        ePOSApplication.termID = 1;
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static ScreenShowActivity clientTill() throws Exception {
        ScreenShowActivity sa = SaleTest.orderScreen();
        ePOSApplication.IS_SERVER = false;
        ePOSApplication.SERVER_IP = "127.0.0.1";
        WSClient.getInstance().connect();
        waitFor(() -> WSClient.getInstance().isConnected());
        return sa;
    }

    @Test
    public void clientOpensATableThroughTheServerWhichHoldsItsLines() throws Exception {
        ScreenShowActivity sa = clientTill();
        ePOSApplication.IS_FAST_FOOD = true; // setting FASTFOOD: a held check leaves the screen for a new one
        press(sa, 13, 5);
        waitFor(() -> "5".equals(ePOSApplication.getCurrentOrder().tableID));
        Order table = ePOSApplication.getCurrentOrder();
        press(sa, 3, 101);
        press(sa, 3, 103);
        press(sa, 1, 2006); // print check holds the order on its table, through ORDER_UPDATE
        waitFor(() -> ePOSApplication.getCurrentOrder() != table);
        StartApp.tasksDone();
        assertEquals(2, DAO.getInstance().getDao(Orderitem.class).queryForEq("orderid", table.id).size());
        View five = SaleTest.find(sa.getWindow().getDecorView(), 13, 5);
        waitFor(() -> TableTest.colour(five) == Color.YELLOW); // the server's table status: held
    }

    /** With setting CHECKCLOSE the client asks the server whether the check is closed already. */
    @Test
    public void clientClosesACheckPaidInCashOnTheServer() throws Exception {
        ScreenShowActivity sa = clientTill();
        ePOSApplication.AUTO_CLOSE = true; // setting AUTOCLOSE: a paid check closes
        ePOSApplication.CHECK_ORDER_CLOSE_BEFORE_UPDATE = true;
        press(sa, 13, 5);
        waitFor(() -> "5".equals(ePOSApplication.getCurrentOrder().tableID));
        Order o = ePOSApplication.getCurrentOrder();
        press(sa, 3, 101);
        ePOSApplication.qty = "2000";
        press(sa, 5, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChangeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnChangeOK).performClick();
        waitFor(() -> SaleTest.isClosedInDB(o.id));
    }

    @Test
    public void aClientWithAWrongKeyIsRefused() throws Exception {
        SaleTest.orderScreen();
        IO.Options opts = new IO.Options();
        opts.forceNew = true;
        opts.reconnection = false;
        opts.transports = new String[]{"websocket"};
        Socket wrong = IO.socket("http://127.0.0.1:" + WSServer.PORT + "?" + WSServer.WS_KEY + "=wrong", opts);
        Socket right = IO.socket("http://127.0.0.1:" + WSServer.PORT + "?" + WSServer.WS_KEY + "=" + WSServer.WS_PASSWORD, opts);
        wrong.connect();
        right.connect();
        waitFor(right::connected);
        Thread.sleep(1000);
        assertFalse(wrong.connected());
        wrong.close();
        right.close();
    }

    /** A table open at one till (termID 1) is refused to another (termID 2). */
    @Test
    public void aTableOpenAtOneTillIsRefusedToTheOther() throws Exception {
        ScreenShowActivity sa = clientTill();
        press(sa, 13, 5);
        waitFor(() -> "5".equals(ePOSApplication.getCurrentOrder().tableID));
        ePOSApplication.termID = 2;
        press(sa, 13, 5);
        waitFor(() -> shows(sa.getWindow().getDecorView(), "Table is opened at terminal 1"));
    }
}
