/*
 * Sets the TS_STATUS_SET1 bit on an order in the background and stores it, then asks the table
 * screen to refresh. The order is stored locally when this terminal is the server; otherwise it is
 * sent to the server, and the ID in the reply is taken back. The refresh runs whatever the result
 * and is skipped silently when the current activity is not the table screen.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.socketio.NetCheck;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

public class SetTableStatusFirstTask extends AsyncTask<Void, Integer, Boolean> {

    public Order order;
    TableStatus ts = null;

    public SetTableStatusFirstTask(Order o) {
        order = o;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The bit is set before either path so that it is stored with the order.
        order.setStatusBit(Order.TS_STATUS_SET1, true);
        if (NetCheck.isServer()) {
            return setFromLocal();
        } else {
            return setFromNet();
        }
    }

    public Boolean setFromNet() {
        try {
            // No reply (server unreachable) returns false.
            // Otherwise the reply replaces order.id even when the order already had one.
            Long id = WSClient.getInstance().execClient("ORDER_ONLY_UPDATE", order, Long.class);
            if (id == null) {
                return Boolean.FALSE;
            }
            order.id = id;
        } catch (Exception e) {
            return Boolean.FALSE;
        }

        try {
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    public Boolean setFromLocal() {
        try {
            // Saves through the UPDATE_ORDER_ONLY_TO_DB service; any exception gives false.
            DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_ONLY_TO_DB, order);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The cast throws when another activity is in front, and that exception is ignored.
        try {
            ((ScreenShowActivity) ePOSApplication.currentActivity).updateTableStatus();
        } catch (Exception e) {

        }
    }


}
