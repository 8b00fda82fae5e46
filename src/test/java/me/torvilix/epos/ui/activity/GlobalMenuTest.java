/*
 * Opens LoginActivity on fresh databases and settings, slides its drawer open and takes the
 * drawer's second child as the menu ListView. Each test then drives rows through tap, which finds
 * the row whose view tag equals the command, clicks it and drains the main looper. That way
 * dialogs and started activities are in place for the shadow checks that follow. Preferences are
 * seeded and checked through the application context's default SharedPreferences, the store the
 * menu actions read and write.
 */
package me.torvilix.epos.ui.activity;

import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import me.torvilix.epos.R;
import me.torvilix.epos.SaleTest;
import me.torvilix.epos.StartApp;
import me.torvilix.epos.Version;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.adapter.GlobalMenuAdapter;
import me.torvilix.epos.ui.setting.SettingsTest;
import wbo.BackOfficeStandIn;

/** The global menu, the drawer of the login screen: each item and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class GlobalMenuTest {
    /**
     * Both fields are set afresh by openMenu before every test.
     */
    private LoginActivity login;
    private ListView menu;

    @Before
    public void openMenu() throws Exception {
        StartApp.freshDatabases();
        SettingsTest.newSettingUtils();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The content view's first child is the DrawerLayout, and its child at index 1 is taken as
        // the menu list below, so this layout order must hold.
        DrawerLayout drawer = (DrawerLayout) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // false opens the drawer without animation; the idle that follows runs the queued layout
        // work.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        menu = (ListView) drawer.getChildAt(1);
    }

    @Test
    public void eachItemReachesItsTarget() throws Exception {
        // Row 0 is a version label, not a command; the label is passed as the assertion message so
        // a mismatch shows it.
        assertTrue(label(0), label(0).startsWith("Version : " + Version.getVersion()));
        tap("Settings");
        // Settings starts SettingsActivity by intent, read from the shadow's queue of started
        // activities.
        assertEquals(SettingsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        tap("NETSETTING");
        // NETSETTING opens a MaterialDialog whose custom view holds btnAll; only its presence is
        // checked.
        assertNotNull(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.btnAll));

        tap("SERVER");
        AlertDialog server = (AlertDialog) ShadowDialog.getLatestDialog();
        SettingsTest.editText(server.getWindow().getDecorView()).setText("10.0.0.5");
        ePOSApplication.currentActivity = null; // the restart on the new server would end the process
        // The click is followed by an idle so the new address reaches preferences before
        // currentActivity is put back.
        server.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ePOSApplication.currentActivity = login;
        assertEquals("10.0.0.5", prefs().getString("SERVERIP", ""));

        // The Sync password dialog compares the typed text with RESET_PASSWORD, so the stored and
        // typed values must match for the sync to start.
        prefs().edit().putString("RESET_PASSWORD", "4321").commit();
        tap("Sync");
        MaterialDialog password = (MaterialDialog) ShadowDialog.getLatestDialog();
        password.getInputEditText().setText("4321");
        password.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(title().startsWith("Syncing Data From https://global.m")); // WBODownloadTask

        // Update downloads the file named in UPDATEAPKNAME, and the progress dialog's title names
        // that file.
        prefs().edit().putString("UPDATEAPKNAME", "epos.apk").commit();
        tap("Update");
        assertEquals("Downloading epos.apk", title()); // DownloadAPKTask
        tap("About");
        assertEquals("About", title());
        // Exit finishes the login activity.
        tap("Exit");
        assertTrue(login.isFinishing());
    }

    @Test
    public void theNextStartAfterTheSettingsSearchStillSavesCashSales() throws Exception {
        tap("Settings");
        // The SettingsActivity is built from the intent that the Settings tap queued. A search for
        // "printer" runs on settings screen 4, and popBackStackImmediate then leaves it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        SettingsTest.tap(SettingsTest.open(settings, 4), "SEARCH_SETTINGS"); // Search takes in the settings of every screen
        MaterialDialog word = (MaterialDialog) ShadowDialog.getLatestDialog();
        word.getInputEditText().setText("printer");
        word.getActionButton(DialogAction.POSITIVE).performClick();
        settings.getFragmentManager().popBackStackImmediate();
        ePOSApplication.loadSettings(prefs()); // the next start
        ScreenShowActivity screen = SaleTest.orderScreen();
        // With AUTO_CLOSE set, a full cash payment is expected to close and save the order; the
        // wait below checks that it does.
        ePOSApplication.AUTO_CLOSE = true;
        SaleTest.press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        SaleTest.payCash(screen, "2000");
        // o.id stays null until the save assigns it. Until then, and until isClosed reads true,
        // the condition is false. A database error is rethrown as an AssertionError because the
        // lambda cannot throw the checked exception.
        waitFor("saved closed", () -> { // the save has ended
            try {
                Order saved = o.id == null ? null : (Order) DAO.getInstance().getDao(Order.class).queryForId(o.id);
                return saved != null && Boolean.TRUE.equals(saved.isClosed);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void updateDownloadsTheApkFromTheBackOfficeAndOpensTheInstaller() throws Exception {
        File dir = new File("target/backoffice-apk");
        dir.mkdirs();
        Files.write(new File(dir, "epos-2.apk").toPath(), "PK apk 2".getBytes());
        new File("/sdcard/wbo/epos-2.apk").delete();
        BackOfficeStandIn bo = new BackOfficeStandIn(new File("stubs/wbo/out/menu.upd"), dir).start(21301);
        HttpsURLConnection.setDefaultSSLSocketFactory(bo.clientSocketFactory()); // the till trusts its back office
        try {
            ePOSApplication.WBO_SITE_NAME = "127.0.0.1:21301?"; // setting WBOSITENAME
            prefs().edit().putString("UPDATEAPKNAME", "epos-2.apk").commit();
            tap("Update");
            // The download runs off the main thread, so the test polls until the application
            // context has queued the installer intent.
            waitFor(() -> shadowOf((android.app.Application) ePOSApplication.context).peekNextStartedActivity() != null);
            Intent install = shadowOf((android.app.Application) ePOSApplication.context).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("PK apk 2", new String(Files.readAllBytes(new File("/sdcard/wbo/epos-2.apk").toPath())));
        } finally {
            // Stopped in finally so the port is free for later tests even when an assertion fails.
            bo.stop();
        }
    }

    @Test
    public void labelsAreSpanishForTheSpanishCardVendor() {
        // The adapter picks its label language when it is built. CARD_VENDOR is therefore TPV only
        // for this construction and is back to GLOBAL before the asserts, while the menu built in
        // openMenu keeps its English labels.
        ePOSApplication.CARD_VENDOR = "TPV";
        GlobalMenuAdapter spanish = new GlobalMenuAdapter(login, null);
        ePOSApplication.CARD_VENDOR = "GLOBAL";
        assertEquals("Ajustes", spanish.getItem(2).label);
        // Exit is the last row.
        assertEquals("Salir", spanish.getItem(spanish.getCount() - 1).label);
        assertEquals("Settings", label(2));
    }

    /**
     * Labels come from the adapter's items, not from the row views.
     */
    private String label(int i) {
        return ((GlobalMenuAdapter) menu.getAdapter()).getItem(i).label;
    }

    /** Taps the menu row whose command is cmd. */
    private void tap(String cmd) {
        // Each row view is built fresh by getView with no recycled view, and its tag holds the
        // row's command. The first match is clicked and the looper drained; if no row matches, the
        // test fails naming the command.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (cmd.equals(row.getTag())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(cmd + " not in the menu");
    }

    /**
     * Reads the newest dialog's title; the cast throws unless the latest dialog is a
     * MaterialDialog.
     */
    private static String title() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString();
    }

    /**
     * These are the application context's default preferences, used by the tests both to seed
     * settings and to check them.
     */
    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context);
    }
}
