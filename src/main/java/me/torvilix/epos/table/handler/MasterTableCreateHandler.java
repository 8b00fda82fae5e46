/*
 * Collects table ids tap by tap and, on OK, joins them into one table group. preCheck empties the
 * picked list when the function starts. handleTable toggles a table in or out of that list,
 * refusing one already in a group, and handleOK drains the list. The ids, joined with commas, go
 * to background, which creates the group in TableGroupManager on the server or asks for it over
 * the socket client otherwise, with refreshTables passed alongside.
 */
package me.torvilix.epos.table.handler;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.TableGroup;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.StringInfo;
import me.torvilix.epos.tablegroup.TableGroupManager;
import me.torvilix.epos.ui.UIManager;

/**
 * Create a master table (TABLE_MASTER_TABLE_CREATE): the tables tapped are joined into one table
 * group on OK.
 */
public class MasterTableCreateHandler extends BaseTableHandler {
    /**
     * Table ids in tap order; they stay across taps until preCheck or an OK with enough tables
     * empties the list.
     */
    private final List<String> tables = new ArrayList<>();

    @Override
    public long getFunctionID() {
        return FunctionList.TABLE_MASTER_TABLE_CREATE;
    }

    @Override
    public boolean allowOccupied() {
        return true;
    }

    @Override
    public boolean preCheck() {
        tables.clear();
        return true;
    }

    @Override
    public void handleTable(TableStatus ts, String tbl) {
        if (TableGroupManager.getInstance().getTG(tbl) != null) {
            UIManager.alert("Table " + tbl + " Is In A Group");
            return;
        }
        if (tables.contains(tbl)) {
            tables.remove(tbl);
        } else {
            tables.add(tbl);
        }
        UIManager.alert("Tables: " + String.join(",", tables));
    }

    @Override
    public void handleOK(String data) {
        // Fewer than two tables make no group; the picks are kept so more can be added.
        if (tables.size() < 2) {
            return;
        }
        // Tables "3" and "5" give "3,5", which createTG uses both as the group's name and as its
        // table list.
        final String ids = String.join(",", tables);
        tables.clear();
        background(() -> {
            if (ePOSApplication.IS_SERVER) {
                TableGroupManager.getInstance().createTG(ids);
            } else {
                WSClient.getInstance().execClient("TBL_GET_TBLGROUP_CREATE", new StringInfo(ids), TableGroup.class);
            }
        }, this::refreshTables);
    }
}
