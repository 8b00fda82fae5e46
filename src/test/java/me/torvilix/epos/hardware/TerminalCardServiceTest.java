/*
 * Runs card payments from the order screen against a PlainTerminal on port 21860, which logs every
 * request it gets. The tests cover the AXEPT, IGSP and PCCW vendors, a decline, yen routed to the
 * JAP service and the crypto media. @Before opens a new terminal and turns on slip printing.
 * @After closes the terminal, restores the currency and resets the vendor. Each test opens the
 * screen through CardSale.orderScreen, presses buttons, then checks the saved OrderTender, the
 * terminal's request log and the text printed on LP1.
 */
package me.torvilix.epos.hardware;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.currency.Currency;
import me.torvilix.epos.currency.CurrencyUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import terminal.PlainTerminal;

/**
 * The card services whose terminal speaks the plain protocol of TerminalCardService, against the
 * terminal stand-in at CREDITCARDIP: the vendors' sales from the order screen's Card button with
 * the slip and the card screen's reports, a decline, JPY, and
 * the crypto media's sale and the refund scanned from its receipt's QR.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalCardServiceTest {
    private PlainTerminal terminal;
    private final Currency nzd = ePOSApplication.currency;

    @Before
    public void open() throws Exception {
        // The port must match the address in screen().
        terminal = new PlainTerminal(21860, null);
        // Makes the card slip print to LP1, where the slip assertion looks for its Ref line.
        ePOSApplication.PRINT_CARD_RECIEPT = true; // setting CREDITCARDPRINT
    }

    @After
    public void stop() throws Exception {
        terminal.close();
        ePOSApplication.currency = nzd;
        CardSale.done();
    }

    private static ScreenShowActivity screen(String vendor) throws Exception {
        return CardSale.orderScreen(vendor, "127.0.0.1:21860");
    }

    @Test
    public void vendorsStampTheCardTenderPrintTheSlipRefundAndReport() throws Exception {
        // After the loop this holds the last vendor's (PCCW) reference, which the refund below
        // quotes.
        String ref = null;
        for (String vendor : new String[]{"AXEPT", "IGSP", "PCCW"}) {
            ScreenShowActivity screen = screen(vendor);
            press(screen, 3, 101);
            Order o = CardSale.payByCard(screen);
            assertEquals(1, o.orderTenders.size()); // the one MediaTypeFunction added, stamped
            OrderTender t = o.orderTenders.get(0);
            assertEquals(5.18, t.total, 0.001);
            assertEquals(vendor, t.vendor);
            // The reference format is checked with a regular expression, and the message shows the
            // actual value when the match fails.
            assertTrue(t.sn, t.sn.matches("AC:\\d{6} TID:PT000042 PAN:4242 REF:R\\d+"));
            // Keeps what follows REF:, for example "AC:123456 TID:PT000042 PAN:4242 REF:R77" gives
            // "R77".
            ref = t.sn.replaceAll(".*REF:", "");
            assertTrue(waitForText("LP1", "Ref " + ref).contains("Amount NZD 5.18"));
        }
        // Amounts are sent in cents, so 5.18 becomes 518, with one SALE request per vendor.
        assertEquals(3, terminal.requests.stream().filter("SALE 518 NZD"::equals).count());

        ScreenShowActivity screen = screen("PCCW"); // the next check refunds the last sale
        press(screen, 1, 2311); // Refund
        press(screen, 3, 101);
        Order refund = ePOSApplication.getCurrentOrder();
        press(screen, 5, 2);
        // A card refund asks for the earlier sale's reference in an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        CardSale.find(ask.getWindow().getDecorView(), EditText.class).setText(ref);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> CardSale.closedInDB(refund));
        assertEquals(1, refund.orderTenders.size());
        assertEquals(-5.18, refund.orderTenders.get(0).total, 0.001);

        press(screen, 6, 16);
        press(screen, 1, 2043); // Card Z
        // 4 transactions are the three sales and the one refund; sales total 3 × 5.18 = 15.54, and
        // refunds 5.18.
        assertTrue(waitForText("LP1", "Z REPORT").contains("Z REPORT\nTransactions 4\nSales 15.54\nRefunds 5.18"));
    }

    @Test
    public void declinedCardTakesBackTheTenderAndLeavesTheOrderOpen() throws Exception {
        ScreenShowActivity screen = screen("AXEPT");
        // The decline value equals this sale's total, so the terminal turns it down.
        terminal.decline = "5.18";
        press(screen, 3, 101);
        CardSale.declined(screen, "Transaction Failed Not authorised");
    }

    @Test
    public void yenAreSentWhole() throws Exception {
        // ISO 4217 numeric code 392 is JPY.
        ePOSApplication.currency = CurrencyUtils.getCurrencyFromISO("392"); // JPY: CreditCardService4JAP
        ScreenShowActivity screen = screen("GLOBAL");
        press(screen, 3, 101);
        OrderTender t = CardSale.payByCard(screen).orderTenders.get(0);
        assertEquals("JAP", t.vendor);
        // Yen have no minor unit, so the amount is rounded to whole yen; a total of 518.4 would be
        // sent as "SALE 518 JPY".
        assertTrue(terminal.requests.toString(), terminal.requests.contains("SALE " + Math.round(t.total) + " JPY"));
    }

    @Test
    public void cryptoMediaPaysAndRefundsThePaymentScannedFromItsReceipt() throws Exception {
        ScreenShowActivity screen = screen("GLOBAL");
        press(screen, 3, 101);
        press(screen, 6, 16);
        press(screen, 5, 1860); // Crypto
        Order paid = ePOSApplication.getCurrentOrder();
        waitFor(() -> CardSale.closedInDB(paid));
        String ref = paid.orderTenders.get(0).sn.replaceAll(".*REF:", "");
        assertEquals("CRYPTO", paid.orderTenders.get(0).vendor);
        // (?s) lets the QR payload span lines, and the lazy group stops at the first closing
        // bracket.
        Matcher qr = Pattern.compile("(?s)\\[QR (.*?)\\]").matcher(waitForText("LP1", "[QR "));
        assertTrue(qr.find()); // the sale's receipt

        screen = screen("GLOBAL"); // the next check
        press(screen, 1, 2311); // Refund
        press(screen, 3, 101);
        Order refund = ePOSApplication.getCurrentOrder();
        press(screen, 6, 16);
        press(screen, 5, 1860);
        ShadowActivity shadow = shadowOf(screen);
        // The refund opens the camera scanner for a result instead of asking for the reference as
        // text.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null); // the camera scanner
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(9998, scan.requestCode);
        // The scanner's result is a list of maps whose VALUE entry holds the scanned code, here
        // the QR from the sale's receipt.
        HashMap<String, String> code = new HashMap<>();
        code.put("VALUE", qr.group(1));
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        data.add(code);
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("data", data));
        waitFor(() -> CardSale.closedInDB(refund));
        assertEquals(-5.18, refund.orderTenders.get(0).total, 0.001);
        // The refund carries the amount in cents and the sale's reference, read back from the
        // scanned QR.
        assertTrue(terminal.requests.contains("REFUND 518 NZD " + ref));
    }
}
