/*
 * Moves all items of another open table into the order recalled on this terminal. preCheck demands
 * a recalled order with an id before any table is taken. handleTable then refuses a free table,
 * the current order itself, and a table opened at another terminal. Otherwise it hands the
 * transfer to background, with recallCurrent passed alongside.
 */
package me.torvilix.epos.table.handler;

import java.util.ArrayList;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ui.UIManager;

/**
 * Merge table (TABLE_MERGE_TABLE): every item of the open table tapped moves into the current
 * table order.
 */
public class MergeTableHandler extends BaseTableHandler {

    @Override
    public long getFunctionID() {
        return FunctionList.TABLE_MERGE_TABLE;
    }

    @Override
    public boolean allowOccupied() {
        return true;
    }

    @Override
    public boolean preCheck() {
        Order o = current();
        if (o == null || o.id == null) {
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
        // Copied before the background work starts, so the task uses the order id as it was at the
        // tap.
        final long from = ts.orderID;
        background(() -> {
            try {
                // An empty item list, as TransferItemsHandler passes when no line is selected,
                // moves the whole order.
                transfer(from, o.id, new ArrayList());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, this::recallCurrent);
    }
}
