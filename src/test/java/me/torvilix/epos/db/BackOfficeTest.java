/*
 * Runs the till under Robolectric against a BackOfficeStandIn on port 21400. It covers the menu
 * download, both by hand and from the background checker, the sales CSV upload and its retry after
 * a failure, the logged ping, the pairing of preauths across checks and the empty check that end
 * of day exports for a missing number. The tests share static app state (ePOSApplication fields,
 * the DAO singleton and files under /sdcard), so each one sets what it relies on first. They
 * synchronise by polling with waitFor on database rows, files and thread states.
 */
package me.torvilix.epos.db;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import me.torvilix.epos.R;
import me.torvilix.epos.SaleTest;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.StartApp;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.Preauth;
import me.torvilix.epos.data.SystemLog;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ChangeDialog;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.event.CheckMenuNow;
import wbo.BackOfficeStandIn;

/**
 * The till against the back-office stand-in (stubs/wbo): the menu by hand (function 4001) and in
 * the background, the sales upload and the ping. Before a sync the till's menu lacks the back
 * office's Soup of the Day (PLU 1400).
 */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeTest {
    /**
     * The host and port that startBackOffice listens on, in the form the WBOSITENAME setting
     * holds; the port must stay equal to the one passed to start().
     */
    private static final String SITE = "127.0.0.1:21400?";
    /**
     * The back office stores each received upload under a folder per store here; the upload test
     * reads it from 001, the same store number the requests carry.
     */
    private final File uploads = new File("target/backoffice");
    private BackOfficeStandIn bo;

    @After
    public void stopBackOffice() {
        // Tests that never start the back office leave the field null.
        if (bo != null) bo.stop();
    }

    private BackOfficeStandIn startBackOffice() throws Exception {
        // Serves the same sample menu that WBOImportTaskTest imports, so PLU 1400 is in it; the
        // second test derives the expected menu version from this file's lastModified.
        bo = new BackOfficeStandIn(new File("stubs/wbo/out/menu.upd"), uploads).start(21400);
        // Changes the JVM-wide default for HttpsURLConnection, so the app's HTTPS calls accept
        // this server's certificate, and it stays set for later tests in the same run.
        HttpsURLConnection.setDefaultSSLSocketFactory(bo.clientSocketFactory()); // the till trusts its back office
        // The app reads the back office address from this static; the upload test sets it before
        // any server is up, so that its first upload fails.
        ePOSApplication.WBO_SITE_NAME = SITE; // setting WBOSITENAME
        return bo;
    }

    /** Waits until the app's background thread of that name sleeps between its checks. */
    private static void sleeping(String name) throws InterruptedException {
        // Matches threads by name suffix; TIMED_WAITING means the checker sits in its timed pause
        // between checks, so an event or interrupt sent next meets an idle thread.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().endsWith(name) && t.getState() == Thread.State.TIMED_WAITING));
    }

    /** The upload folder on external storage (TestePOSApplication), without earlier tests' files. */
    private static File emptyOutbox() {
        // Clears the error folder as well as the upload folder, so files left by earlier tests
        // don't count in this test's file lists.
        for (String dir : new String[]{"/sdcard/wboupload", "/sdcard/wboerror"}) {
            File[] old = new File(dir).listFiles();
            // listFiles returns null while a folder doesn't exist yet, and the null guard ends the
            // loop in that case.
            for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        }
        return new File("/sdcard/wboupload");
    }

    private static ScreenShowActivity tillWithoutTheSoup() throws Exception {
        ScreenShowActivity screen = SaleTest.orderScreen();
        // Deleting the row and then resetting DataSource drops the cached copy as well, so
        // DataSource.getItem(1400L) stays null until a sync brings the item back.
        DAO.getInstance().getDao(PLU.class).deleteById(1400L);
        DataSource.reset();
        return screen;
    }

    @Test
    public void menuReceivedByHandSellsThePluOnlyTheBackOfficeHad() throws Exception {
        ScreenShowActivity screen = tillWithoutTheSoup();
        startBackOffice();
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("WBOKEY", "k14").commit();
        press(screen, 6, 14); // Back Office screen
        press(screen, 1, 4001); // Receive Menu
        // Waits first for the item and then for the import flag to clear, so the sale below starts
        // only once the whole import is done.
        waitFor(() -> DataSource.getItem(1400L) != null);
        waitFor(() -> !ePOSApplication.WBO_IMPORTING);
        assertTrue(bo.requests.stream().anyMatch(r -> r.startsWith("data?store=001&") && r.endsWith("&key=k14")));
        press(screen, 3, 1400);
        assertEquals("Soup of the Day", ePOSApplication.getCurrentOrder().orderitems.get(0).name);
    }

    @Test
    public void backgroundSyncImportsANewMenuAndSkipsAnUnchangedOne() throws Exception {
        tillWithoutTheSoup();
        startBackOffice();
        // Any version other than the menu file's makes the first check download the menu.
        SettingUtils.getInstance().setMenuVersion("0"); // the till's menu is older
        sleeping("WBOBGUpdateMenuCHECKMENU");
        EventBus.getDefault().post(new CheckMenuNow());
        waitFor(() -> DataSource.getItem(1400L) != null);
        assertNotNull(DataSource.getItem(1400L));
        // The stored version is the file's modification time in whole seconds, for example
        // 12345678 ms gives "12345".
        String version = String.valueOf(new File("stubs/wbo/out/menu.upd").lastModified() / 1000);
        waitFor(() -> version.equals(SettingUtils.getInstance().getMenuVersion()));

        sleeping("WBOBGUpdateMenuCHECKMENU");
        // Cleared so that only the second check's requests are counted.
        bo.requests.clear();
        EventBus.getDefault().post(new CheckMenuNow());
        waitFor(() -> bo.requests.size() > 0);
        // Gives any further request, such as a data download, time to arrive before the exact
        // comparison; with equal versions only needs_sync is expected.
        Thread.sleep(1000);
        assertEquals("needs_sync?store=001", String.join(" ", bo.requests));
    }

    @Test
    public void closedOrderReachesTheBackOfficeAfterAFailedUpload() throws Exception {
        ScreenShowActivity screen = SaleTest.orderScreen();
        File outbox = emptyOutbox();
        // No server is listening yet, so the upload that the save triggers fails and the CSV stays
        // in the outbox.
        ePOSApplication.WBO_SITE_NAME = SITE; // the back office is down
        ePOSApplication.AUTO_CLOSE = true;
        press(screen, 3, 101);
        Order order = ePOSApplication.getCurrentOrder();
        SaleTest.payCash(screen, "1000");
        // Waits for exactly one file, a CSV, to show up in the outbox.
        waitFor(() -> outbox.list() != null && outbox.list().length == 1 && outbox.list()[0].endsWith(".csv"));
        String name = outbox.list()[0];
        Thread.sleep(1000); // the upload woken by the save fails
        assertTrue(new File(outbox, name).exists());

        startBackOffice();
        // Queuing an export job wakes the exporter, which retries the pending file now that the
        // server listens.
        ePOSApplication.exportJobs.put("");
        File received = new File(uploads, "001/" + name);
        waitFor(received::exists);
        List<String> csv = Files.readAllLines(received.toPath());
        // The first line is the H header carrying the order id, and the second is the P line for
        // PLU 101.
        assertTrue(csv.get(0).startsWith("H," + order.id + ","));
        assertTrue(csv.get(1).startsWith("P,,101,1,sale,1.00,4.50,"));
        // After a successful upload the file is moved to wbobackup, so it is gone from the outbox.
        waitFor(() -> new File("/sdcard/wbobackup/" + name).exists());
        assertFalse(new File(outbox, name).exists());
    }

    @Test
    public void pingIsLogged() throws Exception {
        // Starting from fresh databases lets the count of exactly one logged 200 below refer to
        // this ping.
        StartApp.freshDatabases();
        startBackOffice();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The interrupt cuts the checker's pause short, so it pings now instead of after its
            // interval.
            if (t.getName().endsWith("WBOBGCheckMenuTaskCHECK")) t.interrupt(); // ping now
        }
        waitFor(() -> bo.requests.stream().anyMatch(r -> r.startsWith("ping?store=001&terminal=1&")));
        waitFor(() -> {
            try {
                // A failing query counts as not yet, so waitFor keeps polling.
                return DAO.getInstance().getDao(SystemLog.class).queryForEq("result", "200").size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void preAuthOpenedByOneCheckIsClosedByTheRefOfTheNext() throws Exception {
        ScreenShowActivity screen = SaleTest.orderScreen();
        ePOSApplication.AUTO_CLOSE = true;
        ePOSApplication.IS_FAST_FOOD = true; // setting FASTFOOD: a new check follows a closed one
        // The first check's tender opens preauth 777 (status 0), and the next check's REF:777
        // closes it (status 1).
        for (String sn : new String[]{"4321 PRE:777", "REF:777"}) {
            press(screen, 3, 101);
            Order order = ePOSApplication.getCurrentOrder();
            ChangeDialog change = SaleTest.cash(screen, "1000");
            // Set after the cash dialog opens but before OK, so the order is saved with this
            // reference.
            order.orderTenders.get(0).sn = sn; // as a card terminal answers
            change.findViewById(R.id.btnChangeOK).performClick();
            waitFor(() -> preauth() != null && preauth().status == (sn.startsWith("REF") ? 1 : 0));
            waitFor(() -> ePOSApplication.getCurrentOrder() != order); // the next check
            StartApp.tasksDone();
        }
        // The closing check was saved after the opening one, so its id is the larger.
        assertTrue(preauth().closeOrderID > preauth().createOrderID);
    }

    /**
     * Returns null when no row exists or the query fails, which makes waitFor retry.
     */
    private static Preauth preauth() {
        try {
            List<Preauth> l = DAO.getInstance().getDao(Preauth.class).queryForEq("preauth_code", "777");
            return l.isEmpty() ? null : l.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void endOfDayExportsAnEmptyCheckForAMissingNumber() throws Exception {
        SaleTest.orderScreen();
        // Saves closed checks 1 and 3, leaving number 2 as a gap in the sequence.
        for (long id : new long[]{1, 3}) { // check 2 was never saved
            Order o = new Order();
            o.newOrder();
            o.id = id;
            o.closeOrder(ePOSApplication.employee);
            DAO.getInstance().getDao(Order.class).createOrUpdate(o);
        }
        File outbox = emptyOutbox();
        new EODSalesTask(ePOSApplication.context).execute();
        waitFor(() -> outbox.list() != null && java.util.Arrays.stream(outbox.list()).anyMatch(n -> n.contains("-001-1-2-IP") && n.endsWith(".csv")));
        for (File f : outbox.listFiles()) {
            // The export for the gap holds an M line for an EMPTY CHECK of 0.00.
            if (f.getName().contains("-001-1-2-IP") && f.getName().endsWith(".csv")) assertTrue(Files.readString(f.toPath()).contains("M,EMPTY CHECK,0.00,999,"));
        }
    }
}
