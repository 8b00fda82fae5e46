/*
 * Moves an order between two tapped tables. The first tap must pick an open table that no other
 * terminal has locked, and it is kept in from. The second tap must pick a free table. The move
 * then runs in the background and the table statuses are read again.
 */
package me.torvilix.epos.table.handler;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ui.UIManager;

/**
 * Change table number from the table screen (TABLE_FUNCTION_CHANGE_NEW): the first tap picks an
 * open table, the second a free one, and the first table's order moves there.
 */
public class ChangeTableNoNewHandler extends BaseTableHandler {
    private TableStatus from;

    @Override
    public long getFunctionID() {
        return FunctionList.TABLE_FUNCTION_CHANGE_NEW;
    }

    @Override
    public boolean allowOccupied() {
        return true;
    }

    @Override
    public boolean preCheck() {
        // Clearing from here makes each run of the function start at the first tap.
        from = null;
        return true;
    }

    @Override
    public void handleTable(TableStatus ts, String tbl) {
        if (from == null) {
            if (!occupied(ts)) {
                UIManager.alert("Please Select An Open Table");
                return;
            }
            if (lockedElsewhere(ts)) {
                UIManager.alert("Table " + tbl + " Is Opened At " + ts.termID);
                return;
            }
            from = ts;
            UIManager.alert("Move Table " + tbl + " To ?");
            return;
        }
        if (occupied(ts)) {
            UIManager.alert("Table " + tbl + " Is In Use");
            return;
        }
        // from is cleared before the work starts, so the next tap begins a new move.
        final TableStatus src = from;
        from = null;
        background(() -> {
            try {
                // The first table's stored table id is passed as the table being left.
                changeTableNo(src.orderID, src.tableID, tbl);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, this::refreshTables);
    }
}
