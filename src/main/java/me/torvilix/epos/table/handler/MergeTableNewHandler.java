package me.torvilix.epos.table.handler;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ui.UIManager;

/**
 * Merge tables from the table screen (TABLE_FUNCTION_MERGE_NEW): the first open table tapped
 * receives the items of the open tables tapped after it, merged on OK.
 */
public class MergeTableNewHandler extends BaseTableHandler {
    private TableStatus target;
    private final List<TableStatus> sources = new ArrayList<>();

    @Override
    public long getFunctionID() {
        return FunctionList.TABLE_FUNCTION_MERGE_NEW;
    }

    @Override
    public boolean allowOccupied() {
        return true;
    }

    @Override
    public boolean preCheck() {
        target = null;
        sources.clear();
        return true;
    }

    @Override
    public void handleTable(TableStatus ts, String tbl) {
        if (!occupied(ts)) {
            UIManager.alert("Please Select An Open Table");
            return;
        }
        if (lockedElsewhere(ts)) {
            UIManager.alert("Table " + tbl + " Is Opened At " + ts.termID);
            return;
        }
        if (target == null) {
            target = ts;
            UIManager.alert("Merge Into Table " + tbl);
            return;
        }
        if (ts.orderID == target.orderID) {
            return;
        }
        for (TableStatus s : sources) {
            if (s.orderID == ts.orderID) {
                return;
            }
        }
        sources.add(ts);
        UIManager.alert("Merge Table " + tbl + " Into " + target.tableID);
    }

    /**
     * A tap hands its table over only after its status lookup (CheckTSForTableIDTask, an AsyncTask
     * of at least half a second); OK waits behind the lookups still running on that serial
     * executor, or a table tapped just before OK would be left out.
     */
    @Override
    public void handleOK(String data) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }

            @Override
            protected void onPostExecute(Void none) {
                merge();
            }
        }.execute();
    }

    private void merge() {
        if (target == null || sources.isEmpty()) {
            return;
        }
        final TableStatus to = target;
        final List<TableStatus> from = new ArrayList<>(sources);
        preCheck();
        background(() -> {
            try {
                for (TableStatus s : from) {
                    transfer(s.orderID, to.orderID, new ArrayList());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, this::refreshTables);
    }
}
