package me.torvilix.epos.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.SaleTest;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.ReceiptPrintTest;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.SettingsUtils;

/**
 * The card terminal tests' start: the printer stand-ins (ReceiptPrintTest), the card vendor and
 * its terminal's address in the settings, and the order screen on a new order.
 */
public class CardSale {

    public static ScreenShowActivity orderScreen(String vendor, String terminal) throws Exception {
        ReceiptPrintTest.startPrinters(); // the first start drops what no printer took
        File[] spooled = new File("/sdcard/spooler/LP1").listFiles();
        for (int i = 0; i < 2400 && spooled != null && spooled.length > 0; i++) { // an earlier test's prints go out
            Thread.sleep(50);
            spooled = new File("/sdcard/spooler/LP1").listFiles();
        }
        ReceiptPrintTest.startPrinters(); // drops what they printed
        setting("CREDITCARDVENDOR", vendor);
        setting("CREDITCARDIP", terminal);
        ePOSApplication.CARD_VENDOR = vendor; // as the app reads it at start
        CreditcardManager.instance = null; // the manager picks the vendor's service anew
        ePOSApplication.AUTO_CLOSE = true;
        return SaleTest.orderScreen();
    }

    /** Back to no card vendor, as the other tests expect. */
    public static void done() {
        setting("CREDITCARDVENDOR", "GLOBAL");
        ePOSApplication.CARD_VENDOR = "GLOBAL";
        CreditcardManager.instance = null;
    }

    /** Sets a static field (a service's singleton) to null, so the service starts anew. */
    public static void drop(Class<?> c, String field) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The first view of that type under v, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    /** A setting as the settings screen stores it (SettingUtils keeps the first test's prefs). */
    public static void setting(String key, Object value) {
        if (value instanceof Boolean) {
            SettingsUtils.setValue(key, (Boolean) value);
            SettingUtils.getInstance().putSetting(key, (Boolean) value);
        } else {
            SettingsUtils.setValue(key, (String) value);
            SettingUtils.getInstance().putSetting(key, (String) value);
        }
    }

    /** Presses the sample menu's Card media button and waits until the order is saved closed. */
    public static Order payByCard(ScreenShowActivity screen) throws Exception {
        Order o = ePOSApplication.getCurrentOrder();
        SaleTest.press(screen, 5, 2);
        SaleTest.waitFor(() -> closedInDB(o));
        return o;
    }

    /**
     * Presses Card for the current order, whose payment the terminal declines (or does not take):
     * its message shows and the order stays open without a tender.
     */
    public static Order declined(ScreenShowActivity screen, String message) throws Exception {
        Order o = ePOSApplication.getCurrentOrder();
        SaleTest.press(screen, 5, 2);
        SaleTest.waitFor(() -> shows(screen.getWindow().getDecorView(), message));
        assertTrue(o.orderTenders.isEmpty());
        assertFalse(closedInDB(o));
        return o;
    }

    /** Rings up the Flat White and the Ham Sandwich and pays them by Card: the tender of 14.38. */
    public static OrderTender saleOfTwo(ScreenShowActivity screen) throws Exception {
        SaleTest.press(screen, 3, 101);
        SaleTest.press(screen, 3, 103);
        OrderTender t = payByCard(screen).orderTenders.get(0);
        assertEquals(14.38, t.total, 0.001);
        return t;
    }

    /** A refund check of the Flat White paid back by Card: the tender of -5.18. */
    public static OrderTender refund(ScreenShowActivity screen) throws Exception {
        SaleTest.press(screen, 1, 2311); // Refund
        SaleTest.press(screen, 3, 101);
        OrderTender t = payByCard(screen).orderTenders.get(0);
        assertEquals(-5.18, t.total, 0.001);
        return t;
    }

    /**
     * On a new check, a refund of the Flat White by Card, which asks for the earlier sale's
     * reference: given ref, it is paid back (-5.18).
     */
    public static void refundOf(String vendor, String terminal, String ref) throws Exception {
        ScreenShowActivity screen = orderScreen(vendor, terminal);
        SaleTest.press(screen, 1, 2311); // Refund
        SaleTest.press(screen, 3, 101);
        Order refund = ePOSApplication.getCurrentOrder();
        SaleTest.press(screen, 5, 2);
        SaleTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        find(ask.getWindow().getDecorView(), EditText.class).setText(ref);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SaleTest.waitFor(() -> closedInDB(refund));
        assertEquals(-5.18, refund.orderTenders.get(0).total, 0.001);
    }

    /**
     * A card sale of the Flat White, then on the card screen Card X, Card Z and Card X again (as
     * many as parts are given): LP1's text once each has printed its part.
     */
    public static String[] reports(ScreenShowActivity screen, String... parts) throws Exception {
        SaleTest.press(screen, 3, 101);
        payByCard(screen);
        SaleTest.press(screen, 6, 16);
        String[] printed = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            SaleTest.press(screen, 1, i == 1 ? 2043 : 2042);
            printed[i] = ReceiptPrintTest.waitForText("LP1", parts[i]);
        }
        return printed;
    }

    /** Presses Card again for o, whose earlier result is unknown, and picks Verify: o is closed. */
    public static void verify(ScreenShowActivity screen, Order o) throws Exception {
        SaleTest.press(screen, 5, 2); // the same order again: verify instead of a second charge
        SaleTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        choose.onItemSelected(choose, new View(screen), 0, "Verify", false);
        SaleTest.waitFor(() -> closedInDB(o));
        assertEquals(5.18, o.orderTenders.get(0).total, 0.001);
    }

    public static boolean closedInDB(Order o) {
        try {
            Order saved = o.id == null ? null : (Order) DAO.getInstance().getDao(Order.class).queryForId(o.id);
            return saved != null && Boolean.TRUE.equals(saved.isClosed);
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether a shown text view (a banner, a dialog's text) under v contains text. */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
