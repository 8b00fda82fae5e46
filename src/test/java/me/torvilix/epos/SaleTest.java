package me.torvilix.epos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.db.WBOImportTask;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ui.activity.ChangeDialog;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * A cashier on the order screen with the sample menu (stubs/wbo/out/menu.upd): Flat White 4.50
 * (Hot Drinks: VAT 15%), Ham Sandwich 8.00 (Sandwiches: VAT 15% and City Tax 2%, which the
 * tax_config row applies only from a 10.00 line), "10% Off" (order discount, HALO 50).
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {
    private ScreenShowActivity screen;

    @Before
    public void openOrderScreen() throws Exception {
        screen = orderScreen();
    }

    /** Imports the sample menu, logs Bob (2222) in and opens the order screen on a new order. */
    public static ScreenShowActivity orderScreen() throws Exception {
        StartApp.freshDatabases(); // no orders held or saved by earlier tests
        File out = new File(Environment.getExternalStorageDirectory(), "wbo/out");
        out.mkdirs();
        Files.copy(new File("stubs/wbo/out/menu.upd").toPath(), new File(out, "menu.upd").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        WBOImportTask menu = new WBOImportTask(ePOSApplication.context);
        menu.execute();
        waitFor(() -> menu.getStatus() == android.os.AsyncTask.Status.FINISHED);
        ePOSApplication.USE_TAX = true; // setting USETAX of a shop with sales taxes
        ePOSApplication.employee = DataSource.getUserByLoginCode("2222");
        LoginManager.getLM().loadJobCode(ePOSApplication.employee);
        ePOSApplication.setCurrentOrder(null);
        ScreenShowActivity screen = Robolectric.buildActivity(ScreenShowActivity.class).setup().get();
        waitFor(() -> ePOSApplication.getCurrentOrder() != null);
        StartApp.tasksDone(); // InitOrder4ScreenTask has shown its order (and cleared the keyed qty)
        return screen;
    }

    @Test
    public void pluButtonsAddLinesWithDepartmentTaxes() throws Exception {
        press(3, 101);
        press(3, 103);
        Order o = ePOSApplication.getCurrentOrder();
        assertEquals(2, o.orderitems.size());
        assertEquals("Flat White", o.orderitems.get(0).name);
        assertEquals(0.68 + 1.20, tax(o, "VAT"), 0.001);
        assertEquals(0.0, tax(o, "City Tax"), 0.001); // 8.00 is under the 10.00 base sale
        assertEquals(12.50 + 1.88, o.getTotal(), 0.001);
    }

    @Test
    public void cityTaxAppliesFromItsBaseSale() throws Exception {
        ePOSApplication.qty = "2";
        press(3, 103);
        Order o = ePOSApplication.getCurrentOrder();
        assertEquals(16.0, o.orderitems.get(0).linetotal, 0.001);
        assertEquals(0.32, tax(o, "City Tax"), 0.001);
        assertEquals(2.40, tax(o, "VAT"), 0.001);
    }

    @Test
    public void mealLinkAddsTheLinkedItemAndTaxesTheMainOne() throws Exception {
        DataSource.getItem(103L).mealCount = 101; // a Ham Sandwich comes with a Flat White
        ePOSApplication.qty = "2";
        press(3, 103);
        Order o = ePOSApplication.getCurrentOrder();
        assertEquals(2, o.orderitems.size());
        assertEquals("Flat White", o.orderitems.get(1).name);
        assertEquals(0.32, tax(o, "City Tax"), 0.001); // the sandwiches' tax, on 16.00
    }

    @Test
    public void discountButtonTakesTenPercentOffTheOrder() throws Exception {
        press(3, 101);
        press(3, 103);
        press(4, 1);
        Order o = ePOSApplication.getCurrentOrder();
        assertEquals(1, o.orderFinancials.size());
        assertEquals(-1.25, o.orderFinancials.get(0).calcTotal(o), 0.001);
        assertEquals(12.50 + 1.88 - 1.25, o.getTotal(), 0.001);
    }

    @Test
    public void openPercentDiscountTakesTheTypedPercent() throws Exception {
        DataSource.getDiscount(1L).Amount = null; // "10% Off" with no preset percent: the percent is keyed
        press(3, 101);
        press(3, 103);
        ePOSApplication.qty = "10";
        press(4, 1);
        Order o = ePOSApplication.getCurrentOrder();
        assertEquals(1, o.orderFinancials.size());
        assertEquals(-1.25, o.orderFinancials.get(0).calcTotal(o), 0.001);
    }

    @Test
    public void openPercentLineDiscountTakesATypedFraction() throws Exception {
        DataSource.getDiscount(1L).ItemDiscount = true;
        DataSource.getDiscount(1L).Amount = null; // the percent is keyed
        press(3, 103); // 8.00
        ePOSApplication.selectedPositions.add(0);
        ePOSApplication.qty = "12.5";
        press(4, 1);
        Orderitem oi = ePOSApplication.getCurrentOrder().orderitems.get(0);
        assertEquals(-1.0, oi.discAmount, 0.001);
        assertEquals("10% Off 12.5%", oi.discName);
    }

    @Test
    public void itemDiscountIsCappedByHalo() throws Exception {
        DataSource.getDiscount(1L).ItemDiscount = true; // the same 10% (HALO 50) as a line discount
        ePOSApplication.qty = "70";
        press(3, 103); // 560.00: 10% is 56.00, above the 50.00 cap
        ePOSApplication.selectedPositions.add(0);
        press(4, 1);
        Orderitem oi = ePOSApplication.getCurrentOrder().orderitems.get(0);
        assertEquals(-50.0, oi.discAmount, 0.001);
        assertEquals(510.0, oi.linetotal, 0.001);
    }

    @Test
    public void voidButtonVoidsTheSelectedLineUnlessAnAmountDiscountIsOn() throws Exception {
        press(3, 101);
        press(3, 103);
        Order o = ePOSApplication.getCurrentOrder();
        tapLine(1); // Ham Sandwich
        press(1, FunctionList.VOID);
        assertEquals(1, o.orderitems.size());
        assertEquals("Flat White", o.orderitems.get(0).name);
        assertEquals(1, o.voids.size());
        OrderVoidLog log = o.voids.get(0);
        assertEquals("Ham Sandwich", log.name);
        assertEquals("VOID", log.voidReason);
        assertEquals(Long.valueOf(2), log.approvedByID); // Bob, whom the security check let run it

        DataSource.getDiscount(1L).Percent = false; // "10% Off" as an amount discount: 10.00 off
        press(4, 1);
        tapLine(0);
        press(1, FunctionList.VOID);
        assertEquals(1, o.orderitems.size());
        assertEquals(1, o.voids.size());
        assertTrue(StartApp.texts(screen.getWindow().getDecorView())
                .contains("Void The Voucher Or Amount Discount First!"));
    }

    /** Taps the order list's row at that position (selects it). */
    private void tapLine(int position) {
        ((RecyclerView) screen.findViewById(R.id.orderlist)).findViewHolderForAdapterPosition(position)
                .itemView.performClick();
    }

    /** Whether the order is saved closed in the sales database. */
    public static boolean isClosedInDB(Long id) {
        try {
            Order saved = (Order) DAO.getInstance().getDao(Order.class).queryForId(id);
            return saved != null && Boolean.TRUE.equals(saved.isClosed);
        } catch (Exception e) {
            return false;
        }
    }

    private static double tax(Order o, String name) {
        for (OrderTax t : o.ordertaxs) {
            if (name.equals(t.name)) return t.total;
        }
        return 0;
    }

    private void press(int type, long link) throws InterruptedException {
        press(screen, type, link);
    }

    /** Presses the order screen's button of that type and link with a finger: down, then up. */
    public static void press(android.app.Activity screen, int type, long link) throws InterruptedException {
        Thread.sleep(510); // DoubleClickCheck drops a press within 500 ms of the last one
        waitFor("button " + type + "/" + link, () -> find(screen.getWindow().getDecorView(), type, link) != null);
        View v = find(screen.getWindow().getDecorView(), type, link);
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static View find(View v, int type, long link) {
        if (v.getTag() instanceof Button && ((Button) v.getTag()).buttonType == type
                && ((Button) v.getTag()).itemLink == link) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type, link);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void cashPaymentGivesChangeAndSavesTheOrderClosed() throws Exception {
        ePOSApplication.AUTO_CLOSE = true; // setting AUTOCLOSE: a paid check closes
        press(3, 101);
        press(3, 103); // 12.50 + 1.88 VAT = 14.38
        Order o = ePOSApplication.getCurrentOrder();
        ChangeDialog change = cash(screen, "2000"); // 20.00 keyed
        assertEquals("$ 5.62", ((android.widget.TextView) change.findViewById(R.id.tvChangeChange)).getText().toString());
        assertEquals(-5.62, o.getChange(), 0.001);
        change.findViewById(R.id.btnChangeOK).performClick();
        waitFor(() -> o.id != null && isClosedInDB(o.id));
        Order saved = (Order) DAO.getInstance().getDao(Order.class).queryForId(o.id);
        assertEquals(14.38, saved.orderTotal, 0.001);
    }

    /** Keys that amount (in cents, as on the number pad) and presses Cash: the change dialog shown. */
    public static ChangeDialog cash(android.app.Activity screen, String keyed) throws InterruptedException {
        ePOSApplication.qty = keyed;
        press(screen, 5, 1);
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof ChangeDialog);
        return (ChangeDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Pays the current check with that amount keyed in cash and confirms the change dialog. */
    public static void payCash(android.app.Activity screen, String keyed) throws InterruptedException {
        cash(screen, keyed).findViewById(R.id.btnChangeOK).performClick();
    }

    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        waitFor(null, done);
    }

    /** Runs the main looper until done holds, up to 5 minutes (a loaded machine), else fails with what. */
    public static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        boolean ok;
        for (long end = System.currentTimeMillis() + 300_000; !(ok = done.getAsBoolean()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(what, ok);
    }
}
