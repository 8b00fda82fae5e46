package me.torvilix.epos.hardware.igtpv;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.R;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import terminal.TPVTerminal;

/**
 * Card payments with CARD_VENDOR TPV against the terminal stand-in's REST API at CREDITCARDIP:
 * sale with the card slip, decline, the verify of a sale whose reply was lost, refund of an
 * earlier sale and the X/Z reports from the card screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TPVSaleTest {
    private TPVTerminal terminal;
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        terminal = new TPVTerminal(21610, null);
        CardSale.drop(TPVApiHelper.class, "mInstance"); // made on this CREDITCARDIP
        CardSale.drop(CreditCardService4TPV.class, "instance");
        screen = CardSale.orderScreen("TPV", "127.0.0.1:21610");
        ePOSApplication.PRINT_CARD_RECIEPT = true; // setting CREDITCARDPRINT
    }

    @After
    public void stop() {
        terminal.close();
        CardSale.done();
    }

    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && CardSale.shows(d.getWindow().getDecorView(), text);
    }

    @Test
    public void cardButtonClosesTheOrderAndPrintsTheCardSlip() throws Exception {
        OrderTender t = CardSale.saleOfTwo(screen);
        assertEquals("TPV", t.vendor);
        assertTrue(t.sn, t.sn.matches("TXID:\\d+ AUTH:\\d{6} TID:TPV00042 PAN:\\*+4242"));
        String slip = waitForText("LP1", "Amount: 1438");
        assertTrue(slip, slip.contains("CARD RECEIPT") && slip.contains("Auth: " + t.sn.split("AUTH:")[1].substring(0, 6)));
    }

    @Test
    public void declinedCardLeavesTheOrderOpenAndTheNextPressOffersVerify() throws Exception {
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        terminal.decline = "5.18";
        try {
            press(screen, 5, 2);
            waitFor(() -> dialogShows("DECLINED"));
        } finally {
            terminal.decline = null;
        }
        assertTrue(o.orderTenders.isEmpty());
        assertFalse(CardSale.closedInDB(o));
        ShadowDialog.getLatestDialog().dismiss();
        press(screen, 5, 2);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnVerify) != null);
    }

    @Test
    public void verifyFindsTheApprovedSaleWhoseReplyWasLost() throws Exception {
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        terminal.lose = "5.18";
        try {
            press(screen, 5, 2);
            waitFor(() -> terminal.requests.contains("/v1/transactions/payment"));
            Thread.sleep(500); // the till's call fails, its dialog stays open
        } finally {
            terminal.lose = null;
        }
        assertTrue(o.orderTenders.isEmpty());
        ShadowDialog.getLatestDialog().dismiss();
        press(screen, 5, 2); // an unfinished post: verify it
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnVerify) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnVerify).performClick();
        waitFor(() -> CardSale.closedInDB(o));
        assertEquals(5.18, o.orderTenders.get(0).total, 0.001);
        assertEquals(1, terminal.requests.stream().filter(p -> p.endsWith("/payment")).count());
    }

    @Test
    public void refundNamesTheEarlierSale() throws Exception {
        press(screen, 3, 101);
        Order sale = CardSale.payByCard(screen);
        String txid = sale.orderTenders.get(0).sn.split(" ")[0].substring(5);
        CardSale.refundOf("TPV", "127.0.0.1:21610", txid);
    }

    @Test
    public void printCheckGoesToTheTerminalsPrinterWhenLP1IsTPV() throws Exception {
        String lp1 = SettingUtils.getInstance().getSetting("LP1");
        SettingUtils.getInstance().putSetting("LP1", "TPV");
        try {
            press(screen, 3, 101);
            press(screen, 1, 2006); // Print Check
            waitFor(() -> terminal.page != null);
            assertTrue(terminal.page, terminal.page.contains("Flat White"));
        } finally {
            SettingUtils.getInstance().putSetting("LP1", lp1);
        }
    }

    @Test
    public void cardScreenPrintsXAndZReports() throws Exception {
        String[] printed = CardSale.reports(screen, "DETAILS", "CLOSURE", "DETAILS 0 sales");
        assertTrue(printed[0].contains("DETAILS 1 sales 5.18, 0 refunds 0.00, total 5.18"));
        assertTrue(printed[1].contains("CLOSURE 1 sales 5.18"));
        assertTrue(printed[2].contains("DETAILS 0 sales 0.00"));
    }
}
