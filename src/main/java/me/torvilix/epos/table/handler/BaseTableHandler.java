package me.torvilix.epos.table.handler;

import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.db.CheckTableStatusTask;
import me.torvilix.epos.db.RecallTableTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.ToChangeTableNoTicket;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.table.ITableHandler;
import me.torvilix.epos.table.TableManager;
import me.torvilix.epos.table.data.TransferItems;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.utils.SettingsUtils;

/**
 * What the table functions share: the server does the table work itself (TableManager,
 * TableGroupManager), a client sends it to the server (WSServer events). The work runs off the UI
 * thread; then done runs on the UI thread.
 */
abstract class BaseTableHandler implements ITableHandler {

    @Override
    public boolean allowOccupied() {
        return false;
    }

    @Override
    public boolean allowLocked() {
        return false;
    }

    @Override
    public boolean preCheck() {
        return true;
    }

    @Override
    public void handleOK(String data) {
    }

    /** A status read from the stored records; CheckTSForTableIDTask gives a free table a null status. */
    boolean occupied(TableStatus ts) {
        return ts.status != null && ts.orderID > 0;
    }

    /** Locked by another terminal. */
    boolean lockedElsewhere(TableStatus ts) {
        return ts.isLocked() && ts.termID != null && ts.termID != 0 && ts.termID.intValue() != ePOSApplication.termID;
    }

    Order current() {
        return ePOSApplication.getCurrentOrder();
    }

    void background(final Runnable work, final Runnable done) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } catch (Exception e) {
                    UIManager.alertUI("Server Error, Please Retry!", 3000);
                    return;
                }
                if (done != null) {
                    UIManager.runUI(done);
                }
            }
        }).start();
    }

    void changeTableNo(long orderID, String oldTbl, String newTbl) throws Exception {
        TableStatus ts = new TableStatus();
        ts.orderID = orderID;
        if (ePOSApplication.IS_SERVER) {
            ts.tableID = newTbl;
            TableManager.getInstance().updateOrder(ts);
            if (SettingsUtils.getValue("PRINTCHANGETABLE", false)) {
                HardwareManager.getHM(ePOSApplication.context).addJob(ToChangeTableNoTicket.getToPrint(orderID, oldTbl, newTbl));
            }
        } else {
            ts.tableID = oldTbl + ";" + newTbl;
            WSClient.getInstance().execClient("TBL_CHANGE_NO", ts, String.class);
        }
    }

    void transfer(long fromOrderID, long toOrderID, List items) throws Exception {
        TransferItems ti = new TransferItems(fromOrderID, toOrderID, items);
        if (ePOSApplication.IS_SERVER) {
            TableManager.getInstance().transferItems(ti);
        } else {
            WSClient.getInstance().execClient("TBL_TRANSFER_ITEM", ti, String.class);
        }
    }

    /** Back to the screen the function started from, with the current order read again. */
    void recallCurrent() {
        Order o = current();
        TableManager.getInstance().cancelTableFuntion();
        if (o != null && o.id != null) {
            new RecallTableTask(o.id, TableManager.getInstance().getLastScreenID(), null).execute();
        }
    }

    void refreshTables() {
        new CheckTableStatusTask(null).execute();
    }
}
