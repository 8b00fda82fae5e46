/*
 * Robolectric tests press the order screen's check buttons through SaleTest.press, then check the
 * current order's lines, voids, taxes and tenders, both in memory and as saved. Each test starts
 * on SaleTest.orderScreen and ends in settle, which waits for background AsyncTask saves and then
 * drains the main looper. Training and kiosk buttons restart the app, so those presses go through
 * restartAfter. restartAfter reloads the settings and drops the database singletons, so later DAO
 * calls open the database again as a new process would. saved reads an order back by id and turns
 * any failure into null, so wait conditions can poll it before the row is written.
 */
package me.torvilix.epos;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.db.DatabaseHelper;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.adapter.KioskOrderListAdapter;

/**
 * The check buttons of the sample menu's order screen: Cancel (2005), Refund All (2371),
 * Training (18030), Kiosk (19000); Flat White 4.50 and Ham Sandwich 8.00 with 15% VAT.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckTest {
    /**
     * The order screen from SaleTest.orderScreen, which every press targets.
     */
    private Activity screen;

    @Before
    public void openOrderScreen() throws Exception {
        screen = SaleTest.orderScreen();
    }

    /** A save under way (SaveOrderTask) ends before the next step or test. */
    @After
    public void settle() throws Exception {
        // THREAD_POOL_EXECUTOR is declared as an Executor, so the cast is needed to reach
        // getActiveCount; the wait ends once no task on the shared pool is running.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // A finished AsyncTask posts its onPostExecute to the main looper, so idling runs that
        // step before the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelVoidsTheLinesAndSavesTheCheckClosedAtZero() throws Exception {
        ePOSApplication.AUTO_CLOSE = true; // setting AUTOCLOSE: a check with no balance closes
        press(screen, 3, 101);
        press(screen, 3, 103);
        Order o = ePOSApplication.getCurrentOrder();
        // Cancel voids both lines, so the check's balance becomes zero and AUTO_CLOSE closes it.
        press(screen, 1, 2005);
        // saved re-reads the row on each call, so the wait sees the order only after it has an id,
        // is stored and is stored closed.
        waitFor(() -> o.id != null && saved(o.id) != null && Boolean.TRUE.equals(saved(o.id).isClosed));
        assertEquals(0, o.orderitems.size());
        // One void for each of the two pressed lines.
        assertEquals(2, o.voids.size());
        assertEquals("CANCEL", o.voids.get(0).voidReason);
        // The assertion expects exactly one tender record, even though the check closes at zero.
        assertEquals(1, o.orderTenders.size());
        assertEquals(0.0, saved(o.id).orderTotal, 0.001);
    }

    @Test
    public void refundAllTurnsLinesTaxesTotalAndTenderNegative() throws Exception {
        ePOSApplication.AUTO_CLOSE = true;
        press(screen, 3, 101);
        press(screen, 3, 103);
        Order o = ePOSApplication.getCurrentOrder();
        press(screen, 1, 2371);
        assertEquals(-1.0, o.orderitems.get(0).qty, 0.001);
        assertEquals(-8.0, o.orderitems.get(1).linetotal, 0.001);
        // The refunded line records the button number 2371 in serviceRound.
        assertEquals(2371, o.orderitems.get(1).serviceRound);
        // 15% of 4.50 + 8.00 = 12.50 is 1.875, which rounds to 1.88 and is negated.
        assertEquals(-1.88, o.ordertaxs.get(0).total, 0.001);
        // -(12.50 + 1.88) = -14.38.
        assertEquals(-14.38, o.getTotal(), 0.001);
        SaleTest.payCash(screen, "0"); // keyed: a refund pays back the balance
        waitFor(() -> o.id != null && saved(o.id) != null && Boolean.TRUE.equals(saved(o.id).isClosed));
        assertEquals(-14.38, saved(o.id).orderTotal, 0.001);
        assertEquals(-14.38, o.orderTenders.get(0).total, 0.001);
    }

    @Test
    public void trainingModeSavesTheOrderInTheTrainingDatabase() throws Exception {
        // The order ID counter and the number of sales orders are taken before training starts, so
        // the end of the test can show that neither moved.
        String tag = IDType.ORDER.getTag();
        long salesId = SPIDUtils.getInstance().getIDForTag(tag);
        long salesOrders = DAO.getInstance().getDao(Order.class).countOf();
        // 18030 is Training; it ends in a restart, so it runs through restartAfter.
        restartAfter(() -> press(screen, 1, 18030));
        assertTrue(ePOSApplication.isTraining());
        ePOSApplication.AUTO_CLOSE = true;
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        SaleTest.payCash(screen, "500");
        waitFor(() -> o.id != null && saved(o.id) != null && Boolean.TRUE.equals(saved(o.id).isClosed));
        // While training, the order counter advances to the id of the order just paid.
        assertEquals(o.id, SPIDUtils.getInstance().getIDForTag(tag));
        assertTrue(new File("/sdcard/wellpos-train.db").exists());
        // A second press of 18030 leaves training, again with a restart.
        restartAfter(() -> press(screen, 1, 18030));
        assertFalse(ePOSApplication.isTraining());
        // The sales database has the same count as before, so the training order was stored only
        // in the training database.
        assertEquals(salesOrders, DAO.getInstance().getDao(Order.class).countOf());
        assertEquals(salesId, (long) SPIDUtils.getInstance().getIDForTag(tag));
    }

    @Test
    public void kioskScreenWithItsSupervisorMenuOnAStaffCard() throws Exception {
        restartAfter(() -> press(screen, 1, 19000));
        assertTrue(ePOSApplication.KIOSK_MODE);
        ePOSApplication.setCurrentOrder(null);
        ScreenShowActivity kiosk = Robolectric.buildActivity(ScreenShowActivity.class).setup().get();
        waitFor(() -> ePOSApplication.getCurrentOrder() != null);
        assertTrue(kiosk.ola instanceof KioskOrderListAdapter);
        press(kiosk, 3, 101);
        assertEquals(1, ePOSApplication.getCurrentOrder().orderitems.size());
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                kiosk.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle(); // the shown screen has the window focus
        kiosk.scanned("C003", true); // Carol's staff card
        // Option 1 of the supervisor menu, which the staff card scan opened.
        supervisorOption(1).performClick(); // Cancel Transaction
        assertEquals(0, ePOSApplication.getCurrentOrder().orderitems.size());
        // The menu is scanned open again, because the earlier option click used up the last one.
        kiosk.scanned("C003", true);
        restartAfter(supervisorOption(4)::performClick); // Turn Kiosk Mode Off
        assertFalse(ePOSApplication.KIOSK_MODE);
    }

    /** The supervisor menu's option at that place in its list. */
    private View supervisorOption(int which) {
        // The scan's dialog is shown through the main looper, so it is idled before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        var list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        list.scrollToPosition(which);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the list out
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out,
        // which is why the scroll and idle come first.
        return list.findViewHolderForAdapterPosition(which).itemView;
    }

    /**
     * Runs a step that ends in Utils.restart, which would end the process (System.exit): no
     * activity is current while it runs, and the test does the restart's part: the settings are
     * read again and the database singletons go, as in a new process.
     */
    private void restartAfter(Step step) throws Exception {
        // Pending saves finish first, so the helper is not closed under a running task.
        settle();
        BaseActivity current = ePOSApplication.currentActivity;
        ePOSApplication.currentActivity = null;
        step.run();
        ePOSApplication.currentActivity = current;
        // The step saved the new mode to preferences; reading them again sets the static flags,
        // such as the training or kiosk flag.
        ePOSApplication.loadSettings(SettingUtils.getInstance().prefs);
        // The helper is private and static, so reflection reaches it; it is closed before it is
        // nulled so that its open connection is released.
        Field helper = DatabaseHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        ((DatabaseHelper) helper.get(null)).close();
        helper.set(null, null);
        DAO.instance = null;
    }

    /**
     * Like Runnable, but it may throw, so press calls and performClick method references can be
     * passed.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Returns null when the row is absent or the query throws, so callers that wait on it only
     * need a null check.
     */
    static Order saved(Long id) {
        try {
            return (Order) DAO.getInstance().getDao(Order.class).queryForId(id);
        } catch (Exception e) {
            return null;
        }
    }
}
