/*
 * Dissolves the table group that holds the tapped table. The tap is checked against the groups
 * TableGroupManager has loaded, and a table in none only gets an alert. Otherwise background runs
 * the reset, through resetTG on the server or as a socket request on a client, with refreshTables
 * passed alongside.
 */
package me.torvilix.epos.table.handler;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.StringInfo;
import me.torvilix.epos.tablegroup.TableGroupManager;
import me.torvilix.epos.ui.UIManager;

/**
 * Reset a master table (TABLE_MASTER_TABLE_RESET): the group of the table tapped is dissolved.
 */
public class MasterTableResetHandler extends BaseTableHandler {

    @Override
    public long getFunctionID() {
        return FunctionList.TABLE_MASTER_TABLE_RESET;
    }

    @Override
    public boolean allowOccupied() {
        return true;
    }

    @Override
    public void handleTable(TableStatus ts, String tbl) {
        if (TableGroupManager.getInstance().getTG(tbl) == null) {
            UIManager.alert("Table " + tbl + " Is In No Group");
            return;
        }
        background(() -> {
            if (ePOSApplication.IS_SERVER) {
                TableGroupManager.getInstance().resetTG(tbl);
            } else {
                WSClient.getInstance().execClient("TBL_RESET_TBLGROUP", new StringInfo(tbl), String.class);
            }
        }, this::refreshTables);
    }
}
