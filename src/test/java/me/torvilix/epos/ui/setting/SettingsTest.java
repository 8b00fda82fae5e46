/*
 * Drives the settings screens under Robolectric the way a user would: each test builds
 * SettingsActivity, clicks a row of its header list to show one preference fragment, taps
 * preferences by key, fills the dialogs they open and idles the main looper so the handlers run,
 * then checks saved settings, files, database rows or started activities. The static helpers
 * (open, tap, listItem, editText, payFlatWhite) are shared with WBOSettingTest. open always clears
 * the SettingUtils singleton before building the activity. Tests that set LP1 or the card vendor
 * put them back in a finally block, so later tests start with no receipt printer and vendor
 * GLOBAL.
 */
package me.torvilix.epos.ui.setting;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ashokvarma.sqlitemanager.SqliteManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.SaleTest;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.id.CheckID;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.activity.SettingsActivity;
import printer.PrinterStandIn;
import wbo.BackOfficeStandIn;

/** The settings screens (SettingsActivity) as the global menu's Settings item opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void receiptPrinterSetInTheHardwareScreenPrintsTheCheck() throws Exception {
        ScreenShowActivity screen = SaleTest.orderScreen();
        PrinterStandIn printer = new PrinterStandIn(new File("target/printer-settings"));
        try {
            // Deleting LP1's capture file first means the text check at the end can only match
            // what this test prints.
            printer.file("LP1").delete();
            String lp1 = "127.0.0.1:" + printer.listen("LP1", 0);
            // POIID is written before the fragment opens; the summary check below shows the ADYEN
            // category reads its value from this store.
            android.preference.PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).edit().putString("POIID", "P400-7").commit();
            HardwareSettingFragment hw = open(1);
            assertNull(hw.findPreference("ADYEN")); // card vendor GLOBAL: no vendor's settings
            ((ListPreference) hw.findPreference("CREDITCARDVENDOR")).setValue("ADYEN");
            assertEquals("P400-7", hw.findPreference("POIID").getSummary()); // the shown category's values
            // Choosing ADYEN adds only that vendor's category, so NCS stays absent.
            assertNull(hw.findPreference("NCS"));
            // Tapping LP1 opens the EditTextPreference's platform dialog; the next lines type the
            // address into its field and press OK, which is what stores it.
            tap(hw, "LP1");
            ((EditTextPreference) hw.findPreference("LP1")).getEditText().setText(lp1);
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the dialog closes and the value is saved
            // The value must reach both SettingUtils and the preference's summary.
            assertEquals(lp1, SettingUtils.getInstance().getSetting("LP1"));
            assertEquals(lp1, hw.findPreference("LP1").getSummary());

            Field hm = HardwareManager.class.getDeclaredField("hm"); // the print pipeline as the next start makes it
            hm.setAccessible(true);
            // With the static cleared, the getHM call below builds the manager again from the
            // settings just saved, not from an earlier test's.
            hm.set(null, null);
            HardwareManager.getHM(ePOSApplication.context);
            // The same press payFlatWhite uses to put the Flat White on the order.
            press(screen, 3, 101);
            press(screen, 1, 2006); // Print Check
            // Polls the captured bytes decoded as cp1252; an IOException, as when nothing has been
            // written yet, counts as not yet.
            waitFor(() -> {
                try {
                    return printer.text("LP1", "cp1252").contains("Flat White");
                } catch (java.io.IOException e) {
                    return false;
                }
            });
        } finally {
            printer.close();
            SettingUtils.getInstance().putSetting("LP1", "");
            SettingUtils.getInstance().putSetting("CREDITCARDVENDOR", "GLOBAL");
        }
    }

    @Test
    public void anOpenedScreenShowsWithoutTheListAndBackShowsTheList() throws Exception {
        HardwareSettingFragment hw = open(1);
        SettingsActivity settings = (SettingsActivity) hw.getActivity();
        assertTrue(hw.getView().isShown());
        // list() reads the first child of android.R.id.content, so a hidden list means the
        // fragment is shown in its place.
        assertFalse(list(settings).isShown());
        settings.getFragmentManager().popBackStackImmediate(); // the back key (Robolectric's onBackPressed finishes)
        assertTrue(list(settings).isShown());
    }

    @Test
    public void searchKeepsTheSettingsWhoseTitleMatches() throws Exception {
        // The Search entry stays at the top, and the test expects the receipt printer port to be
        // the only other title containing "printer".
        assertEquals("[Search, Receipt Printer Port]", titlesAfterSearching(open(4), "printer"));
    }

    @Test
    public void aSecondSearchShowsEachSettingOnce() throws Exception {
        SearchSettingFragment search = open(4);
        titlesAfterSearching(search, "printer");
        // Repeating the same search must give the same two titles, not a second copy of each.
        assertEquals("[Search, Receipt Printer Port]", titlesAfterSearching(search, "printer"));
    }

    /**
     * Types word into the search dialog, confirms, and returns the titles of the rows the screen
     * now shows, in order, as the list's toString, such as "[Search, Receipt Printer Port]".
     */
    private static String titlesAfterSearching(SearchSettingFragment search, String word) {
        tap(search, "SEARCH_SETTINGS");
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(word);
        input.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the list shows what is left
        List<String> titles = new ArrayList<>();
        ListAdapter all = search.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < all.getCount(); i++) {
            titles.add(String.valueOf(((Preference) all.getItem(i)).getTitle()));
        }
        return titles.toString();
    }

    @Test
    public void exportWritesEveryOrderAsCsv() throws Exception {
        Order paid = payFlatWhite();
        // Clears earlier exports so exported() counts only the file this run writes.
        deleteAll(new File("/sdcard/wboexport"));
        AdvancedSettingFragment advanced = open(3);
        tap(advanced, "EXPORTCSV");
        listItem(0).performClick(); // /sdcard/wboexport/
        waitFor(() -> exported().length == 1);
        String csv = new String(Files.readAllBytes(exported()[0].toPath()));
        // The export must begin with the paid order's H row carrying its id and must contain the
        // item name.
        assertTrue(csv, csv.startsWith("H," + paid.id + ",") && csv.contains("Flat White"));
    }

    @Test
    public void checkNumberIsRaisedButNeverLowered() throws Exception {
        payFlatWhite();
        // The highest check number after one sale; both entries below are judged against it.
        long max = CheckID.getMaxOrderID();
        WBOSettingFragment wbo = open(0);
        BaseActivity current = ePOSApplication.currentActivity;
        ePOSApplication.currentActivity = null; // the restart after a new number would end the process
        // If max were 5, entering 4 leaves 5 while entering 105 sets 105.
        enterCheckNumber(wbo, max - 1);
        assertEquals(max, (long) CheckID.getMaxOrderID());
        enterCheckNumber(wbo, max + 100);
        assertEquals(max + 100, (long) CheckID.getMaxOrderID());
        // Put back only after both checks, so a failing assertion leaves currentActivity null.
        ePOSApplication.currentActivity = current;
    }

    @Test
    public void databaseEditorListsTheSalesTables() throws Exception {
        // One saved sale, so ordermain shows one row.
        payFlatWhite();
        tap(open(0), "EDITDB");
        // The tap starts an activity; the intent is taken from the shadow application instead of
        // being run.
        android.content.Intent editor = shadowOf((android.app.Application) ePOSApplication.context).getNextStartedActivity();
        // setup() runs onCreate, which fills the table list from that intent's database.
        SqliteManagerActivity db = Robolectric.buildActivity(SqliteManagerActivity.class, editor).setup().get();
        ListAdapter tables = ((android.widget.ListView) ((android.view.ViewGroup) db.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < tables.getCount(); i++) rows.add(tables.getItem(i));
        assertTrue(rows.toString(), rows.contains("ordermain (1 rows)"));
    }

    @Test
    public void uploadToCloudStoresTheSettingsAtTheBackOffice() throws Exception {
        WBOSettingFragment wbo = open(0);
        // A known printer address, so the uploaded JSON can be searched for it.
        SettingUtils.getInstance().putSetting("LP1", "10.0.0.9:9100");
        File dir = new File("target/backoffice-settings");
        deleteAll(dir);
        // Serves on port 21302 and writes each upload it receives under dir.
        BackOfficeStandIn bo = new BackOfficeStandIn(new File("stubs/wbo/out/menu.upd"), dir).start(21302);
        HttpsURLConnection.setDefaultSSLSocketFactory(bo.clientSocketFactory()); // the till trusts its back office
        try {
            ePOSApplication.WBO_SITE_NAME = "127.0.0.1:21302?"; // setting WBOSITENAME
            tap(wbo, "CLOUDUP");
            // The expected file name repeats the site name set below, under folder 001.
            File stored = new File(dir, "001/127.0.0.1:21302?_001_1.json");
            waitFor(() -> { // the stand-in writes the file it received
                try {
                    return Files.readString(stored.toPath()).contains("\"LP1\":\"10.0.0.9:9100\"");
                } catch (java.io.IOException e) {
                    return false;
                }
            });
        } finally {
            // Stops the server and clears LP1 even when the wait times out.
            bo.stop();
            SettingUtils.getInstance().putSetting("LP1", "");
        }
    }

    /**
     * The check number dialog is a support AlertDialog built in code, so its field is found by
     * walking the decor view rather than by id.
     */
    private static void enterCheckNumber(WBOSettingFragment wbo, long n) throws Exception {
        tap(wbo, "EDITMAXCHECKID");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("" + n);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the OK handler before the caller reads CheckID.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text field of a dialog built in code. */
    public static EditText editText(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            // Depth-first in child order: the first EditText found wins, and null comes back when
            // the tree has none.
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** A Flat White paid in cash on the order screen, its order saved. */
    static Order payFlatWhite() throws Exception {
        ScreenShowActivity screen = SaleTest.orderScreen();
        ePOSApplication.AUTO_CLOSE = true;
        press(screen, 3, 101);
        SaleTest.payCash(screen, "2000");
        // The wait succeeds only when exactly one order exists, so callers must start from an
        // empty order table; index 0 below is then that order.
        waitFor(() -> count() == 1);
        return (Order) DAO.getInstance().getDao(Order.class).queryForAll().get(0);
    }

    private static long count() {
        try {
            return DAO.getInstance().getDao(Order.class).countOf();
        } catch (Exception e) {
            // -1 never equals a row count, so waitFor keeps polling while the DAO fails.
            return -1;
        }
    }

    /** Opens the settings and the screen at that place of SettingsActivity.SCREENS. */
    @SuppressWarnings("unchecked")
    public static <T extends PreferenceFragment> T open(int index) throws Exception {
        newSettingUtils();
        // setup() takes the activity through create, start and resume, so the header list exists
        // before the click.
        return open(Robolectric.buildActivity(SettingsActivity.class).setup().get(), index);
    }

    /** Taps the screen at that place of the settings' list. */
    @SuppressWarnings("unchecked")
    public static <T extends PreferenceFragment> T open(SettingsActivity settings, int index) throws Exception {
        // No row view is passed; position and id are both the index.
        list(settings).performItemClick(null, index, index);
        waitFor(() -> settings.getFragmentManager().findFragmentById(android.R.id.content) != null);
        // Unchecked: a caller that names the wrong fragment type gets a ClassCastException at its
        // assignment.
        return (T) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Assumes the header ListView is the content's first child; it stays there, hidden, while a
     * fragment is shown.
     */
    static android.widget.ListView list(SettingsActivity settings) {
        return (android.widget.ListView) ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** SettingUtils as this test's app process makes it (an earlier test made it on its own settings store). */
    public static void newSettingUtils() throws Exception {
        Field single = SettingUtils.class.getDeclaredField("settingUtilsInstance");
        single.setAccessible(true);
        // Nulling the static field drops the instance an earlier test made.
        single.set(null, null);
    }

    /** Taps the preference of that key in the screen's list. */
    public static void tap(PreferenceFragment f, String key) {
        PreferenceScreen screen = f.getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // key.equals is called on the given key, so rows with no key, such as categories,
            // simply don't match.
            if (key.equals(((Preference) items.getItem(i)).getKey())) {
                screen.onItemClick(null, null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing key fails the test instead of silently tapping nothing.
        fail(key + " not on the screen");
    }

    /** The row at that place of the latest list dialog. */
    public static android.view.View listItem(int which) {
        // Idling first lets the dialog opened by the last tap become the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        var list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out
        // A row that is not laid out gives null here and so a NullPointerException.
        return list.findViewHolderForAdapterPosition(which).itemView;
    }

    private static File[] exported() {
        File[] f = new File("/sdcard/wboexport").listFiles((d, n) -> n.endsWith(".csv"));
        // listFiles gives null when the folder is missing; an empty array keeps the waitFor count
        // at 0 instead of throwing.
        return f == null ? new File[0] : f;
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; a missing path is
     * ignored, as delete just returns false.
     */
    static void deleteAll(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) deleteAll(c);
        f.delete();
    }
}
