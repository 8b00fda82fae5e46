/*
 * Runs Comercia payments through the payment app's bound service. open() builds a
 * ComerciaPaymentApp for device DEV-1 and has Robolectric's shadow application hand it out when
 * the till binds the InStorePaymentApi intent. It then drops the service singleton so it binds
 * anew, and sets CMCADEVICE to the same id. stop() unregisters the service from the EventBus,
 * drops it and clears the device id.
 */
package me.torvilix.epos.hardware.comerciacloud;

import static me.torvilix.epos.SaleTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.hardware.CardSale;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import terminal.ComerciaPaymentApp;

/**
 * Card payments with CARD_VENDOR COMERCIA and a device id (CMCADEVICE) through the Comercia
 * payment app's bound service, played by its stand-in registered for the app's intent: sale,
 * decline, and the refund of an earlier sale.
 */
@RunWith(RobolectricTestRunner.class)
public class ComerciaCloudSaleTest {
    private ComerciaPaymentApp app;
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        app = new ComerciaPaymentApp("DEV-1");
        // Action and package must match the intent the till binds with for the shadow to return
        // app.
        Intent bind = new Intent("InStorePaymentApi").setPackage("com.comercia.instorepaymentapi");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.comercia.instorepaymentapi", "InStorePaymentApi"), app);
        CardSale.drop(CreditCardService4ComerciaCloud.class, "instance"); // binds anew
        screen = CardSale.orderScreen("COMERCIA", "");
        CardSale.setting("CMCADEVICE", "DEV-1");
    }

    @After
    public void stop() throws Exception {
        // Unregistered before it is dropped, so the old instance stops receiving events once the
        // next test builds a new one.
        EventBus.getDefault().unregister(CreditCardService4ComerciaCloud.getInstance());
        CardSale.drop(CreditCardService4ComerciaCloud.class, "instance");
        CardSale.setting("CMCADEVICE", "");
        CardSale.done();
    }

    @Test
    public void cardButtonClosesTheOrderWithThePaymentAppsAuthorisation() throws Exception {
        OrderTender t = CardSale.saleOfTwo(screen);
        assertEquals("COMERCIA", t.vendor);
        assertEquals("VISA", t.name);
        assertTrue(t.sn, t.sn.matches("AC:3\\d{5} TID:CMC00815 PAN:4242"));
    }

    @Test
    public void declinedCardLeavesTheOrderOpen() throws Exception {
        press(screen, 3, 101);
        // Makes the app refuse the sale; the till then shows the message checked below.
        app.decline = 518;
        CardSale.declined(screen, "No transaction number");
    }

    @Test
    public void refundOfAnEarlierSaleIsPaidBack() throws Exception {
        press(screen, 3, 103); // 9.20, which times 100 is 919.99..
        CardSale.payByCard(screen);
        // A fresh order screen starts a new check, so the refund is made on a different order from
        // the sale.
        screen = CardSale.orderScreen("COMERCIA", ""); // a new check
        press(screen, 1, 2311); // Refund
        press(screen, 3, 103);
        OrderTender t = CardSale.payByCard(screen).orderTenders.get(0);
        // A refund is stored as a negative tender of the same amount.
        assertEquals(-9.20, t.total, 0.001);
        assertTrue(t.sn, t.sn.startsWith("AC:3"));
    }
}
