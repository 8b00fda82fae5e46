/*
 * Drives Clover card payments through the CloverDevice connector, whose static fields the tests
 * set and read: declined sets the refusal and paper collects the printed lines. open() drops both
 * Clover service singletons so they are rebuilt, opens the order screen and saves LP1. stop()
 * restores LP1 and the static CLOVER_FLEX flag, which the flex test changes. Sale tests wait for
 * deviceReady first, because the device connects while the order screen opens.
 */
package me.torvilix.epos.hardware.clover;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.calvotro.remote.client.CloverDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * Card payments with CARD_VENDOR CLOVER through the connector stand-in, which plays the terminal
 * on the USB port: sale, decline, manual refund, the last ticket from the card screen, and the
 * Flex setting's receipt on the device's printer.
 */
@RunWith(RobolectricTestRunner.class)
public class CloverSaleTest {
    private ScreenShowActivity screen;
    /**
     * LP1 as it was before the test, so stop() can undo the flex test's switch to the device
     * printer.
     */
    private String lp1;

    @Before
    public void open() throws Exception {
        CardSale.drop(CreditCardService4Clover.class, "instance");
        CardSale.drop(CreditCardService4CloverNative.class, "instance");
        // Static state outlives a test, so a decline set by an earlier test is cleared here.
        CloverDevice.declined = -1;
        screen = CardSale.orderScreen("CLOVER", "");
        lp1 = SettingUtils.getInstance().getSetting("LP1");
    }

    @After
    public void stop() {
        ePOSApplication.CLOVER_FLEX = false;
        SettingUtils.getInstance().putSetting("LP1", lp1);
        CardSale.done();
    }

    /**
     * True only when there is a latest dialog, it is showing and its view shows the text. It is
     * safe to poll before any dialog exists.
     */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && CardSale.shows(d.getWindow().getDecorView(), text);
    }

    /**
     * Locks the shared paper list while joining it, with newlines, so assertions can match text
     * across printed lines.
     */
    private static String paper() {
        synchronized (CloverDevice.paper) {
            return String.join("\n", CloverDevice.paper);
        }
    }

    @Test
    public void cardButtonClosesTheOrderWithTheTerminalsApproval() throws Exception {
        waitFor(() -> CreditCardService4Clover.getInstance().deviceReady.get()); // connected on the order screen
        OrderTender t = CardSale.saleOfTwo(screen);
        // sn looks like "AC:123456 TID:", so substring(3, 9) picks the six-digit auth code and
        // substring(0, 9) the "AC:123456" prefix.
        assertTrue(t.sn, t.sn.matches("AC:\\d{6} TID:"));
        assertTrue(paper(), paper().contains("Amount 14.38\nAuth Code " + t.sn.substring(3, 9)));
    }

    @Test
    public void declinedCardLeavesTheOrderOpen() throws Exception {
        waitFor(() -> CreditCardService4Clover.getInstance().deviceReady.get());
        press(screen, 3, 101);
        CloverDevice.declined = 518;
        CardSale.declined(screen, "Card declined");
    }

    @Test
    public void refundIsAManualRefundOnTheTerminal() throws Exception {
        waitFor(() -> CreditCardService4Clover.getInstance().deviceReady.get());
        OrderTender t = CardSale.refund(screen);
        assertTrue(paper(), paper().contains("REFUND\nAmount 5.18\nAuth Code " + t.sn.substring(3, 9)));
    }

    @Test
    public void reprintFindsTheLastSaleOnTheTerminal() throws Exception {
        waitFor(() -> CreditCardService4Clover.getInstance().deviceReady.get());
        press(screen, 3, 101);
        String sn = CardSale.payByCard(screen).orderTenders.get(0).sn;
        String printed = paper();
        press(screen, 6, 16);
        press(screen, 1, 2042); // X: the terminal has no report, and no sale is sent for it
        press(screen, 1, 2044);
        waitFor(() -> dialogShows("Last Ticket " + sn.substring(0, 9)));
        // Showing the last ticket must not print anything, so the paper is unchanged.
        assertEquals(printed, paper());
        ShadowDialog.getLatestDialog().dismiss();
        press(screen, 1, 2408); // the recheck (CHECKTICKET) that the verify also sends
        waitFor(() -> dialogShows("Last Ticket " + sn.substring(0, 9)));
    }

    @Test
    public void flexPrintsTheReceiptOnTheDevice() throws Exception {
        ePOSApplication.CLOVER_FLEX = true; // setting CLOVERFLEX
        SettingUtils.getInstance().putSetting("LP1", "CLOVER"); // the receipt printer is the device's
        press(screen, 3, 101);
        OrderTender t = CardSale.payByCard(screen).orderTenders.get(0);
        assertTrue(t.sn, t.sn.matches("AC:\\d{6} TID:"));
        waitFor(() -> paper().contains("TOTAL $5.18"));
    }
}
