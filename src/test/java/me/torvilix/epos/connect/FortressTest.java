package me.torvilix.epos.connect;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.SaleTest;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.SettingsUtils;
import fortress.FortressStandIn;

/**
 * Fortress stored value from the Loyalty screen (SCR 19) against the Fortress stand-in: card 6001
 * of member M6001 with 50.00 and a 10% loyalty discount.
 */
@RunWith(RobolectricTestRunner.class)
public class FortressTest {
    /**
     * Built with the same login that open writes into FTUSER and FTPASSWORD.
     */
    static FortressStandIn fortress;
    static FortressStandIn.Card card;
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        if (fortress == null) {
            fortress = new FortressStandIn("till", "pw");
            fortress.start(21904);
        }
        // Replaced before every test so the balance starts again at 5000 cents (50.00).
        card = new FortressStandIn.Card("M6001", 7, 5000, "10", false);
        fortress.cards.put("6001", card);
        for (String[] kv : new String[][]{{"FTURL", "http://127.0.0.1:21904/"}, {"FTUSER", "till"}, {"FTPASSWORD", "pw"}})
            SettingUtils.getInstance().putSetting(kv[0], kv[1]); // read once, when the manager starts
        SettingsUtils.setValue("COMOURL", "http://127.0.0.1:21903"); // the Loyalty screen starts Como too
        screen = SaleTest.orderScreen();
        ePOSApplication.AUTO_CLOSE = true;
        press(screen, 3, 101); // Flat White 4.50 + 0.68 VAT
        press(screen, 6, 19); // Loyalty
    }

    @AfterClass
    public static void stop() throws Exception {
        fortress.stop();
        ComoTest.dropManager(); // the Loyalty screen started it: no later test's order close goes to Como
    }

    private void scanCard(String code) throws Exception {
        press(screen, 1, 20400);
        // Wait until the card prompt is the latest dialog, then fill its first EditText and press
        // OK.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ComoTest.find(d.getWindow().getDecorView())).setText(code);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cardAttachesMemberWithLoyaltyDiscountThenBalancePaysAndDetailsFollowClose() throws Exception {
        ePOSApplication.IS_FAST_FOOD = true; // setting FASTFOOD: a closed order is handed on
        Order o = ePOSApplication.getCurrentOrder();
        scanCard("6001");
        waitFor(() -> !o.orderFinancials.isEmpty());
        assertEquals("FMI:6001", o.vipID);
        // 10% of the 4.50 Flat White, worked out against the order by calcTotal.
        assertEquals(-0.45, o.orderFinancials.get(0).calcTotal(o), 0.001);
        double total = o.getTotal();
        press(screen, 5, 1901); // Fortress Pay
        waitFor(() -> Boolean.TRUE.equals(o.isClosed));
        // The discounted total is rounded to whole cents so that the double compares exactly with
        // the card's integer balance.
        assertEquals(5000 - Math.round(total * 100), card.balance);
        waitFor(() -> !fortress.details.isEmpty());
        JSONObject d = fortress.details.get(0);
        assertEquals("TRANSACTIONDETAILS", d.getString("Action"));
        assertEquals("M6001", d.getJSONObject("tDetails").getJSONObject("tHeader").getString("FGBMemberID"));
        assertEquals("ECASH", d.getJSONObject("tDetails").getJSONArray("tPayments").getJSONObject(0).getString("PaymentMethod"));
    }

    @Test
    public void keyedPartOfTheBalanceIsTakenFromTheCardToTheCent() throws Exception {
        Order o = ePOSApplication.getCurrentOrder();
        scanCard("6001");
        waitFor(() -> !o.orderFinancials.isEmpty());
        // Sleeping and then idling lets the refresh that clears the keyed amount run first;
        // otherwise it would wipe the 435 set next.
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the payment screen's refresh after the discount clears the keyed amount
        ePOSApplication.qty = "435"; // 4.35 keyed on the number pad
        press(screen, 5, 1901); // Fortress Pay
        waitFor(() -> o.orderTenders.size() == 1);
        assertEquals(4.35, o.orderTenders.get(0).total, 0.001);
        // 5000 - 435 = 4565 cents, the keyed 4.35 and no more.
        assertEquals(5000 - 435, card.balance);
    }

    @Test
    public void cardUnknownToTheServerIsRefused() throws Exception {
        Order o = ePOSApplication.getCurrentOrder();
        scanCard("7777");
        waitFor(() -> fortress.unknown.contains("7777"));
        Thread.sleep(1000); // the reply handled
        assertTrue(o.orderFinancials.isEmpty());
        // vipID may be null or empty when no member was ever attached.
        assertTrue(o.vipID == null || o.vipID.isEmpty());
    }
}
