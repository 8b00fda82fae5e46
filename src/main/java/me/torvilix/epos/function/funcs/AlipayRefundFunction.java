/*
 * Calls postSale on CreditCardService4AliPayPlus for the current order, but only when its total is
 * negative, that is, for a refund. First it makes sure the order has an id. A server terminal
 * takes a new id from the local DBService, and any other terminal asks WSClient. The id lookup
 * runs on a background thread, and the service call runs afterwards on the UI thread in
 * onPostExecute.
 */
package me.torvilix.epos.function.funcs;

import android.os.AsyncTask;
import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.alipay.CreditCardService4AliPayPlus;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.UIManager;

public class AlipayRefundFunction extends AbstractBaseFunction {

    Media alipayMedia = null;

    @Override
    public void register(FunctionManager fm) {
        // Registers under FunctionList.ALIPAY_FUNC1 and looks up media record 9 once, at
        // registration time.
        fm.registerFunction(new Integer(FunctionList.ALIPAY_FUNC1), this);
        alipayMedia = DataSource.getMedia(9L);
    }

    @Override
    public void execute(Button bInfo, View v) {

        try {
            // A total of zero or more is rejected with a five-second alert; an exception from
            // getTotal is swallowed.
            if (ePOSApplication.getCurrentOrder().getTotal() >= 0) {
                UIManager.alertUI("Only for refund order!", 5000);
            } else {
                postRefund();
            }
        } catch (Exception e) {
        }
    }

    private void postRefund() {
        AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... param) {
                Order o = ePOSApplication.getCurrentOrder();
                // An order that already has an id skips both lookups. If a lookup throws, the
                // trace is printed, id stays null and postSale still runs.
                if (o.id == null) {
                    if (ePOSApplication.IS_SERVER) {
                        try {
                            o.id = (Long) DBService.getInstance().execute(
                                    DBServiceType.NEW_ORDER_ID, null);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    } else {
                        try {
                            o.id = WSClient.getInstance().execClient(
                                    "ORDER_ONLY_UPDATE", o, Long.class);
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CreditCardService4AliPayPlus.getInstance().postSale(1D,
                        ePOSApplication.currentActivity);
            }
        };

        saveTask.execute();
    }

}
