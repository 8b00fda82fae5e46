package me.torvilix.epos.hardware;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import android.view.ViewGroup;
import android.widget.TextView;

import me.torvilix.epos.SaleTest;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Order;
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
     * Presses Card for the current order, whose payment the terminal declines: its message shows
     * and the order stays open without a tender.
     */
    public static void declined(ScreenShowActivity screen, String message) throws Exception {
        Order o = ePOSApplication.getCurrentOrder();
        SaleTest.press(screen, 5, 2);
        SaleTest.waitFor(() -> shows(screen.getWindow().getDecorView(), message));
        assertTrue(o.orderTenders.isEmpty());
        assertFalse(closedInDB(o));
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
