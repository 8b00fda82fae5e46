/*
 * Drives the sample menu's order screen through Robolectric: press taps buttons, rings up PLUs and
 * holds checks on tables or tabs, then uses the table functions. Each test checks the current
 * order in ePOSApplication as well as what the DAO stored: Order rows, OrderTax rows and line
 * counts. Saves run on background tasks, so waitFor polls and StartApp.tasksDone waits before
 * stored rows are read. Screens started for a result go through result and then answer, which
 * share the static request field, so each answer must follow its own result. Sample prices: Flat
 * White 4.50 + VAT 0.68, Tea 3.50 + 0.53, Ham Sandwich 8.00 + 1.20.
 */
package me.torvilix.epos;

import static me.torvilix.epos.SaleTest.press;
import static me.torvilix.epos.SaleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.socketio.data.TableInfo;
import me.torvilix.epos.table.TableManager;
import me.torvilix.epos.tablegroup.TableGroupManager;
import me.torvilix.epos.ui.activity.BarTabActivity;
import me.torvilix.epos.ui.activity.RecallActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.BitUtils;

/**
 * Tables, bar tabs, seats and splits on the sample menu: "Table 5" on the order screen, its
 * "Tables" screen (10) and the table function screen (1000); "Print Check" holds a check.
 */
@RunWith(RobolectricTestRunner.class)
public class TableTest {

