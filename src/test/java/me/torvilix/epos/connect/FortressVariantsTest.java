package me.torvilix.epos.connect;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import me.torvilix.epos.SaleTest;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.connect.fortress.FTApiHelper;
import me.torvilix.epos.connect.fortress.FortressManagerExpo;
import me.torvilix.epos.connect.fortress.FortressManagerMFC;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.SettingsUtils;
import fortress.FortressStandIn;

/**
 * The other Fortress managers that setting FORTRESSTYPE picks, against the Fortress stand-in: Expo
 * (its own fixed login) pays from the card balance, MFC attaches the member with discount 52.
 */
@RunWith(RobolectricTestRunner.class)
public class FortressVariantsTest {
    static FortressStandIn fortress;
    static FortressStandIn.Card card;

    @BeforeClass
    public static void start() throws Exception {
        fortress = new FortressStandIn("YOUR_FORTRESS_USERNAME", "YOUR_FORTRESS_PASSWORD");
        fortress.start(21951);
    }

    /** As in a fresh start of the app: no Fortress manager yet, and the client made anew from the settings. */
    @Before
    @After
    public void drop() throws Exception {
        SettingUtils.getInstance().putSetting("FORTRESSTYPE", "CN");
        for (Class<?> c : new Class<?>[]{FortressManagerExpo.class, FortressManagerMFC.class, FTApiHelper.class}) {
            Field instance = c.getDeclaredField(c == FTApiHelper.class ? "mInstance" : "instance");
            instance.setAccessible(true);
            if (instance.get(null) != null && c != FTApiHelper.class) EventBus.getDefault().unregister(instance.get(null));
            instance.set(null, null);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        fortress.stop();
        ComoTest.dropManager(); // no later test's order close goes to Como
    }

    /** Flat White on the order, the Loyalty screen open and card 6001 scanned. */
    private ScreenShowActivity scanCard(String type) throws Exception {
        card = new FortressStandIn.Card("M6001", 7, 5000, "10", false);
        fortress.cards.put("6001", card);
        for (String[] kv : new String[][]{{"FORTRESSTYPE", type}, {"FTURL", "http://127.0.0.1:21951/"},
                {"FTSERVERIP", "127.0.0.1:21951"}, {"FTUSER", "YOUR_FORTRESS_USERNAME"}, {"FTPASSWORD", "YOUR_FORTRESS_PASSWORD"}})
            SettingUtils.getInstance().putSetting(kv[0], kv[1]);
        SettingsUtils.setValue("COMOURL", "http://127.0.0.1:21903"); // the Loyalty screen starts Como too (ComoTest's address)
        ScreenShowActivity screen = SaleTest.orderScreen();
        ePOSApplication.AUTO_CLOSE = true;
        ePOSApplication.IS_FAST_FOOD = true;
        press(screen, 3, 101); // Flat White 4.50 + 0.68 VAT
        press(screen, 6, 19); // Loyalty
        press(screen, 1, 20400);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ComoTest.find(d.getWindow().getDecorView())).setText("6001");
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Order o = ePOSApplication.getCurrentOrder();
        waitFor(() -> !o.orderFinancials.isEmpty());
        assertEquals("FMI:6001", o.vipID);
        assertEquals(-0.45, o.orderFinancials.get(0).calcTotal(o), 0.001);
        return screen;
    }

    @Test
    public void expoPaysFromTheCardBalance() throws Exception {
        ScreenShowActivity screen = scanCard("EXPO");
        Order o = ePOSApplication.getCurrentOrder();
        double total = o.getTotal();
        press(screen, 5, 1901); // Fortress Pay
        waitFor(() -> Boolean.TRUE.equals(o.isClosed));
        assertEquals(5000 - Math.round(total * 100), card.balance);
    }

    @Test
    public void mfcSendsTheMembersDetailsWhenTheOrderClosesWithCash() throws Exception {
        ScreenShowActivity screen = scanCard("MFC");
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the payment screen's refresh after the discount clears the keyed amount
        SaleTest.payCash(screen, "1000"); // Cash 10.00
        waitFor(() -> !fortress.details.isEmpty());
        JSONObject d = fortress.details.get(0);
        assertEquals("TRANSACTIONDETAILS", d.getString("Action"));
        assertEquals("M6001", d.getString("MemberID"));
        assertEquals(5000, card.balance);
    }
}
