package me.torvilix.epos;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.StockQty;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.hardware.printing.ReceiptPrintTest;
import me.torvilix.epos.hardware.printing.ReportPrintTest;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.WSServer;
import me.torvilix.epos.stock.StockManager;
import me.torvilix.epos.ui.activity.ClosedOrderListActivity;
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
        StartApp.tasksDone(); // the client's last asks of the server are answered
        if (WSClient.getInstance().getSocket() != null) WSClient.getInstance().getSocket().close();
    }

    @AfterClass
    public static void stopPrinters() throws Exception {
        if (ReceiptPrintTest.printers != null) ReceiptPrintTest.stopPrinters();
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
        toClient();
        return sa;
    }

    /** This till becomes a client of the server till on 127.0.0.1. */
    private static void toClient() throws Exception {
        ePOSApplication.IS_SERVER = false;
        ePOSApplication.SERVER_IP = "127.0.0.1";
        WSClient.getInstance().connect();
        waitFor(() -> WSClient.getInstance().isConnected());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(WSServer.WS_PASSWORD))); // the key stays out of the log
    }

    /** Pays the current check in cash (setting AUTOCLOSE closes it) and waits until it is saved closed. */
    private static Order payCash(ScreenShowActivity sa, String keyed) throws Exception {
        ePOSApplication.AUTO_CLOSE = true;
        Order o = ePOSApplication.getCurrentOrder();
        SaleTest.payCash(sa, keyed);
        waitFor(() -> o.id != null && SaleTest.isClosedInDB(o.id));
        return o;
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
        ePOSApplication.CHECK_ORDER_CLOSE_BEFORE_UPDATE = true;
        press(sa, 13, 5);
        waitFor(() -> "5".equals(ePOSApplication.getCurrentOrder().tableID));
        press(sa, 3, 101);
        payCash(sa, "2000");
    }

    /** A client till refuses the closed check browser (2032 on the Checks screen): closed checks are the server till's. */
    @Test
    public void aClientIsSentToTheServerTillForClosedChecks() throws Exception {
        ScreenShowActivity sa = clientTill();
        press(sa, 6, 11);
        press(sa, 1, 2032);
        waitFor(() -> shows(sa.getWindow().getDecorView(), "Please Perform On Server Till"));
        for (android.content.Intent i; (i = shadowOf(sa).getNextStartedActivity()) != null; )
            assertFalse(i.getComponent().getClassName().equals(ClosedOrderListActivity.class.getName()));
    }

    /** The client's X report (global menu REPORT) prints the rows that the server answers to REPORT_XZ. */
    @Test
    public void aClientPrintsTheServersXReport() throws Exception {
        ReceiptPrintTest.startPrinters();
        ScreenShowActivity sa = SaleTest.orderScreen();
        press(sa, 3, 101);
        payCash(sa, "1000");
        toClient();
        String x = ReportPrintTest.report(0);
        assertTrue(x, x.matches("(?s).*Cash Out Report\n.*\nDrinks +1 +4\\.50 *\n.*"));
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

    /** A sale on the server till counts a Muffin off; it broadcasts STOCK_PUT_ALL and the client asks STOCK_GET_ALL. */
    @Test
    public void aStockChangeOnTheServerReachesTheClient() throws Exception {
        ScreenShowActivity sa = clientTill();
        ePOSApplication.IS_SERVER = true; // the sale is made on the server till
        DAO.getInstance().getDao(StockQty.class).createOrUpdate(new StockQty(402L, 2));
        StockManager.getInstance().init();
        StartApp.tasksDone();
        ShadowLog.clear();
        press(sa, 3, 402);
        waitFor(() -> ShadowLog.getLogsForTag(StockManager.TAG).stream().anyMatch(l -> l.msg.equals("get qty from server 1")));
        assertEquals(1.0, StockManager.getInstance().getQty(402), 0.001); // the server's count, as the client read it
    }
}
