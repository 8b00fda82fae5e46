package me.torvilix.epos.hardware.evo;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import valteria.terminal.EcrTerminalStandIn;

/**
 * Card payments with CARD_VENDOR EVOLANE through the eService library against the terminal
 * stand-in: start-up (terminal id) and sale with the terminal's customer slip on LP1, refund, the
 * declined card and the sale whose result was lost (recovered on RETRY), X, Z and reprint from
 * the card screen. The service and its worker start once per process, so the start-up test runs
 * first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EVOLaneSaleTest {
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        EcrTerminalStandIn.reset();
        CreditCardService4EVOLane.ENABLE_ALIPAYPLUS = false; // no Alipay+ QR beside the card
        screen = CardSale.orderScreen("EVOLANE", "127.0.0.1:21700");
        CardSale.setting("EVOCUST", true); // the terminal's customer slip
    }

    @After
    public void stop() {
        CardSale.done();
    }

    @Test
    public void cardButtonStartsTheTerminalAndClosesTheOrderWithTheSlip() throws Exception {
        press(screen, 3, 103); // 9.20, which times 100 is 919.99..
        OrderTender t = CardSale.payByCard(screen).orderTenders.get(0);
        assertEquals(9.20, t.total, 0.001);
        assertEquals("EVOLANE", t.vendor);
        assertTrue(t.sn, t.sn.matches("AUTH:\\d{6} TID:EVO04711"));
        String slip = waitForText("LP1", t.sn.substring(5, 11) + "\nAPPROVED\nCUSTOMER COPY"); // this sale's slip
        assertTrue(slip, slip.matches("(?s).*AMOUNT EUR +9\\.20\nAUTH CODE +" + t.sn.substring(5, 11) + "\nAPPROVED\n.*"));
    }

    @Test
    public void declinedCardLeavesTheOrderOpenAndRetryPaysAnew() throws Exception {
        press(screen, 3, 101);
        EcrTerminalStandIn.decline = "518";
        Order o = CardSale.declined(screen, "Transaction refused");
        EcrTerminalStandIn.decline = null;
        retry(); // the refused sale is found as it was, so a new one is made
        assertEquals(5.18, o.orderTenders.get(0).total, 0.001);
        assertEquals(1, o.orderTenders.size());
    }

    @Test
    public void lostResultIsRecoveredOnRetryWithoutPayingTwice() throws Exception {
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        EcrTerminalStandIn.lost = "518";
        press(screen, 5, 2);
        waitFor(() -> CardSale.shows(screen.getWindow().getDecorView(), "Failed to start transaction"));
        assertFalse(CardSale.closedInDB(o));
        EcrTerminalStandIn.lost = null;
        retry();
        assertEquals(1, o.orderTenders.size());
        String auth = o.orderTenders.get(0).sn.substring(5, 11);
        // this sale's slip: the earlier test's slip may still come in after its order closed
        assertTrue(waitForText("LP1", auth + "\nAPPROVED\nCUSTOMER COPY").matches("(?s).*AUTH CODE +" + auth + "\n.*"));
        press(screen, 6, 16); // the terminal's X report: one sale of 5.18
        press(screen, 1, 2042);
        assertTrue(waitForText("LP1", "TRANSACTIONS").matches("(?s).*TRANSACTIONS\nSALES +1 +\\$?5\\.18\n.*"));
    }

    @Test
    public void refundOfAnEarlierSaleIsPaidBack() throws Exception {
        press(screen, 3, 101);
        CardSale.payByCard(screen);
        screen = CardSale.orderScreen("EVOLANE", "127.0.0.1:21700"); // a new check
        CardSale.refund(screen);
        assertTrue(waitForText("LP1", "REFUND").contains("REFUND"));
    }

    @Test
    public void cardScreenPrintsXZAndReprint() throws Exception {
        String[] printed = CardSale.reports(screen, "TOTAL", "CLOSING DAY");
        assertTrue(printed[0].matches("(?s).*VISA\n.*SALES +1 +\\$?5\\.18\n.*TOTAL\n.*"));
        assertTrue(printed[1].matches("(?s).*CLOSING DAY\n\\d{6} SALE \\d{6} +5\\.18\nSALES 1 +5\\.18\n.*"));
        press(screen, 1, 2042);
        assertTrue(printed("TRANSACTIONS", 2).matches("(?s).*CLOSING DAY.*TOTAL\nSALES +0 +\\$?0\\.00\n.*"));
        press(screen, 1, 2044);
        printed("CUSTOMER COPY", 2); // the slip again
        // the reprint's dialog stays up until CLOSE (or its countdown, which would end in a later test)
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** LP1's text once part has been printed that many times. */
    private static String printed(String part, int times) throws Exception {
        String s = waitForText("LP1", part);
        for (int i = 0; i < 600 && s.split(part, -1).length <= times; i++) {
            Thread.sleep(50);
            s = waitForText("LP1", part);
        }
        assertEquals(times + 1, s.split(part, -1).length);
        return s;
    }

    /** Presses Card again: the till asks to RETRY the unknown result, then the order is closed. */
    private void retry() throws Exception {
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 5, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && CardSale.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "unknown"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> CardSale.closedInDB(o));
    }
}
