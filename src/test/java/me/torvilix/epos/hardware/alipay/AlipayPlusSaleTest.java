/*
 * Drives Alipay+ payments end to end in Robolectric against a local gateway on port 21800, with
 * the ALIPAYURL setting pointed at it. Before each test, gateway() drops the service and
 * API-helper singletons so they are built again, and each test opens its own order screen. Tests
 * then press till buttons and play the customer by fetching the pay link that the QR encodes. The
 * gateway's trades map is the shared state: tests read the trade the till created through trade(),
 * or seed a paid trade before a refund.
 */
package me.torvilix.epos.hardware.alipay;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import alipay.AlipayPlusStandIn;
import me.torvilix.epos.R;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.SystemLog;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.hardware.adyen.AdyenApiHelper;
import me.torvilix.epos.hardware.adyen.CreditCardService4Adyen;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import terminal.AdyenTerminal;

/**
 * Alipay+ with CARD_VENDOR ALIPAYPLUS against the gateway stand-in at ALIPAYURL: the QR sale that
 * the customer pays by scanning the code on the dialog, the refund of an earlier payment by its
 * Alipay transaction id, the QR closed before paying, and the QR that the Adyen card sale shows
 * beside the card (on the customer display).
 */
@RunWith(RobolectricTestRunner.class)
public class AlipayPlusSaleTest {
    /**
     * Local gateway that keeps every trade in its trades map; it is started in gateway() and
     * stopped in stop() for each test.
     */
    private AlipayPlusStandIn gateway;
    private ScreenShowActivity screen;

    /**
     * Runs before each test, ahead of open(), so the singletons and the URL are reset before any
     * screen can create the service.
     */
    @Before
    public void gateway() throws Exception {
        gateway = new AlipayPlusStandIn("YOUR_PARTNER_ID", "YOUR_MD5_KEY"); // the service's partner and key
        gateway.start(21800);
        // The old service is read by reflection and unregistered from the EventBus before it is
        // dropped, so the previous test's instance cannot keep handling events beside the new one.
        java.lang.reflect.Field f = CreditCardService4AliPayPlus.class.getDeclaredField("instance");
        f.setAccessible(true);
        if (f.get(null) != null) EventBus.getDefault().unregister(f.get(null)); // an earlier test's service
        CardSale.drop(CreditCardService4AliPayPlus.class, "instance");
        CardSale.drop(AliPayPlusApiHelper.class, "mInstance"); // made on this ALIPAYURL
        CardSale.setting("ALIPAYURL", "http://127.0.0.1:21800");
    }

    private void open() throws Exception { // the order screen with Alipay+ as the card vendor
        screen = CardSale.orderScreen("ALIPAYPLUS", "");
    }

    @After
    public void stop() {
        gateway.stop();
        CardSale.done();
    }

    /**
     * Polls until the latest dialog is a showing AlertDialog (the QR dialog), then returns it.
     */
    private static AlertDialog qrShown() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the first trade in the map. Each test creates or seeds only one, so that is the
     * trade in play. The map is iterated while holding the gateway's monitor.
     */
    private AlipayPlusStandIn.Trade trade() {
        synchronized (gateway) {
            return gateway.trades.values().iterator().next();
        }
    }

