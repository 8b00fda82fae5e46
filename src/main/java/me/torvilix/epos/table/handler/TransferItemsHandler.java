/*
 * Moves lines of the order recalled on this terminal to another open table. preCheck requires a
 * recalled order that has an id and is not empty. handleTable refuses a free table, the current
 * order and a table opened elsewhere. It then reads the selected lines off the order list of the
 * current screen and hands them to transfer in background, with recallCurrent passed alongside.
 */
package me.torvilix.epos.table.handler;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.adapter.OrderListAdapter;

/**
 * Move items (TABLE_TRANSFER_ITEMS): the selected lines of the current table order, or all of
 * them when none is selected, move to the open table tapped.
 */
public class TransferItemsHandler extends BaseTableHandler {

    @Override
    public long getFunctionID() {
        return FunctionList.TABLE_TRANSFER_ITEMS;
    }

    @Override
    public boolean allowOccupied() {
        return true;
    }

    @Override
    public boolean preCheck() {
        Order o = current();
        if (o == null || o.id == null || o.isEmpty()) {
            UIManager.alert("Please Recall A Table First");
            return false;
        }
        return true;
    }

    @Override
    public void handleTable(TableStatus ts, String tbl) {
        final Order o = current();
        if (!occupied(ts) || ts.orderID == o.id) {
            UIManager.alert("Please Select Another Open Table");
            return;
        }
        if (lockedElsewhere(ts)) {
            UIManager.alert("Table " + tbl + " Is Opened At " + ts.termID);
            return;
        }
        final List<Orderitem> items = new ArrayList<>();
        // The handler expects the current screen to be a ScreenShowActivity; on any other screen
        // this cast throws ClassCastException.
        ScreenShowActivity sa = (ScreenShowActivity) ePOSApplication.currentActivity;
        for (Integer p : ePOSApplication.selectedPositions) {
            Object s = ((OrderListAdapter) sa.ola).getItem(p);
            // Selected rows that are not order items are skipped; if every selected row is such a
            // row, the list stays empty, as when nothing is selected.
            if (s instanceof Orderitem) {
                items.add((Orderitem) s);
            }
        }
        // The selection is cleared once it is copied into items, so it does not carry over to the
        // next action on the reloaded order.
        ePOSApplication.selectedPositions.clear();
        final long to = ts.orderID;
        background(() -> {
            try {
                transfer(o.id, to, items);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, this::recallCurrent);
    }
}