    @Test
    public void tableOpensHoldsShowsAsHeldAndReopensByNumber() throws Exception {
        ScreenShowActivity sa = SaleTest.orderScreen();
        ePOSApplication.IS_FAST_FOOD = true; // setting FASTFOOD: a held check leaves the screen for a new one
        press(sa, 13, 5);
        // The table's check becomes current only after the looper runs, so this polls.
        waitFor(() -> "5".equals(ePOSApplication.getCurrentOrder().tableID));
        Order table = ePOSApplication.getCurrentOrder();
        press(sa, 3, 101);
        press(sa, 3, 103);
        press(sa, 1, 2006); // print check holds the order on its table
        // Holding swaps in a new, empty check; waiting for that means the held one has left the
        // screen.
        waitFor(() -> ePOSApplication.getCurrentOrder() != table && ePOSApplication.getCurrentOrder().isEmpty());
        // The held check's save must end before the table button's colour is read.
        StartApp.tasksDone();
        View five = SaleTest.find(sa.getWindow().getDecorView(), 13, 5);
        waitFor(() -> colour(five) == Color.YELLOW); // held after its check was printed; a free table is green
        press(sa, 6, 10);
        press(sa, 1, 10800); // "Table No."
        // The "Table No." dialog: its only EditText receives 5 and the positive button confirms.
        Dialog number = ShadowDialog.getLatestDialog();
        ((EditText) editText(number.getWindow().getDecorView())).setText("5");
        ((AlertDialog) number).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "5".equals(ePOSApplication.getCurrentOrder().tableID));
        Order again = ePOSApplication.getCurrentOrder();
        // The same id shows the held check was reopened, not a new one made; 12.50 + 1.88 is Flat
        // White 5.18 plus Ham Sandwich 9.20.
        assertEquals(table.id, again.id);
        assertEquals(2, again.orderitems.size());
        assertEquals("Flat White", again.orderitems.get(0).name);
        assertEquals(12.50 + 1.88, again.getTotal(), 0.001);
    }

    @Test
    public void barTabOpensTakesAnotherCheckAndIsRecalledFromTheTabList() throws Exception {
        ScreenShowActivity sa = SaleTest.orderScreen();
        ePOSApplication.IS_FAST_FOOD = true;
        press(sa, 6, 10); // "Tables"
        press(sa, 1, 2040); // "New Tab"
        // "New Tab" starts BarTabActivity for a result; typing the name and pressing OK finishes
        // it, and answer hands its result to the order screen.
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
        // The Flat White is rung on the fresh, untabbed check before "Add to Tab" picks the tab.
        press(sa, 3, 101);
        press(sa, 6, 10);
        press(sa, 1, 18012); // "Add to Tab": the Flat White joins Dave's tab
        Activity tabs = result(sa, RecallActivity.class);
        StartApp.click(tabs.getWindow().getDecorView(), "Dave");
        answer(sa, tabs);
        waitFor(() -> "Dave".equals(ePOSApplication.getCurrentOrder().tabName));
        // Two lines: the tab's Tea and the Flat White just added.
        assertEquals(2, ePOSApplication.getCurrentOrder().orderitems.size());
        Order dave = ePOSApplication.getCurrentOrder();
        press(sa, 1, 2006);
        waitFor(() -> ePOSApplication.getCurrentOrder() != dave && ePOSApplication.getCurrentOrder().isEmpty());
        StartApp.tasksDone();
        // Both taxes land on Dave's first check o: 0.53 + 0.68 = 1.21, and 8.00 subtotal + 1.21 =
        // 9.21 total.
        assertEquals(0.53 + 0.68, taxes(o.id), 0.001); // one VAT row, the VAT of Tea and Flat White
        assertEquals(8.00 + 0.53 + 0.68, stored(o.id).orderTotal, 0.001);
        press(sa, 6, 10);
        press(sa, 1, 2041); // "Recall Tab"
        Activity list = result(sa, RecallActivity.class);
        StartApp.click(list.getWindow().getDecorView(), "Dave");
        answer(sa, list);
        waitFor(() -> "Dave".equals(ePOSApplication.getCurrentOrder().tabName));
        // Recalling by tab name brings back the check the tab was opened with.
        assertEquals(o.id, ePOSApplication.getCurrentOrder().id);
        assertEquals("Tea", ePOSApplication.getCurrentOrder().orderitems.get(0).name);
        assertEquals("Flat White", ePOSApplication.getCurrentOrder().orderitems.get(1).name);
    }

    @Test
    public void splitByGuestMakesTwoChecksOfHalfTheLinesAndTaxes() throws Exception {
        ScreenShowActivity sa = SaleTest.orderScreen();
        press(sa, 3, 101);
        press(sa, 3, 103); // 12.50 + VAT 1.88
        press(sa, 1, 2006); // held: the check and its lines are stored
        Order o = ePOSApplication.getCurrentOrder();
        // Ids are set once the check and both lines are stored; the split works on the stored
        // rows.
        waitFor(() -> o.id != null && o.orderitems.get(1).id != null);
        StartApp.tasksDone();
        press(sa, 6, 10);
        press(sa, 1, 2511); // "Split by Guest"
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) editText(count.getWindow().getDecorView())).setText("2");
        ((AlertDialog) count).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> sa.findViewById(R.id.splitlist).getVisibility() == View.VISIBLE);
        // hasSplits lists the ids of the checks sharing o's splitID; two guests give two.
        List<Long> checks = OrderManager.getInstance().hasSplits(o.splitID);
        assertEquals(2, checks.size());
        for (Long id : checks) {
            Order half = OrderManager.getInstance().getLocalOrder("" + id, 0L);
            // Each check holds half of each line: Ham Sandwich qty 0.5, subtotal 12.50 / 2 = 6.25,
            // tax 1.88 / 2 = 0.94, total 6.25 + 0.94 = 7.19.
            assertEquals(0.5, half.orderitems.get(1).qty, 0.001);
            assertEquals(6.25, half.getSubTotal(), 0.001);
            assertEquals(7.19, half.getTotal(), 0.001);
            assertEquals(7.19, stored(id).orderTotal, 0.001); // stored as shown
            assertEquals(0.94, taxes(id), 0.001);
        }
    }

    @Test
    public void splitByItemMovesTheSelectedLineToTheSecondCheck() throws Exception {
        ScreenShowActivity sa = SaleTest.orderScreen();
        press(sa, 3, 101);
        press(sa, 3, 103);
        press(sa, 1, 2006);
        Order o = ePOSApplication.getCurrentOrder();
        waitFor(() -> o.id != null && o.orderitems.get(1).id != null);
        StartApp.tasksDone();
        press(sa, 6, 10);
        press(sa, 1, 2512); // "Split by Item": two checks, the lines on the first
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) editText(count.getWindow().getDecorView())).setText("2");
        ((AlertDialog) count).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView tabs = sa.findViewById(R.id.splitlist);
        // Both check cells must be laid out before the second one is tapped.
        waitFor(() -> tabs.getVisibility() == View.VISIBLE && tabs.getChildCount() == 2);
        StartApp.tasksDone();
        // Selecting position 1 and tapping the second check's cell moves that line there.
        ePOSApplication.selectedPositions.add(1); // the Ham Sandwich line
        tabs.getChildAt(1).performClick();
        // The tap makes the second check current, so the current id leaves o's id.
        waitFor(() -> !o.id.equals(ePOSApplication.getCurrentOrder().id));
        StartApp.tasksDone();
        Order second = ePOSApplication.getCurrentOrder();
        assertEquals("Ham Sandwich", second.orderitems.get(0).name);
        assertEquals(8.0 + 1.20, second.getTotal(), 0.001);
        assertEquals(1, lines(o.id));
        // o keeps only the Flat White: 4.50 + 0.68 stored, with its tax rows cut to 0.68.
        assertEquals(4.50 + 0.68, stored(o.id).orderTotal, 0.001);
        assertEquals(0.68, taxes(o.id), 0.001);
        assertEquals(8.0 + 1.20, stored(second.id).orderTotal, 0.001);
    }

    @Test
    public void changeTableMovesTheCheckAndTableFirstMarksIt() throws Exception {
        ScreenShowActivity sa = tables();
        Order o = hold(sa, 1, 101);
        reopen(sa, 1);
        press(sa, 6, 10);
        press(sa, 1, 18014); // "Change Table": the table function screen follows
        press(sa, 13, 3);
        // The check keeps its id and moves to table 3 in the stored row.
        waitFor(() -> "3".equals(stored(o.id).tableID));
        assertEquals("3", ePOSApplication.getCurrentOrder().tableID);
        StartApp.tasksDone(); // back on the Tables screen
        press(sa, 1, 4101); // "Table First"
        // "Table First" shows up as the TS_STATUS_SET1 bit in the stored status.
        waitFor(() -> BitUtils.getBit(stored(o.id).status, Order.TS_STATUS_SET1));
    }

    @Test
    public void moveItemsAndMergeTablesJoinTwoChecks() throws Exception {
        ScreenShowActivity sa = tables();
        Order one = hold(sa, 1, 101);
        Order two = hold(sa, 2, 102);
        Order three = hold(sa, 3, 103);
        reopen(sa, 2);
        press(sa, 6, 10);
        // Table 2 is open, so its check receives the lines; table 3's check is left with none.
        press(sa, 1, 18004); // "Merge Tables": table 3's lines join table 2
        press(sa, 13, 3);
        waitFor(() -> ePOSApplication.getCurrentOrder().orderitems.size() == 2);
        assertEquals(two.id, ePOSApplication.getCurrentOrder().id);
        assertEquals(0, lines(three.id));
        StartApp.tasksDone();
        // Position 0 of table 2's two lines is the Tea, the line that "Move Items" sends to table
        // 1.
        ePOSApplication.selectedPositions.add(0);
        press(sa, 6, 10);
        press(sa, 1, 18015); // "Move Items": the selected line of table 2 goes to table 1
        press(sa, 13, 1);
        waitFor(() -> lines(two.id) == 1);
        assertEquals(2, lines(one.id));
        waitFor(() -> ePOSApplication.getCurrentOrder().orderitems.size() == 1); // table 2 recalled
        StartApp.tasksDone();
        press(sa, 6, 10); // Tea joined Flat White on table 1; table 3, emptied by the merge, is free again
        View one1 = SaleTest.find(sa.getWindow().getDecorView(), 13, 1);
        View three3 = SaleTest.find(sa.getWindow().getDecorView(), 13, 3);
        // Table 1's button shows 5.18 + 4.03 = $9.21; table 3 is neither yellow nor showing its
        // old $9.20.
        waitFor(() -> StartApp.texts(one1).contains("$9.21") && colour(three3) != Color.YELLOW // held is yellow
                && !StartApp.texts(three3).contains("$9.20"));
        assertTrue(stored(three.id).isClosed);
        assertEquals(8.0 + 1.20, stored(two.id).orderTotal, 0.001); // table 2 is open here: its button shows no total
    }

    @Test
    public void mergeIntoATableWithoutLinesTakesTheTaxOfItsNewLines() throws Exception {
        // Table 2's check has no lines, so all of its tax must come from the merged Ham Sandwich.
        ScreenShowActivity sa = tables();
        hold(sa, 3, 103); // Ham Sandwich 8.00 + VAT 1.20
        reopen(sa, 2); // nothing rung
        Order two = ePOSApplication.getCurrentOrder();
        press(sa, 6, 10);
        press(sa, 1, 18004); // "Merge Tables"
        press(sa, 13, 3);
        waitFor(() -> ePOSApplication.getCurrentOrder().orderitems.size() == 1);
        StartApp.tasksDone();
        assertEquals(8.00 + 1.20, ePOSApplication.getCurrentOrder().getTotal(), 0.001); // as shown
        // A single 1.20 tax row belongs to table 2 after the merge, matching the shown 9.20 total.
        assertEquals(1.20, taxes(two.id), 0.001);
        assertEquals(8.00 + 1.20, stored(two.id).orderTotal, 0.001);
    }

    @Test
    public void moveItemsClosesOnlyACheckItEmptiesAndThenGivesAFreshCheck() throws Exception {
        ScreenShowActivity sa = tables();
        Order one = hold(sa, 1, 101);
        hold(sa, 3, 102);
        reopen(sa, 3);
        Order three = ePOSApplication.getCurrentOrder();
        press(sa, 6, 10);
        // Table 3's only line, Tea, goes to table 1, so table 1 then has two lines.
        press(sa, 1, 18015); // "Move Items", no line selected: all move to table 1
        press(sa, 13, 1);
        waitFor(() -> lines(one.id) == 2 && ePOSApplication.getCurrentOrder() != three);
        StartApp.tasksDone();
        assertTrue(stored(three.id).isClosed);
        // The emptied check is closed and the screen gets an unsaved check, whose id is still
        // null.
        assertEquals("the screen's check", null, ePOSApplication.getCurrentOrder().id);
        reopen(sa, 2); // a check without lines: nothing to move
        Order two = ePOSApplication.getCurrentOrder();
        press(sa, 6, 10);
        press(sa, 1, 18015);
        press(sa, 13, 1);
        waitFor(() -> ePOSApplication.getCurrentOrder() != two);
        StartApp.tasksDone();
        // Moving from a check without lines leaves it open.
        assertFalse("table 2's check closed though nothing moved", stored(two.id).isClosed);
    }

    @Test
    public void seatPlanOpensASeatAndShowsItsCheckOnTheNextTap() throws Exception {
        ScreenShowActivity sa = tables();
        ePOSApplication.SEAT_PLAN = 2; // setting SEATPLAN: two seats a table
        press(sa, 6, 10);
        press(sa, 13, 1);
        Activity seats = result(sa, RecallActivity.class);
        // Seat 2 of table 1 appears as "1@S2" and becomes the check's tableID.
        StartApp.click(seats.getWindow().getDecorView(), "1@S2");
        answer(sa, seats);
        waitFor(() -> "1@S2".equals(ePOSApplication.getCurrentOrder().tableID));
        Order seat = ePOSApplication.getCurrentOrder();
        press(sa, 3, 102);
        press(sa, 1, 2006);
        waitFor(() -> ePOSApplication.getCurrentOrder() != seat && ePOSApplication.getCurrentOrder().isEmpty());
        StartApp.tasksDone();
        press(sa, 6, 10);
        press(sa, 13, 1);
        seats = result(sa, RecallActivity.class);
        // The seat list now shows that seat's held total, Tea 3.50 + 0.53 = $4.03.
        assertTrue(StartApp.texts(seats.getWindow().getDecorView()).contains("$4.03"));
        StartApp.click(seats.getWindow().getDecorView(), "1@S2");
        answer(sa, seats);
        // The second tap on the seat recalls the stored check instead of opening a new one.
        waitFor(() -> seat.id.equals(ePOSApplication.getCurrentOrder().id));
        assertEquals("Tea", ePOSApplication.getCurrentOrder().orderitems.get(0).name);
    }

    @Test
    public void tableOpenOnAnotherTerminalIsRefusedAndListedAsLocked() throws Exception {
        ScreenShowActivity sa = tables();
        // terminal 2 opens table 4 through this till, the server
        OrderManager.getInstance().checkLocalOrderID(new TableInfo("4", 2, DataSource.getUserByLoginCode("3333")));
        press(sa, 6, 10);
        press(sa, 13, 4);
        // The refusal leaves the current check without a table.
        waitFor(() -> StartApp.texts(sa.getWindow().getDecorView()).contains("Table is opened at terminal 2"));
        assertEquals(null, ePOSApplication.getCurrentOrder().tableID);
        press(sa, 1, 6601); // "Locked Tables"
        Dialog locked = ShadowDialog.getLatestDialog();
        // Table 4 is listed in the "Locked Tables" dialog.
        waitFor(() -> StartApp.texts(locked.getWindow().getDecorView()).contains("4"));
    }

    @Test
    public void splitSharesAndTableGroupNames() throws Exception {
        SaleTest.orderScreen();
        // Each share is rounded down to cents and the last takes the rest: 10.00 gives 3.33, 3.33
        // and 10.00 − 6.66 = 3.34.
        BigDecimal[] thirds = OrderManager.getInstance().getRatio(10.0, 3);
        assertEquals("3.33 3.33 3.34", thirds[0] + " " + thirds[1] + " " + thirds[2]);
        BigDecimal[] qty = OrderManager.getInstance().getRatio(1.0, 3); // one line's qty into three checks
        assertEquals("0.33 0.33 0.34", qty[0] + " " + qty[1] + " " + qty[2]);
        TableGroupManager tg = TableGroupManager.getInstance();
        // Both members get the group name "1,2"; a table outside the group gets "".
        tg.createTG("1,2");
        assertEquals("1,2", tg.getTGName("2"));
        assertEquals("", tg.getTGName("3"));
        // The member ids come back quoted and comma separated.
        assertEquals("'1','2'", tg.getTGTblIDs("1"));
        // Resetting through one member dissolves the whole group, so table 1 loses its name as
        // well.
        tg.resetTG("2");
        assertEquals("", tg.getTGName("1"));
    }

    @Test
    public void masterTableGroupsTheTablesTappedAndResetDissolvesTheGroup() throws Exception {
        ScreenShowActivity sa = tables();
        press(sa, 6, 10);
        press(sa, 1, 18018); // "Master Table": tap the tables, then OK
        press(sa, 13, 1);
        // Each tap is given time to finish before the next one.
        StartApp.tasksDone();
        press(sa, 13, 2);
        StartApp.tasksDone();
        press(sa, 1, 18020); // "OK"
        // The group exists once table 2 reports the name "1,2".
        waitFor(() -> "1,2".equals(TableGroupManager.getInstance().getTGName("2")));
        StartApp.tasksDone();
        press(sa, 1, 18017); // "Cancel": back on the Tables screen
        press(sa, 1, 18019); // "Reset Master"
        press(sa, 13, 1);
        // After "Reset Master" and a tap on table 1, table 2 belongs to no group.
        waitFor(() -> TableGroupManager.getInstance().getTG("2") == null);
    }

    @Test
    public void moveTableTakesTheFirstTablesCheckToTheSecond() throws Exception {
        ScreenShowActivity sa = tables();
        Order o = hold(sa, 1, 101);
        press(sa, 6, 10);
        press(sa, 1, 18023); // "Move Table": an open table, then a free one
        // Table 1 is the open table picked first; table 4 is the free table picked second.
        press(sa, 13, 1);
        StartApp.tasksDone();
        press(sa, 13, 4);
        waitFor(() -> "4".equals(stored(o.id).tableID));
    }

    @Test
    public void joinTablesMergesTheLaterTablesIntoTheFirstOnOK() throws Exception {
        ScreenShowActivity sa = tables();
        Order one = hold(sa, 1, 101);
        Order two = hold(sa, 2, 102);
        Order three = hold(sa, 3, 103);
        press(sa, 6, 10);
        press(sa, 1, 18024); // "Join Tables"
        // Tables 1, 2 and 3 are tapped in order, so table 1 comes first and takes the others'
        // lines.
        for (int n = 1; n <= 3; n++) {
            press(sa, 13, n); // OK follows at once, as a cashier taps it
        }
        press(sa, 1, 18020);
        waitFor(() -> stored(two.id).isClosed && stored(three.id).isClosed);
        assertEquals(3, lines(one.id));
        // All three lines end up on table 1: 4.50 + 3.50 + 8.00 = 16.00 plus taxes 0.68 + 0.53 +
        // 1.20 = 2.41.
        assertEquals(16.00 + 0.68 + 0.53 + 1.20, stored(one.id).orderTotal, 0.001);
    }

    @Test
    public void recallCheckListsTheHeldCheckAndRecallsIt() throws Exception {
        ScreenShowActivity sa = tables();
        press(sa, 3, 102);
        Order o = ePOSApplication.getCurrentOrder();
        press(sa, 1, 2006);
        waitFor(() -> ePOSApplication.getCurrentOrder() != o && o.id != null);
        StartApp.tasksDone();
        press(sa, 6, 10);
        press(sa, 1, 2009); // "Recall Check"
        Activity list = result(sa, RecallActivity.class);
        ArrayList<View> cell = new ArrayList<>();
        // The list cell shows the check as "#" plus its id.
        list.getWindow().getDecorView().findViewsWithText(cell, "#" + o.id, View.FIND_VIEWS_WITH_TEXT);
        ((View) cell.get(0).getParent()).performClick(); // a check without a tab name: its cell
        answer(sa, list);
        waitFor(() -> o.id.equals(ePOSApplication.getCurrentOrder().id));
        assertEquals("Tea", ePOSApplication.getCurrentOrder().orderitems.get(0).name);
    }

    /** The order screen with the table function screen of the sample menu (1000). */
    static ScreenShowActivity tables() throws Exception {
        // Starts from SaleTest's order screen; fast food mode lets a held check give way to a new
        // one.
        ScreenShowActivity sa = SaleTest.orderScreen();
        ePOSApplication.IS_FAST_FOOD = true;
        ePOSApplication.TABLE_SCREEN_ID = 1000; // setting TABLESCREENID
        return sa;
    }

    /** Opens table n from the Tables screen, rings up the PLU and holds the check. */
    static Order hold(ScreenShowActivity sa, int n, int plu) throws Exception {
        // The current check must be read before ringing, because holding replaces it.
        reopen(sa, n);
        Order o = ePOSApplication.getCurrentOrder();
        press(sa, 3, plu);
        press(sa, 1, 2006);
        // Returns only after the held check is saved and a fresh one is on screen.
        waitFor(() -> ePOSApplication.getCurrentOrder() != o && ePOSApplication.getCurrentOrder().isEmpty());
        StartApp.tasksDone();
        return o;
    }

    static void reopen(ScreenShowActivity sa, int n) throws Exception {
        press(sa, 6, 10); // "Tables"
        press(sa, 13, n);
        // Tables get string ids, so n is compared as text.
        waitFor(() -> ("" + n).equals(ePOSApplication.getCurrentOrder().tableID));
        StartApp.tasksDone();
    }

    static Order stored(Long id) {
        try {
            // Checked exceptions become AssertionError so these reads can run inside waitFor's
            // BooleanSupplier lambdas.
            return (Order) DAO.getInstance().getDao(Order.class).queryForId(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The stored tax rows' sum. */
    static double taxes(Long id) throws Exception {
        double sum = 0;
        // Rows whose orderid equals id are summed; with none the result is 0.
        for (Object t : DAO.getInstance().getDao(OrderTax.class).queryForEq("orderid", id)) sum += ((OrderTax) t).total;
        return sum;
    }

    static long lines(Long id) {
        try {
            // Wrapped like stored, for use inside waitFor lambdas.
            return TableManager.getInstance().getOILineCount(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int colour(View v) {
        // getCurrent picks the drawable for the view's present state; a background that is not a
        // ColorDrawable makes the cast throw.
        return ((ColorDrawable) v.getBackground().getCurrent()).getColor();
    }

    static View editText(View v) {
        // Depth-first search for the first EditText under v, or null if there is none.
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
        // Polls until the screen has started an activity for a result, then checks its class.
        StartApp.waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        assertEquals(type.getName(), next[0].intent.getComponent().getClassName());
        // Kept for answer, which returns the result against this same request.
        request = next[0].intent;
        return Robolectric.buildActivity(type, next[0].intent).setup().get();
    }

    /**
     * Holds only the latest request, so a second result call before answer replaces the first.
     */
    private static Intent request;

    /** Hands what the finished activity returns back to the screen that started it. */
    static void answer(Activity screen, Activity done) {
        // The activity must have finished, since only then are its result code and data final.
        assertTrue(done.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        StartApp.tasksDone();
    }
}
