/*
 * Moves the current table order to a free table. It checks the tapped table and changes the order
 * in memory, then stores the move in the background and redraws the order when that succeeds.
 */
package me.torvilix.epos.table.handler;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.table.TableManager;
import me.torvilix.epos.ui.UIManager;

/**
 * Change table number (TABLE_CHANGE_NO): the current table order moves to the free table tapped.
 */
public class ChangeTableNoHandler extends BaseTableHandler {

    @Override
    public long getFunctionID() {
        return FunctionList.TABLE_CHANGE_NO;
    }

    @Override
    public boolean preCheck() {
        Order o = current();
        // A recalled table order with an id is needed before any table is tapped.
        if (o == null || o.id == null || o.tableID == null) {
            UIManager.alert("Please Recall A Table First");
            return false;
        }
        return true;
    }

    @Override
    public void handleTable(TableStatus ts, String tbl) {
        final Order o = current();
        if (occupied(ts)) {
            UIManager.alert("Table " + tbl + " Is In Use");
            return;
        }
        // The old table and the id are taken before the order changes, because changeTableNo needs
        // the table being left.
        final String oldTbl = o.tableID;
        final long orderID = o.id;
        o.tableName = o.tableID = tbl;
        o.splitID = null;
        background(() -> {
            try {
                changeTableNo(orderID, oldTbl, tbl);
            } catch (Exception e) {
                // Wrapping the error lets background catch it, show the server error and skip
                // done.
                throw new RuntimeException(e);
            }
        }, () -> {
            TableManager.getInstance().cancelTableFuntion();
            UIManager.updateOrderWithSplits();
        });
    }
}
