/*
 * Checks ways of adding items to the current order on the order screen without its PLU buttons,
 * and two ways a sale can end. Each test starts from SaleTest.orderScreen, which reimports the
 * sample menu and opens a fresh order. It then works the views directly and reads the result back
 * from ePOSApplication's current order. Tests that change SCREENAUTOMENU, the currency code or
 * rounding put them back in finally blocks. findText is the shared lookup for labels in the auto
 * menu and modifier panels.
 */
package me.torvilix.epos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torvilix.epos.currency.NZD;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.StockQty;
import me.torvilix.epos.stock.StockManager;
import me.torvilix.epos.ui.activity.LoginActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.activity.SearchActivity;
import me.torvilix.epos.utils.SettingsUtils;

/**
 * Adding items from the order screen without its PLU buttons (sample menu): the item search and
 * the auto menu with its size row ("Large" is size key 8101, prefix 1111: Large Flat White 5.50).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScreenJobsTest {

    @Test
    public void searchedItemTappedIsAdded() throws Exception {
        ScreenShowActivity sa = SaleTest.orderScreen();
        // Item Search (1/2030) is a button on the Checks screen, so that screen has to be shown
        // before it can be pressed.
        SaleTest.press(sa, 6, 11); // the Checks screen
        SaleTest.press(sa, 1, 2030); // Item Search
        // Robolectric records the search intent but does not start the activity, so it is built
        // here from the intent the order screen started.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(sa).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.inputsearch)).setText("tea");
        // Results fill in through the main looper, so the test polls for them; exactly one row
        // means "tea" matched a single item.
        waitFor(() -> ((ListView) search.findViewById(R.id.list_item)).getChildCount() == 1);
        TextView hit = ((ListView) search.findViewById(R.id.list_item)).getChildAt(0).findViewById(R.id.name);
        assertTrue(hit.getText().toString().contains("Tea"));
        hit.performClick();
        // One tap on a result both adds the item and closes the search.
        assertTrue(search.isFinishing());
        Orderitem oi = ePOSApplication.getCurrentOrder().orderitems.get(0);
        assertEquals("Tea", oi.name);
        // One Tea was added, so the line total is its 3.50 price.
        assertEquals(3.5, oi.linetotal, 0.001);
    }

    @Test
    public void autoMenuAddsTheItemInTheChosenSize() throws Exception {
        // The setting is switched on before the order screen is built, so that the screen shows
        // its auto menu panel.
        SettingsUtils.setValue("SCREENAUTOMENU", true);
        try {
            ScreenShowActivity sa = SaleTest.orderScreen();
            waitFor(() -> sa.vAutoMenu.getVisibility() == View.VISIBLE
                    && findText(sa.vAutoMenu, "Flat White") != null);
            // The size is tapped first so that the item tap that follows takes the Large prefix:
            // its name and its 5.50 price.
            findText(sa.vAutoMenu, "Large").performClick();
            findText(sa.vAutoMenu, "Flat White").performClick();
            Orderitem oi = ePOSApplication.getCurrentOrder().orderitems.get(0);
            assertEquals("Large Flat White", oi.name);
            assertEquals(5.5, oi.linetotal, 0.001);
            // Adding the item clears the chosen prefix, so the next item is added in its default
            // size.
            assertEquals("", me.torvilix.epos.ui.automenu.AutoMenuManager.selected_prefix);
        } finally {
            SettingsUtils.setValue("SCREENAUTOMENU", false);
        }
    }

    @Test
    public void stockTrackedItemTappedInTheAutoMenuIsAddedOnce() throws Exception {
        SettingsUtils.setValue("SCREENAUTOMENU", true);
        StockManager.HAS_LOCAL_STOCK = false; // Muffin alone is stock-tracked (limitQty)
        try {
            SaleTest.orderScreen();
            // A stock row for the Muffin (item 402) with a count of 5.
            DAO.getInstance().getDao(StockQty.class).createOrUpdate(new StockQty(402L, 5)); // its count
            StockManager.getInstance().init(); // as the start loads the counts
            waitFor(() -> StockManager.getInstance().getQty(402) == 5);
            // This screen is built after the counts are loaded, so its auto menu labels the Muffin
            // with its count, as "Muffin\n5".
            ScreenShowActivity sa = Robolectric.buildActivity(ScreenShowActivity.class).setup().get();
            StartApp.tasksDone();
            waitFor(() -> findText(sa.vAutoMenu, "Muffin\n5") != null);
            View muffin = findText(sa.vAutoMenu, "Muffin\n5");
            long down = SystemClock.uptimeMillis();
            // A raw touch down and up, rather than performClick, goes through the button's touch
            // handling; the test then checks that this adds exactly one line with a quantity of 1.
            muffin.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
            muffin.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
            java.util.List<Orderitem> lines = ePOSApplication.getCurrentOrder().orderitems;
            assertEquals(1, lines.size());
            assertEquals(1.0, lines.get(0).qty, 0.001);
        } finally {
            // Stops stock tracking for item 402 again.
            StockManager.getInstance().updateQty(402, StockManager.STOCK_TRACK_NO_MORE, true, false);
            SettingsUtils.setValue("SCREENAUTOMENU", false);
        }
    }

    @Test
    public void autoModifierPanelAddsAModifierLine() throws Exception {
        SettingsUtils.setValue("SCREENAUTOMENU", true);
        try {
            ScreenShowActivity sa = SaleTest.orderScreen();
            waitFor(() -> findText(sa.vAutoMenu, "Tea") != null);
            findText(sa.vAutoMenu, "Tea").performClick();
            // Tapping Tea opens the modifier panel.
            assertEquals(View.VISIBLE, sa.vAutoMod.getVisibility());
            findText(sa.vAutoMod, "Extra Shot").performClick();
            java.util.List<Orderitem> lines = ePOSApplication.getCurrentOrder().orderitems;
            assertEquals(2, lines.size());
            assertEquals("Extra Shot", lines.get(1).name);
            // The modifier line is tied to the Tea line through its parent_index.
            assertEquals(lines.get(0).itemIndex, lines.get(1).parent_index);
            findText(sa.vAutoMod, "Done").performClick();
            // Done hides the panel as INVISIBLE, not GONE.
            assertEquals(View.INVISIBLE, sa.vAutoMod.getVisibility());
        } finally {
            SettingsUtils.setValue("SCREENAUTOMENU", false);
        }
    }

    @Test
    public void cashSaleLogsOutWhenTheSettingSaysSo() throws Exception {
        ScreenShowActivity sa = SaleTest.orderScreen();
        ePOSApplication.AUTO_CLOSE = true;
        ePOSApplication.IS_FAST_FOOD = true;
        ePOSApplication.FORCE_LOGOUT_AFTER_SALE = true; // setting LOGOUTAFTERSALE
        SaleTest.press(sa, 3, 102);
        SaleTest.payCash(sa, "500");
        // The logout shows when the employee is cleared; the next activity started is the login
        // screen.
        waitFor(() -> ePOSApplication.employee == null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(sa).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void roundedCashTotalGivesRoundedChange() throws Exception {
        ScreenShowActivity sa = SaleTest.orderScreen();
        NZD money = (NZD) ePOSApplication.currency;
        // The cast reaches the currency's code field; SGD switches on rounding to 0.05.
        money.code = "SGD"; // the till rounds to 0.05 for Singapore dollars
        ePOSApplication.ROUNDING = DataSource.getDiscount(3L); // setting ROUNDINGID
        try {
            SaleTest.press(sa, 3, 101);
            SaleTest.press(sa, 3, 103); // 12.50 + 1.88 VAT = 14.38, rounded down to 14.35
            Order o = ePOSApplication.getCurrentOrder();
            assertEquals(14.35, o.getBalance(), 0.001);
            // 20.00 keyed less the rounded 14.35 gives 5.65, not the 5.62 the unrounded 14.38
            // would give.
            assertEquals("$ 5.65", ((TextView) SaleTest.cash(sa, "2000")
                    .findViewById(R.id.tvChangeChange)).getText().toString());
        } finally {
            money.code = "NZD";
            ePOSApplication.ROUNDING = null;
        }
    }

    /**
     * A depth-first search that returns the first visible TextView whose text equals the given
     * text exactly, or null. Only the TextView's own visibility is checked, so children of a
     * hidden group are still searched.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE
                && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
