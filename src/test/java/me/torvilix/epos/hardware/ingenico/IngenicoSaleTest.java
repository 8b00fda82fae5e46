package me.torvilix.epos.hardware.ingenico;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.hardware.CreditcardManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import terminal.IngenicoTerminal;

/**
 * Ingenico card payments against the terminal stand-in: over TCP (CARD_VENDOR IGIP) sale with
 * the slip, decline, refund, the X report and a mail order from the card screen; over the serial
 * default (no vendor) on a file pair.
 */
@RunWith(RobolectricTestRunner.class)
public class IngenicoSaleTest {
    private IngenicoTerminal terminal;
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        terminal = new IngenicoTerminal(21830, null);
        CardSale.drop(CreditCardServiceIP.class, "instance");
        screen = CardSale.orderScreen("IGIP", "127.0.0.1:21830");
        ePOSApplication.PRINT_CARD_RECIEPT = true; // setting CREDITCARDPRINT
    }

    @After
    public void stop() throws Exception {
        terminal.close();
        CardSale.done();
    }

    @Test
    public void cardButtonClosesTheOrderAndPrintsTheSlip() throws Exception {
        OrderTender t = CardSale.saleOfTwo(screen);
        assertTrue(t.sn, t.sn.matches("AC:3\\d{5} TID:IG20117 PANSCH:\\*+1111,03 SN:\\d+"));
        String lp1 = waitForText("LP1", "MERCHANT COPY");
        assertTrue(lp1, lp1.contains("AUTH CODE " + t.sn.substring(3, 9)) && lp1.contains("AMOUNT 14.38"));
        assertTrue(terminal.requests.get(0), terminal.requests.get(0).matches("SALE\\|\\d{8}\\|1438"));
    }

    @Test
    public void declinedCardLeavesTheOrderOpen() throws Exception {
        press(screen, 3, 101);
        terminal.decline = "5.18";
        CardSale.declined(screen, "CARD DECLINED");
    }

    @Test
    public void refundLineIsPaidBack() throws Exception {
        CardSale.refund(screen);
        assertTrue(terminal.requests.get(0).startsWith("REFUND|"));
    }

    @Test
    public void cardScreenPrintsTheXReportAndTakesAMailOrder() throws Exception {
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 6, 16);
        press(screen, 6, 1); // Back
        press(screen, 6, 19); // the Loyalty screen, with its own media buttons, built after the card screen
        press(screen, 6, 0); // Main
        press(screen, 6, 16);
        press(screen, 1, 9969); // Mail Order: clicks the card button, not the last media button built
        waitFor(() -> CardSale.closedInDB(o));
        assertTrue(terminal.requests.get(0), terminal.requests.get(0).endsWith("|518|MOTO"));
        assertTrue(waitForText("LP1", "MAIL ORDER").contains("SALE - MAIL ORDER"));
        press(screen, 1, 2042);
        assertTrue(waitForText("LP1", "X REPORT").contains("SALES 1 5.18"));
        press(screen, 1, 2044); // Card Reprint
        waitFor(() -> printed("SALE - MAIL ORDER") == 2);
    }

    private static int printed(String line) {
        try {
            return waitForText("LP1", "").split(java.util.regex.Pattern.quote(line), -1).length - 1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void cancelledPaymentWhoseReplyWasLostIsFoundByVerify() throws Exception {
        CardSale.setting("CARDCANCELHIDE", false); // the sales dialog offers CANCEL
        try {
            press(screen, 3, 101);
            Order o = ePOSApplication.getCurrentOrder();
            terminal.lose = "5.18";
            press(screen, 5, 2);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
            assertTrue(waitForText("LP1", "CANCELLED").contains("CARD TRANSACTION CANCELLED"));
            waitFor(() -> terminal.requests.size() == 2);
            assertTrue(terminal.requests.get(1).startsWith("CANCEL|") && o.orderTenders.isEmpty());
            CardSale.verify(screen, o);
            assertTrue(terminal.requests.get(2).matches("CHECKTICKET\\|0*" + o.id));
        } finally {
            CardSale.setting("CARDCANCELHIDE", true);
        }
    }

    @Test
    public void serialTerminalIsTheDefault() throws Exception {
        File device = new File("target/ingenico-tty");
        IngenicoTerminal serial = new IngenicoTerminal(new File(device.getPath() + "2"), null);
        try {
            CardSale.setting("IGSERIALPORT", device.getAbsolutePath()); // + the Card media's port 2
            ePOSApplication.CARD_VENDOR = "GLOBAL";
            CreditcardManager.instance = null;
            press(screen, 3, 102);
            assertTrue(CardSale.payByCard(screen).orderTenders.get(0).sn.startsWith("AC:3"));
            assertTrue(serial.requests.get(0).startsWith("SALE|"));
            assertTrue(terminal.requests.isEmpty());
        } finally {
            serial.close();
        }
    }
}
