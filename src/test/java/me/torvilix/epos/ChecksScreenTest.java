/*
 * Robolectric tests press buttons reached from the Checks screen and then drive the activities
 * that those buttons start. Most tests first open screen 11 with press(screen, 6, 11), then press
 * the button under test. Data is seeded straight into the database through DAO, as pre-auths or
 * orders, before the button is pressed. started pops the next started intent, checks its target
 * and builds that activity from the same intent, so extras reach it as in the app. The copy test
 * reads two private static fields of CopyWellposDBFunction by reflection to find its source and
 * target folders.
 */
package me.torvilix.epos;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static me.torvilix.epos.OrderScreenJobsTest.findText;
import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Preauth;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.function.funcs.CopyWellposDBFunction;
import me.torvilix.epos.ui.activity.ClosedOrderListActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.activity.SearchAccountActivity;
import me.torvilix.epos.ui.activity.SearchActivity;

/**
 * The other buttons of the sample menu's "Checks" screen (SCR 11): charge account, pre-auth list,
 * copy of the database files; and the check browser's pages and closed/open filter.
 */
@RunWith(RobolectricTestRunner.class)
public class ChecksScreenTest {
    /**
     * The order screen that each button is pressed on and that started reads the next intent from.
     */
    private ScreenShowActivity screen;

    @Before
    public void open() throws Exception {
        screen = SaleTest.orderScreen();
    }

    @Test
    public void chargeAccountPickedByNumberPaysAndClosesTheOrder() throws Exception {
        ePOSApplication.AUTO_CLOSE = true; // setting AUTOCLOSE: a paid check closes
        press(screen, 3, 101);
        Order o = ePOSApplication.getCurrentOrder();
        // Opens the Checks screen (SCR 11), where the account media button is.
        press(screen, 6, 11);
        press(screen, 5, 1100); // media "Account" (ChargeAcct)
        SearchAccountActivity search = started(SearchAccountActivity.class);
        ((EditText) search.findViewById(R.id.inputsearch)).setText("A100"); // setting ACCOUNTSEARCH off: exact number
        ListView list = search.findViewById(R.id.list_item);
        // The search fills the list asynchronously, so the test polls until the account number
        // matches exactly one row.
        waitFor(() -> list.getCount() == 1);
        // The row is built through the adapter's getView rather than found on screen; clicking its
        // name picks the account.
        list.getAdapter().getView(0, null, list).findViewById(R.id.name).performClick();
        // The confirmation dialog that follows the pick is accepted with OK.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        assertTrue(search.isFinishing());
        waitFor(() -> o.id != null && SaleTest.isClosedInDB(o.id));
        StartApp.tasksDone();
        // The closed order is read back, and its first tender is the charge to the account.
        OrderTender ot = OrderManager.getInstance().getLocalOrder("" + o.id, 1L, false).orderTenders.get(0);
        assertEquals("A100", ot.sn);
        assertEquals("Account", ot.name);
        // 4.50 plus 15% VAT is 5.175, so the tender holds 5.18.
        assertEquals(5.18, ot.total, 0.001);
    }

