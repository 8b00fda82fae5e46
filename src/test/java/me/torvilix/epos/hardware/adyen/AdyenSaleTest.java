package me.torvilix.epos.hardware.adyen;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static me.torvilix.epos.hardware.printing.ReceiptPrintTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import terminal.AdyenTerminal;

/**
 * Card payments with CARD_VENDOR ADYEN against the terminal stand-in's encrypted Terminal API
 * (HTTPS on the port the service dials, 8443): sale with the customer receipt, refusal, refund
 * and the verify of a payment whose reply was lost.
 */
@RunWith(RobolectricTestRunner.class)
public class AdyenSaleTest {
    private AdyenTerminal terminal;
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        terminal = new AdyenTerminal(8443, "CustomerOne", "YOUR_PASSPHRASE", null); // AdyenApiHelper's key
        CardSale.drop(AdyenApiHelper.class, "mInstance"); // made on this CREDITCARDIP
        CardSale.drop(CreditCardService4Adyen.class, "instance");
        CreditCardService4Adyen.ENABLE_ALIPAYPLUS = false; // no Alipay+ QR beside the card
        screen = CardSale.orderScreen("ADYEN", "localhost");
        CardSale.setting("ADYENCUST", true); // the customer receipt on LP1
    }

    @After
    public void stop() {
        terminal.close();
        CardSale.done();
    }

    @Test
    public void cardButtonClosesTheOrderAndPrintsTheCustomerReceipt() throws Exception {
        OrderTender t = CardSale.saleOfTwo(screen);
        assertTrue(t.sn, t.sn.matches("AUTH:\\d{6}"));
        assertEquals("ADYEN", t.vendor);
        String lp1 = waitForText("LP1", t.sn.substring(5));
        assertTrue(lp1, lp1.contains("CARDHOLDER COPY") && lp1.matches("(?s).*Total +NZD 14\\.38\n.*Auth\\. code +" + t.sn.substring(5) + "\n.*"));
    }

    @Test
    public void refusedCardLeavesTheOrderOpen() throws Exception {
        press(screen, 3, 101);
        terminal.decline = "5.18";
        CardSale.declined(screen, "Refusal");
    }

    @Test
    public void refundLineIsPaidBack() throws Exception {
        CardSale.refund(screen);
    }

    @Test
    public void verifyFindsThePaymentWhoseReplyWasLost() throws Exception {
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        terminal.lose = "5.18";
        press(screen, 5, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()); // the call failed
        assertTrue(o.orderTenders.isEmpty());
        CardSale.verify(screen, o);
        assertTrue(o.orderTenders.get(0).sn.matches("AUTH:\\d{6}"));
    }
}
