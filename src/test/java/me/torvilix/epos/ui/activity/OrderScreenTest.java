/*
 * Each test starts from fresh databases with the sample menu imported: setUp copies menu.upd into
 * wbo/out on external storage and runs WBOImportTask to its end. login sets the employee for a
 * PIN, loads the job code and builds ScreenShowActivity. It then polls until a "Flat White" button
 * is in the view tree and the current order has changed, so later taps and scans hit a ready
 * screen. tap sends raw touch events, find walks the view tree for a text, and waitFor drains the
 * main looper between polls.
 */
package me.torvilix.epos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.torvilix.epos.LoginManager;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.WBOImportTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.function.funcs.PLUTypeFunction;

/**
 * The order screen after a login: the sample menu's main screen buttons, a PLU press that adds the
 * item through FunctionManager, the held order resumed, and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenTest {

    @Before
    public void setUp() throws Exception {
        me.torvilix.epos.StartApp.freshDatabases();
        File out = new File(Environment.getExternalStorageDirectory(), "wbo/out");
        out.mkdirs();
        // REPLACE_EXISTING lets the copy overwrite a menu file left there by an earlier test.
        Files.copy(new File("stubs/wbo/out/menu.upd").toPath(), new File(out, "menu.upd").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // get blocks until the import has ended; the idle afterwards runs any work it posted to
        // the main thread.
        new WBOImportTask(ePOSApplication.context).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the PIN's employee in as LoginTask does and opens the order screen. */
    private ScreenShowActivity login(String pin) throws Exception {
        // Nothing extra runs after setup.
        return login(pin, () -> {});
    }

    /** As login(pin), running created once onCreate is over. */
    private ScreenShowActivity login(String pin, Runnable created) throws Exception {
        ePOSApplication.employee = DataSource.getUserByLoginCode(pin);
        LoginManager.getLM().loadJobCode(ePOSApplication.employee);
        Order before = ePOSApplication.getCurrentOrder(); // the order screen makes or resumes its own
        // setup drives the activity through create, start and resume.
        ActivityController<ScreenShowActivity> c = Robolectric.buildActivity(ScreenShowActivity.class).setup();
        ScreenShowActivity sa = c.get();
        // Runs after setup returns and before the wait; the late io test uses it to free its
        // blocked thread.
        created.run();
        // The order is compared by reference, so the wait ends only once the current order object
        // differs from the one held before setup.
        waitFor(() -> find(sa.parent, "Flat White") != null && ePOSApplication.getCurrentOrder() != before);
        return sa;
    }

    @Test
    public void orderScreenShowsMainScreenButtons() throws Exception {
        ScreenShowActivity sa = login("2222");
        assertNotNull(find(sa.parent, "Tea"));
        assertNotNull(find(sa.parent, "Ham Sandwich"));
        assertTrue(((TextView) sa.findViewById(me.torvilix.epos.R.id.cashierName)).getText().toString().contains("Bob"));
    }

    @Test
    public void mainScreenButtonsShowWhenTheIoThreadComesLate() throws Exception {
        CountDownLatch busy = new CountDownLatch(1); // a loaded machine: io work waits until onCreate is over
        ExecutorService io = Executors.newSingleThreadExecutor();
        // The single io thread is taken by a task blocked on the latch, so every io job the screen
        // schedules queues behind it.
        io.execute(() -> { try { busy.await(); } catch (InterruptedException e) {} });
        // Every RxJava io scheduler now runs on that one-thread executor.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
        try {
            // busy::countDown runs once setup is over and frees the io thread; the buttons must
            // still appear after that.
            ScreenShowActivity sa = login("2222", busy::countDown);
            assertNotNull(find(sa.parent, "Flat White"));
        } finally {
            // Passing null restores the default io scheduler, and shutdown lets the executor's
            // thread end.
            RxJavaPlugins.setIoSchedulerHandler(null);
            io.shutdown();
        }
    }

    @Test
    public void pluButtonAddsItemThroughFunctionManager() throws Exception {
        ScreenShowActivity sa = login("1111");
        // The function registry maps T3 to a PLUTypeFunction.
        assertTrue(FunctionManager.getInstance().getFunction("T3") instanceof PLUTypeFunction);
        tap(find(sa.parent, "Flat White"));
        waitFor(() -> ePOSApplication.getCurrentOrder().orderitems.size() == 1);
        Order o = ePOSApplication.getCurrentOrder();
        assertEquals("Flat White", o.orderitems.get(0).name);
        // The order list adapter shows the one new line.
        assertEquals(1, sa.ola.getItemCount());
    }

    @Test
    public void scannedBarcodeAddsItsItem() throws Exception {
        ScreenShowActivity sa = login("3333");
        // a scanner types into the focused window
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                sa.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        // The idle delivers the focus change before the scan arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // scanned takes the code as a string, the way the scanner sends it.
        sa.scanned("9400000000028");
        waitFor(() -> ePOSApplication.getCurrentOrder().orderitems.size() == 1);
        assertEquals("Ham Sandwich", ePOSApplication.getCurrentOrder().orderitems.get(0).name);
    }

    @Test
    public void logoutHoldsOrderAndNextLoginResumesIt() throws Exception {
        ScreenShowActivity sa = login("2222");
        tap(find(sa.parent, "Tea"));
        waitFor(() -> ePOSApplication.getCurrentOrder().orderitems.size() == 1);
        // Logout holds the order with its Tea line and starts LoginActivity; the wait ends once
        // the employee is cleared.
        tap(find(sa.parent, "Logout"));
        waitFor(() -> ePOSApplication.employee == null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf((android.app.Application) ePOSApplication.context).getNextStartedActivity().getComponent().getClassName());
        // Logging in again with the same PIN resumes the held order, so its single Tea line is
        // back.
        ScreenShowActivity again = login("2222");
        waitFor(() -> ePOSApplication.getCurrentOrder().orderitems.size() == 1);
        assertEquals("Tea", ePOSApplication.getCurrentOrder().orderitems.get(0).name);
    }

    /** A short press, as the order screen's buttons read it (touch down, then up). */
    static void tap(View v) throws InterruptedException {
        Thread.sleep(510); // DoubleClickCheck drops a press within 500 ms of the last one, this test's or the last test's
        // Both events share downTime t; the up event's time is 50 ms after the down.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Depth-first search that returns the first TextView (Buttons included, as Button extends
     * TextView) whose text equals text exactly, or null if there is none.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        waitFor(cond, 300_000); // 5 minutes on a loaded machine
    }

    static void waitFor(Callable<Boolean> cond, long ms) throws Exception {
        // Polls every 20 ms until the deadline, and an exception from cond counts as not yet true.
        // When the deadline passes it returns without failing, leaving the caller's next steps to
        // show the failure.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Draining the main looper on each pass lets posted UI work run while the test thread
            // waits.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (cond.call())
                    return;
            } catch (Exception e) {
            }
            Thread.sleep(20);
        }
    }
}