    @Test
    public void preAuthListShowsTheOpenPreAuths() throws Exception {
        // Status 0 is the open pre-auth and status 1 the done one; the list is expected to show
        // only the first.
        preauth(1L, "12", 0, "PA-OPEN");
        preauth(2L, "14", 1, "PA-DONE");
        press(screen, 6, 11);
        press(screen, 1, 20212);
        SearchActivity list = started(SearchActivity.class);
        ListView lv = list.findViewById(R.id.list_item);
        assertEquals(2, lv.getCount()); // the title row and the open pre-auth
        // Row 0 is the title, so the pre-auth is at row 1.
        TextView ref = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvPRef);
        assertEquals("PA-OPEN", ref.getText().toString());
    }

    @Test
    public void copyDBPutsTheDatabaseFilesIntoDownloads() throws Exception {
        // A three-byte file in the sales backup folder, which the copy is expected to carry over
        // by name.
        File backup = new File("/sdcard/salesbackup/wellpos-sales-20261216.db");
        backup.getParentFile().mkdirs();
        java.nio.file.Files.write(backup.toPath(), new byte[]{1, 2, 3});
        // The private static folder is created so the function finds it.
        java.lang.reflect.Field tickets = CopyWellposDBFunction.class.getDeclaredField("WORKING_FOLDER");
        tickets.setAccessible(true);
        new File((String) tickets.get(null)).mkdirs(); // the card tickets' folder
        // the app's Downloads folder, as the function took it when it was registered
        java.lang.reflect.Field to = CopyWellposDBFunction.class.getDeclaredField("TO_DOWNLOAD");
        to.setAccessible(true);
        // TO_DOWNLOAD is an instance field, so it is read from the function object registered
        // under 20250.
        File downloads = (File) to.get(me.torvilix.epos.function.FunctionManager.getInstance().getFunction(20250));
        // Old copies are deleted so that the wait below can only pass on a fresh copy.
        for (String f : new String[]{"wellpos-sales.db", "wellpos-menu.db", backup.getName()})
            new File(downloads, f).delete();
        press(screen, 6, 11);
        press(screen, 1, 20250);
        waitFor(() -> new File(downloads, backup.getName()).exists());
        // Equal lengths of source and copy for both database files.
        assertEquals(new File("/sdcard/wellpos-sales.db").length(), new File(downloads, "wellpos-sales.db").length());
        assertEquals(new File("/sdcard/wellpos-menu.db").length(), new File(downloads, "wellpos-menu.db").length());
    }

    @Test
    public void browserPagesFourteenChecksKeepsClosedAndOpenApartAndRecallsAnOpenOne() throws Exception {
        // Orders 1 to 15 are closed and 16 is open, which gives the browser two pages of closed
        // checks.
        for (long id = 1; id <= 16; id++) {
            Order o = new Order();
            o.id = id;
            o.isClosed = id != 16; // 15 closed, one open
            DAO.getInstance().getDao(Order.class).create(o);
        }
        press(screen, 6, 11);
        press(screen, 1, 2032);
        ClosedOrderListActivity closed = started(ClosedOrderListActivity.class);
        RecyclerView pages = closed.findViewById(R.id.orderlistpager);
        // The pager has two buttons, and the first page holds the title row plus 14 checks.
        waitFor(() -> pages.getAdapter().getItemCount() == 2 && closed.cola.getItemCount() == 1 + 14);
        // Row 1 is order 15, because order 16 is open and is left out of the closed list.
        assertEquals(15L, ((Order) closed.cola.getItem(1)).id.longValue()); // newest first
        // Children exist only after measure and layout, so getChildAt works after this call.
        layout(pages);
        pages.getChildAt(1).findViewById(R.id.btnIndex).performClick();
        // Page two holds 15 - 14 = 1 check, the oldest, order 1.
        waitFor(() -> closed.cola.getItemCount() == 1 + 1);
        assertEquals(1L, ((Order) closed.cola.getItem(1)).id.longValue());
        closed.finish();
        // The order screen is resumed after the browser finishes, so the next press lands on it.
        getInstrumentation().callActivityOnResume(screen);

        // 10802 opens the same browser on open checks, which holds only order 16.
        press(screen, 1, 10802);
        ClosedOrderListActivity open = started(ClosedOrderListActivity.class);
        waitFor(() -> open.cola.getItemCount() == 1 + 1);
        assertEquals(16L, ((Order) open.cola.getItem(1)).id.longValue());
        RecyclerView rows = open.findViewById(R.id.closedorderlist);
        layout(rows);
        rows.getChildAt(1).performClick();
        // The order id is shown padded to five digits: 16 becomes "00016".
        waitFor(() -> "00016".contentEquals(((TextView) open.findViewById(R.id.tvorderid)).getText()));
        assertEquals(android.view.View.VISIBLE, open.findViewById(R.id.btnReopen).getVisibility());
        open.findViewById(R.id.btnReopen).performClick(); // an open check is recalled onto the order screen
        waitFor(() -> Long.valueOf(16).equals(ePOSApplication.getCurrentOrder().id));
        waitFor(open::isFinishing); // the browser closes onto the order screen
        getInstrumentation().callActivityOnResume(screen);
        assertEquals("00016", ((TextView) screen.findViewById(R.id.tvorderid)).getText().toString());
    }

    /** The activity that the last button started, as the app brings it up. */
    private <T extends Activity> T started(Class<T> c) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        android.content.Intent i = shadowOf(screen).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // The order screen is paused, as a real switch to another activity would do, before the
        // new one is set up.
        getInstrumentation().callActivityOnPause(screen);
        T a = Robolectric.buildActivity(c, i).setup().get();
        StartApp.tasksDone();
        return a;
    }

    private static void layout(RecyclerView rv) {
        // Both specs are 0, which means UNSPECIFIED; the fixed layout box then lets the
        // RecyclerView create its children.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 200);
    }

    /**
     * Seeds one pre-auth row with a fixed staff name and the current time.
     */
    private static void preauth(Long id, String table, int status, String code) throws Exception {
        Preauth p = new Preauth();
        p.id = id;
        p.createTableName = table;
        p.createTime = new Date();
        p.createStaffName = "Bob";
        p.status = status;
        p.preauth_code = code;
        DAO.getInstance().getDao(Preauth.class).create(p);
    }
}
