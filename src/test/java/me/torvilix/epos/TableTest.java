package me.torvilix.epos;

import static org.junit.Assert.assertEquals;
import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.ui.activity.BarTabActivity;
import me.torvilix.epos.ui.activity.RecallActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/** Tables of the sample menu: "Table 5" on the order screen. */
@RunWith(RobolectricTestRunner.class)
public class TableTest {

    @Test
    public void tableOpensHoldsAndReopensWithItsItems() throws Exception {
        ScreenShowActivity sa = SaleTest.orderScreen();
        ePOSApplication.IS_FAST_FOOD = true; // setting FASTFOOD: a held check leaves the screen for a new one
        press(sa, 13, 5);
        waitFor(() -> "5".equals(ePOSApplication.getCurrentOrder().tableID));
        Order table = ePOSApplication.getCurrentOrder();
        press(sa, 3, 101);
        press(sa, 3, 103);
        press(sa, 1, 2006); // print check holds the order on its table
        waitFor(() -> ePOSApplication.getCurrentOrder() != table && ePOSApplication.getCurrentOrder().isEmpty());
        StartApp.tasksDone();
        press(sa, 13, 5);
        waitFor(() -> "5".equals(ePOSApplication.getCurrentOrder().tableID));
        Order again = ePOSApplication.getCurrentOrder();
        assertEquals(table.id, again.id);
        assertEquals(2, again.orderitems.size());
        assertEquals("Flat White", again.orderitems.get(0).name);
        assertEquals(12.50 + 1.88, again.getTotal(), 0.001);
    }

    @Test
    public void barTabOpensHoldsAndIsRecalledFromTheTabList() throws Exception {
        ScreenShowActivity sa = SaleTest.orderScreen();
        ePOSApplication.IS_FAST_FOOD = true;
        press(sa, 6, 0); // "Tables"
        press(sa, 1, 2040); // "New Tab"
        Activity tab = result(sa, BarTabActivity.class);
        ((EditText) tab.findViewById(R.id.inputTab)).setText("Dave");
        tab.findViewById(R.id.btnOK).performClick();
        answer(sa, tab);
        press(sa, 3, 102);
        Order o = ePOSApplication.getCurrentOrder();
        assertEquals("Dave", o.tabName);
        press(sa, 1, 2006);
        waitFor(() -> ePOSApplication.getCurrentOrder() != o && ePOSApplication.getCurrentOrder().isEmpty());
        StartApp.tasksDone();
        press(sa, 6, 0);
        press(sa, 1, 2041); // "Recall Tab"
        Activity list = result(sa, RecallActivity.class);
        StartApp.click(list.getWindow().getDecorView(), "Dave");
        answer(sa, list);
        waitFor(() -> "Dave".equals(ePOSApplication.getCurrentOrder().tabName));
        assertEquals(o.id, ePOSApplication.getCurrentOrder().id);
        assertEquals("Tea", ePOSApplication.getCurrentOrder().orderitems.get(0).name);
    }

    @Test
    public void splitByGuestMakesTwoChecksOfHalfTheLinesAndTaxes() throws Exception {
        ScreenShowActivity sa = SaleTest.orderScreen();
        press(sa, 3, 101);
        press(sa, 3, 103); // 12.50 + VAT 1.88
        press(sa, 1, 2006); // held: the check and its lines are stored
        Order o = ePOSApplication.getCurrentOrder();
        waitFor(() -> o.id != null && o.orderitems.get(1).id != null);
        StartApp.tasksDone();
        press(sa, 6, 0);
        press(sa, 1, 2511); // "Split by Guest"
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) editText(count.getWindow().getDecorView())).setText("2");
        ((AlertDialog) count).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> sa.findViewById(R.id.splitlist).getVisibility() == View.VISIBLE);
        List<Long> checks = OrderManager.getInstance().hasSplits(o.splitID);
        assertEquals(2, checks.size());
        for (Long id : checks) {
            Order half = OrderManager.getInstance().getLocalOrder("" + id, 0L);
            assertEquals(0.5, half.orderitems.get(1).qty, 0.001);
            assertEquals(6.25, half.getSubTotal(), 0.001);
            assertEquals(7.19, half.getTotal(), 0.001);
        }
    }

    static View editText(View v) {
        if (v instanceof EditText) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = editText(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The activity that screen started for a result. */
    static Activity result(Activity screen, Class<? extends Activity> type) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        StartApp.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        assertEquals(type.getName(), next[0].intent.getComponent().getClassName());
        request = next[0].intent;
        return Robolectric.buildActivity(type, next[0].intent).setup().get();
    }

    private static Intent request;

    /** Hands what the finished activity returns back to the screen that started it. */
    static void answer(Activity screen, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        StartApp.tasksDone();
    }
}
