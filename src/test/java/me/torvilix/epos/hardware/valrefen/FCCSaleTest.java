/*
 * Pays orders by card with vendors FCC and FCCUK through FccHost, which stands in for the reader
 * and the gateway. Before each test the service singletons are dropped, and FccHost's static
 * declined and online switches are reset. CardSale helpers open the order screen, pay or refund,
 * and clean up after each test. Approved tenders are checked against the reference pattern SN, and
 * the offline sale against a pattern without an auth code.
 */
package me.torvilix.epos.hardware.valrefen;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrefen.fcc.FccHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * Card payments with CARD_VENDOR FCC and FCCUK through the card reader SDK stand-in, which plays
 * the USB reader and the gateway: sale with the reader's receipt, decline, refund, the UK reader
 * software (PAL) update before the next payment, and a sale approved offline for the replay.
 */
@RunWith(RobolectricTestRunner.class)
public class FCCSaleTest {
    /**
     * Tender reference: a 6-digit AC, an MR of 36 hex digits and hyphens, and a 22-digit RD, each
     * ending with a semicolon.
     */
    private static final String SN = "AC:\\d{6};MR:[-0-9a-f]{36};RD:\\d{22};";
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        // Dropping both singletons makes each test build its service again for the vendor it sets.
        CardSale.drop(CreditcardService4ValreFen.class, "instance");
        CardSale.drop(CreditcardService4ValreFenUK.class, "instance");
        FccHost.declined = null;
        FccHost.online = true;
    }

    @After
    public void stop() {
        // online is static, so it is reset even when a test fails partway.
        FccHost.online = true;
        CardSale.done();
    }

    @Test
    public void cardButtonClosesTheOrderAndPrintsTheReadersReceipt() throws Exception {
        screen = CardSale.orderScreen("FCC", "");
        OrderTender t = CardSale.saleOfTwo(screen);
        assertEquals("VISA", t.name);
        assertTrue(t.sn, t.sn.matches(SN));
        // substring(3, 9) takes the six AC digits after "AC:", which the receipt prints as the
        // auth code.
        assertTrue(waitForText("LP1", "Auth Code: " + t.sn.substring(3, 9)).contains("Amount: 14.38"));
    }

    @Test
    public void saleOnATillWhoseLocaleWritesADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so the original is restored in the finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            screen = CardSale.orderScreen("FCC", "");
            press(screen, 3, 101);
            assertTrue(CardSale.payByCard(screen).orderTenders.get(0).sn.matches(SN));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void declinedCardLeavesTheOrderOpen() throws Exception {
        screen = CardSale.orderScreen("FCC", "");
        press(screen, 3, 101);
        // The host is told to decline 5.18, the total of item 101: 4.50 plus 0.68 VAT.
        FccHost.declined = "5.18";
        CardSale.declined(screen, "ErrorMessage Card declined");
    }

    @Test
    public void refundLineIsPaidBackToTheCard() throws Exception {
        screen = CardSale.orderScreen("FCC", "");
        OrderTender t = CardSale.refund(screen);
        assertTrue(t.sn, t.sn.matches(SN));
    }

    @Test
    public void ukUpdatesTheReaderSoftwareBeforeTheNextPayment() throws Exception {
        new File("/sdcard/fcc").mkdirs();
        // Writes an update archive that holds only a manifest entry.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("/sdcard/fcc/update2.zip"))) {
            zip.putNextEntry(new ZipEntry("manifest.xml"));
            zip.write("<manifest/>".getBytes());
        }
        CardSale.setting("FCCUKPAL", true); // an update is waiting
        screen = CardSale.orderScreen("FCCUK", "");
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 5, 2);
        waitFor(() -> CardSale.shows(screen.getWindow().getDecorView(), "Update OK!"));
        // A successful update clears FCCUKPAL, and no tender was added by the update.
        assertFalse(SettingUtils.getInstance().getSetting("FCCUKPAL", true));
        assertTrue(o.orderTenders.isEmpty());
        assertTrue(CardSale.payByCard(screen).orderTenders.get(0).sn.matches(SN));
    }

    @Test
    public void offlineSaleIsApprovedForTheReplay() throws Exception {
        screen = CardSale.orderScreen("FCC", "");
        FccHost.online = false;
        press(screen, 3, 101);
        Order o = CardSale.payByCard(screen);
        assertTrue(o.getStatusBit(Order.STATUS_FCC_OFFLINE));
        // An offline approval has no AC part, and its RD starts with SAF followed by 19 digits.
        assertTrue(o.orderTenders.get(0).sn, o.orderTenders.get(0).sn.matches("MR:[-0-9a-f]{36};RD:SAF\\d{19};"));
    }
}
