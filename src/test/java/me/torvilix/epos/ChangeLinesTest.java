/*
 * Robolectric tests that drive the order screen by pressing its buttons through SaleTest.press and
 * answering the dialogs that open, then check the current order's lines, prices and totals. Each
 * test starts from a fresh order screen with service areas switched on. Dialog helpers run the
 * main looper before and after each step, so posted work such as showing a dialog or handling its
 * click has finished before the next assertion.
 */
package me.torvilix.epos;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import me.torvilix.epos.area.AreaConfig;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.stock.StockManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * Changing lines from the order screen with the sample menu (stubs/wbo/out/menu.upd): Orange Juice
 * 4.00 (3.00 at price level 2), the service area 2 "Terrace" with price level 2, Muffin 3.00
 * (stock-tracked) and Fish of the Day (name and price asked).
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeLinesTest {
    /**
     * This is the order screen under test; the stock test replaces it with one built after its
     * settings change.
     */
    private ScreenShowActivity screen;

    /**
     * commit() writes the setting at once, so it is in place before the screen is built.
     */
    @Before
    public void openOrderScreen() throws Exception {
        // setting ORDERTYPECONTROL: the service areas of the menu are in use
        PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).edit()
                .putBoolean("ORDERTYPECONTROL", true).commit();
        screen = SaleTest.orderScreen();
    }

    /**
     * Both are static fields, so without this reset the next test would start in the Terrace area
     * or with local stock counts.
     */
    @After
    public void leaveAreaAndLocalStock() {
        AreaConfig.currentArea = null;
        StockManager.HAS_LOCAL_STOCK = false;
    }

    private Order order() {
        return ePOSApplication.getCurrentOrder();
    }

    private Orderitem line(int i) {
        return order().orderitems.get(i);
    }

    @Test
    public void repeatCopiesTheSelectedLine() throws Exception {
        press(screen, 3, 101);
        // Selecting position 0 makes the next function button act on the first line.
        ePOSApplication.selectedPositions.add(0);
        press(screen, 1, 2014);
        assertEquals(2, order().orderitems.size());
        assertEquals("Flat White", line(1).name);
        // The copy must be a separate line with its own index, not the first line counted twice.
        assertNotEquals(line(0).itemIndex, line(1).itemIndex);
        assertEquals(9.0 + 0.68 + 0.68, order().getTotal(), 0.001);
    }

    @Test
    public void priceOverwriteChangesTheSelectedLine() throws Exception {
        press(screen, 3, 103);
        press(screen, 3, 102);
        // Position 1 is the second line added, item 102; the first line, item 103, must keep its
        // 8.00.
        ePOSApplication.selectedPositions.add(1);
        press(screen, 1, 2302);
        // The digits fill the amount from the right, so 250 is read as 2.50.
        enter("250");
        click(ShadowDialog.getLatestDialog(), "OK");
        assertEquals(2.50, line(1).linetotal, 0.001);
        assertEquals(8.00, line(0).linetotal, 0.001);
    }

    @Test
    public void longPressChangesThePluPrice() throws Exception {
        ePOSApplication.ALLOW_QUICK_PRICE_CHANGE = true; // setting QUICKPRICECHANGE
        // Holding the button opens a price dialog for the PLU itself, not for an order line. The
        // new price goes into the item's price1 and so into the next line sold.
        longPress(102);
        enter("300");
        click(ShadowDialog.getLatestDialog(), "OK");
        assertEquals(3.0, DataSource.getItem(102L).price1, 0.001);
        press(screen, 3, 102);
        assertEquals(3.0, line(0).price, 0.001);
    }

    @Test
    public void cancelledPluPriceChangeKeepsTheOldPrice() throws Exception {
        ePOSApplication.ALLOW_QUICK_PRICE_CHANGE = true; // setting QUICKPRICECHANGE
        double old = DataSource.getItem(102L).price1;
        longPress(102);
        enter("300");
        // Cancel must leave price1 untouched, so the next line sells at the price read before.
        click(ShadowDialog.getLatestDialog(), "Cancel");
        press(screen, 3, 102);
        assertEquals(old, line(0).price, 0.001);
    }

    @Test
    public void priceLevelButtonsPriceTheNextItems() throws Exception {
        // 3002 prices the next Orange Juice at level 2 (3.00) and 3001 at level 1 (4.00). The
        // level is also kept in the PRICELEVEL setting, which reads 1 after the last press.
        press(screen, 1, 3002);
        press(screen, 3, 403);
        press(screen, 1, 3001);
        press(screen, 3, 403);
        assertEquals(3.0, line(0).price, 0.001);
        assertEquals(4.0, line(1).price, 0.001);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).getInt("PRICELEVEL", 0));
    }

    @Test
    public void serviceAreaButtonsMoveLinesAndTheOrder() throws Exception {
        press(screen, 3, 403);
        ePOSApplication.selectedPositions.add(0);
        press(screen, 1, 2072); // move the line to the Terrace
        assertEquals(2, line(0).areaID);
        // Moving the line reprices it at the Terrace's price level: 3.00 instead of 4.00.
        assertEquals(3.0, line(0).linetotal, 0.001);
        press(screen, 1, 2050); // the order to the Terrace
        assertEquals("Terrace/2", ((TextView) screen.findViewById(R.id.tvPriceLevel)).getText().toString());
        assertEquals(2, order().areaID);
        // Once the order itself is in the Terrace, new lines also take its price level.
        press(screen, 3, 403);
        assertEquals(3.0, line(1).price, 0.001);
    }

    @Test
    public void checkGoesToTheChosenUser() throws Exception {
        press(screen, 3, 101);
        press(screen, 1, 10803);
        pick(2); // Carol
        assertEquals(3L, order().startByStaffID);
        assertEquals("Carol Server", order().startByStaffName);
    }

    @Test
    public void openItemAsksNameThenPrice() throws Exception {
        press(screen, 3, 401);
        // Two dialogs come in turn, the first for the name and the second for the price, so the
        // digits 1250 give 12.50.
        enter("Snapper");
        enter("1250");
        assertEquals("Snapper", line(0).name);
        assertEquals(12.50, line(0).linetotal, 0.001);
    }

    @Test
    public void tooManyLinesOrTooLargeQuantityAreRefused() throws Exception {
        ePOSApplication.qty = "1000"; // above MAXQTY 999
        press(screen, 3, 102);
        assertEquals(0, order().orderitems.size());
        ePOSApplication.MAX_OI_LINE_CNT = 1; // setting MAXOILINE
        press(screen, 3, 101);
        press(screen, 3, 102);
        press(screen, 3, 103); // refused: the order holds more lines than the maximum
        assertEquals(2, order().orderitems.size());
    }

    @Test
    public void stockCountGoesDownAndRefusesAtZero() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(ePOSApplication.context).edit()
                .putBoolean("LQLOCAL", true).commit(); // stock counts kept on this till
        StockManager.HAS_LOCAL_STOCK = true;
        // A new screen is built after both stock settings change, so it runs with local stock
        // counts on.
        screen = Robolectric.buildActivity(ScreenShowActivity.class).setup().get();
        StartApp.tasksDone(); // its InitOrder4ScreenTask has put up its new order
        longPress(402);
        pick(0); // Input Stock Qty
        enter("2");
        TextView muffin = (TextView) SaleTest.find(screen.getWindow().getDecorView(), 3, 402);
        // The button text leads with the count left: 2 before any sale, 1 after the first.
        assertEquals("2 Muffin", muffin.getText().toString());
        press(screen, 3, 402);
        assertEquals("1 Muffin", muffin.getText().toString());
        press(screen, 3, 402);
        press(screen, 3, 402); // out of stock
        assertEquals(2, order().orderitems.size());
        // The two in stock are both sold, leaving 0, and the third press adds no line.
        assertEquals(0.0, StockManager.getInstance().getQty(402), 0.001);
    }

    /** Taps a row of the open list dialog. */
    private void pick(int row) {
        // The first idle lets the list dialog show and bind its rows before one is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getRecyclerView().findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the open input dialog and presses its OK. */
    private void enter(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText found in the dialog's view tree takes the text.
        field(d.getWindow().getDecorView()).setText(text);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog d, String text) {
        for (View v : d.getWindow().getDecorView().getTouchables()) {
            // Every touchable TextView whose text equals this exactly is clicked, so buttons are
            // matched by their label.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) v.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the PLU button down for over five seconds. */
    private void longPress(long plu) {
        View v = SaleTest.find(screen.getWindow().getDecorView(), 3, plu);
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The looper clock runs 5.1 s between down and up, so the long-press timer of over five
        // seconds fires while the button is still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth-first and returns null when it holds no EditText.
     */
    private static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText f = field(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }
}