    @Test
    public void qrPaidByTheCustomerClosesTheOrderWithTheAlipayTender() throws Exception {
        open();
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 5, 2); // Card: the vendor is Alipay+
        AlertDialog qr = qrShown();
        assertEquals("EUR 5.18", ((TextView) qr.findViewById(R.id.tvTotal)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.ivQR)).getDrawable()).getBitmap();
        // getPixels fills px row by row with a stride of the bitmap width, which is the layout
        // RGBLuminanceSource reads.
        int[] px = new int[code.getWidth() * code.getHeight()];
        code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), px))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText(); // without it, about 1 trade number in 30 is not found
        // The decoded text must equal the gateway's own link for the trade, which shows the QR
        // carries this trade and not an earlier one.
        assertEquals(gateway.payLink(trade()), link);
        // Reading the response code sends the request, which marks the trade paid at the gateway.
        HttpURLConnection scan = (HttpURLConnection) new URL(link).openConnection(); // the customer pays
        assertEquals(200, scan.getResponseCode());
        waitFor(() -> CardSale.closedInDB(o)); // the status query starts 15 s after the QR
        OrderTender t = o.orderTenders.get(0);
        assertEquals(5.18, t.total, 0.001);
        assertEquals(9L, (long) t.payID);
        assertEquals("ALIPAY", t.vendor);
        // The tender's sn is "AUTH:" followed by the gateway transaction id. The same id is kept
        // on the order and printed on the invoice for later refunds.
        assertEquals("AUTH:" + trade().transId, t.sn);
        assertEquals(trade().transId, o.ALI_TX_ID);
        // The log row is looked up by the order id as a string. Its info holds the merchant-side
        // trade number, while sn holds the gateway's transaction id.
        SystemLog log = (SystemLog) DAO.getInstance().getDao(SystemLog.class).queryForEq("checkID", "" + o.id).get(0);
        assertEquals(SystemLog.TYPE_ALIPAY, log.logType);
        assertEquals(trade().outTradeNo, log.info);
        String lp1 = waitForText("LP1", t.sn); // the invoice, with the id a refund asks for
        // (?s) lets .* cross newlines: the invoice has the Alipay+ amount line, and the sn on the
        // line right after it.
        assertTrue(lp1, lp1.matches("(?s).*Alipay\\+: +5\\.18\n" + t.sn + "\n.*"));
        assertFalse(qr.isShowing());
    }

    /** Pays back 5.18 through the Alipay Refund button, against an earlier payment of total. */
    private Order refund(AlipayPlusStandIn.Trade paid, String total) throws Exception {
        open();
        // These fields make the trade look like a settled earlier payment of total. The refund of
        // 5.18 is checked against that total.
        paid.outTradeNo = "20260101120000000-7"; // the earlier sale, paid at the gateway
        paid.currency = "EUR";
        paid.total = new BigDecimal(total);
        paid.transId = "2026010122001";
        paid.status = "TRADE_SUCCESS";
        // Keyed by outTradeNo, the same map trade() and the service read.
        gateway.trades.put(paid.outTradeNo, paid);
        press(screen, 1, 2311); // Refund
        press(screen, 3, 101);
        press(screen, 6, 16); // the card terminal's screen
        press(screen, 1, 20301); // Alipay Refund
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getInputEditText().setText(paid.transId + "q"); // as the scanner reads it
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // Returns as soon as the request is confirmed. Callers wait for the outcome themselves.
        return ePOSApplication.getCurrentOrder();
    }

    /**
     * The paid total of 20.00 covers 5.18, so the refund closes the order with a negative tender.
     * BigDecimal.compareTo is used because equals would also compare scale.
     */
    @Test
    public void refundPaysBackAnEarlierPaymentByItsTransactionId() throws Exception {
        AlipayPlusStandIn.Trade paid = new AlipayPlusStandIn.Trade();
        Order o = refund(paid, "20.00");
        waitFor(() -> CardSale.closedInDB(o));
        OrderTender t = o.orderTenders.get(0);
        assertEquals(-5.18, t.total, 0.001);
        assertEquals("AUTH:" + paid.transId, t.sn);
        assertEquals(0, new BigDecimal("5.18").compareTo(paid.refunded));
    }

    /**
     * Only 3.00 was paid, so the gateway refuses the 5.18 refund. The failure text appears on the
     * screen, no tender is added and the trade's refunded amount stays zero.
     */
    @Test
    public void refundBeyondThePaymentIsRefusedAndLeavesTheOrderOpen() throws Exception {
        AlipayPlusStandIn.Trade paid = new AlipayPlusStandIn.Trade();
        Order o = refund(paid, "3.00");
        waitFor(() -> CardSale.shows(screen.getWindow().getDecorView(), "Alipay Payment Failed"));
        assertTrue(o.orderTenders.isEmpty());
        assertFalse(CardSale.closedInDB(o));
        assertEquals(0, BigDecimal.ZERO.compareTo(paid.refunded));
    }

    /**
     * The Close button must cancel the trade at the gateway (status TRADE_CLOSED), and the order
     * must stay unpaid.
     */
    @Test
    public void closingTheQrCancelsTheTradeAndLeavesTheOrderOpen() throws Exception {
        open();
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 6, 16);
        press(screen, 5, 9); // Alipay+
        AlertDialog qr = qrShown();
        qr.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Close
        waitFor(() -> "TRADE_CLOSED".equals(trade().status));
        assertFalse(qr.isShowing());
        assertTrue(o.orderTenders.isEmpty());
        assertFalse(CardSale.closedInDB(o));
    }

    /**
     * The Adyen card sale also precreates an Alipay+ trade when ENABLE_ALIPAYPLUS is set. Losing
     * the card reply leaves the QR as the only way to pay. The static flag and the terminal are
     * restored in finally, so a failing assertion cannot leak them into other tests.
     */
    @Test
    public void qrBesideTheAdyenCardIsPaidWhenTheCardDidNotAnswer() throws Exception {
        AdyenTerminal terminal = new AdyenTerminal(8443, "CustomerOne", "YOUR_PASSPHRASE", null);
        boolean was = CreditCardService4Adyen.ENABLE_ALIPAYPLUS;
        try {
            CardSale.drop(AdyenApiHelper.class, "mInstance");
            CardSale.drop(CreditCardService4Adyen.class, "instance");
            CreditCardService4Adyen.ENABLE_ALIPAYPLUS = true; // the service's own default
            screen = CardSale.orderScreen("ADYEN", "localhost");
            press(screen, 3, 101);
            Order o = ePOSApplication.getCurrentOrder();
            terminal.lose = "5.18"; // the card's reply never comes
            press(screen, 5, 2);
            // The trade appears only after the card request is sent, so the test waits for it
            // before reading trade().
            waitFor(() -> !gateway.trades.isEmpty()); // precreated beside the card
            assertEquals(0, new BigDecimal("5.18").compareTo(trade().total));
            HttpURLConnection scan = (HttpURLConnection) new URL(gateway.payLink(trade())).openConnection();
            assertEquals(200, scan.getResponseCode()); // the customer pays the QR instead
            waitFor(() -> CardSale.closedInDB(o));
            assertEquals(1, o.orderTenders.size());
            assertEquals("ALIPAY", o.orderTenders.get(0).vendor);
            assertEquals(5.18, o.orderTenders.get(0).total, 0.001);
        } finally {
            CreditCardService4Adyen.ENABLE_ALIPAYPLUS = was;
            terminal.close();
        }
    }
}
