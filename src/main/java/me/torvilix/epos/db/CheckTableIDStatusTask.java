/*
 * Checks whether a table ID already has any status entry, and if not, assigns it to the current
 * order. The background step returns true when a status exists. The UI step then either shows
 * "Table Already Opened!" or sets the order's tableID and then saves it or just refreshes the
 * order view.
 */
package me.torvilix.epos.db;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.TSManager;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.DialogUtils;
import me.torvilix.epos.ui.UIManager;

public class CheckTableIDStatusTask extends AsyncTask<Void, Integer, Boolean> {

    String tableID;
    String cmd;
    public static String CMD_SAVE = "CMD_SAVE";
    public static String CMD_CHANGE_ONLY = "CMD_CHANGE_ONLY";

    private Context context;

    public CheckTableIDStatusTask(Context context,String tableID, String cmd) {
        this.context = context;
        this.tableID = tableID;
        this.cmd = cmd;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            if (ePOSApplication.IS_SERVER) {
                List<TableStatus> tss = TSManager.getTSForTableID(tableID);
                return !tss.isEmpty();
            }
            else {
                List<TableStatus> tss = WSClient.getInstance().execClientList("TS_GET_TABLE", tableID, TableStatus.class);
                return !tss.isEmpty();
            }
        } catch (Exception e) {
            // A failed lookup returns false, so the table counts as free and gets assigned to the
            // current order.
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            DialogUtils.getMsgDialog(context, "Table Already Opened!").show();
        } else {
            final Order o = ePOSApplication.getCurrentOrder();
            o.tableID = tableID;
            // The match ignores case. Any other cmd, including CMD_CHANGE_ONLY or null, only
            // refreshes the UI without saving.
            if (CMD_SAVE.equalsIgnoreCase(cmd)) {
                new SaveOrderTask(o, ePOSApplication.employee, true).execute();
            } else {
                UIManager.updateOrder();
            }
        }
    }

}
