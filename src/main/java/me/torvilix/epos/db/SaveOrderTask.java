/*
 * Saves an order in the background and then runs the screen flow that follows. The constructor
 * decides whether the order closes. doInBackground then has the configured fiscal service sign a
 * closing order, and stores it in one of two ways: through the local DBService with retries when
 * this terminal is the server, or by sending it to the server over WSClient. Both save paths fill
 * in missing staff, ID, call number and tab details, and may queue a work-order print or keep a
 * copy to print later. On the UI thread, onPostExecute either prints the deferred copy and moves
 * on to the next order, a split recall or a logout, or alerts on failure.
 */
package me.torvilix.epos.db;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.ObjectUtils;
import me.torvilix.epos.OrderManager;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.Utils;
import me.torvilix.epos.connect.fiskaltrust.FiskalTrustManager;
import me.torvilix.epos.connect.fiskaly.FISManager;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.event.OrderCloseEvent;
import me.torvilix.epos.fiscal.ItalyFiscalPrint;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.hardware.printing.ToTicket;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.UpdateOrderInfo;
import me.torvilix.epos.ui.DialogUtils;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.PaymentFinishOrderUIUpdateEvent;
import me.torvilix.epos.utils.BitUtils;
import me.torvilix.epos.utils.FileUtils;
import me.torvilix.epos.utils.LogUtils;
import me.torvilix.epos.utils.SettingsUtils;

import org.greenrobot.eventbus.EventBus;
import org.jgroups.util.Triple;

public class SaveOrderTask extends AsyncTask<Void, Integer, Boolean> {

    private static int cnt = 0;
    /**
     * Read once when the class loads; when true, no progress spinner is shown or hidden around the
     * save.
     */
    private static final boolean DISABLE_SPINNING = SettingsUtils.getValue("NOSPIN", false);
    Order order;
    /**
     * Deep copy taken during a local save when printNow is false; onPostExecute prints this copy
     * instead of the live order, so the print shows the order as it was at that point of the save.
     */
    Order toPrintOrder = null;
    Employee employee;

    private boolean close;
    /**
     * Number of attempts saveLocal makes; retry counts the failed ones and is reset at the start
     * of each call.
     */
    private int MAX_RETRY = 3;
    private int retry = 0;
    private String fis_result = "";
    private boolean printNow = false;
    /**
     * When a save fails, selects the "Please Select Table" alert instead of the generic error.
     */
    boolean noTable = false;
    private String TAG = "HKHK";
    /**
     * Marks an order from a failed card payment; both save paths then name it as a CHK tab and
     * make it a bar tab.
     */
    private boolean isFailedCard = false;
    /**
     * Formats the timestamp appended to the backup file name in handleBadTable.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    public SaveOrderTask(Order order, Employee employee, boolean close) {
        this.order = order;
        this.close = close;
        this.employee = employee;
        this.isFailedCard = false;
        Log.e(TAG, "save order task " + this.close);
        // The close argument is only logged. The flag becomes true only when auto-close is on,
        // tenders exist and the balance is zero, and such an order is closed right here on the
        // calling thread, before the task runs.
        this.close = needAutoClose(this.order);
        if (this.close) {
            this.order.closeOrder(this.employee);
        }
    }

    /**
     * Same as the three-argument constructor, but also records whether the order came from a
     * failed card payment.
     */
    public SaveOrderTask(Order order, Employee employee, boolean close, boolean isFailedCard) {
        this.order = order;
        this.toPrintOrder = null;
        this.close = close;
        this.employee = employee;
        this.isFailedCard = isFailedCard;
        this.fis_result = "";
        this.close = needAutoClose(order);
        if (this.close) {
            this.order.closeOrder(this.employee);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // A new order with no items has nothing to save; returning true lets onPostExecute carry
        // on as after a success.
        if (order.id == null) {
            if(order.isEmpty()) {
                return true;
            }
        }
        // Only closing orders are signed, and signing runs before either save path.
        if (close) {
            if (ePOSApplication.isFiskaly) {
                fis_result = FISManager.INSTANCE.tx(order);
            }

            if (ePOSApplication.isFiskalTrust) {
                FiskalTrustManager.getInstance().sign(order, FiskalTrustManager.MODE_SALE);
            }
        }

        // The server terminal writes to its own database; any other terminal sends the order to
        // the server.
        if (ePOSApplication.IS_SERVER) {
            return saveLocal();
        } else {
            return saveNet();
        }
    }

    private void consolidateItem(Order o) {

        List<Orderitem> items = o.orderitems;
        List<Orderitem> itemToRemove = new ArrayList<Orderitem>();
        HashMap<Long, Orderitem> compare = new HashMap<>();
        for (int k = 0; k < items.size(); k++) {
            Orderitem l = items.get(k);
            if (this.isCombinable(l)) {
                if (compare.containsKey(l.itemID)) {
                    itemToRemove.add(l);
                    compare.get(l.itemID).qty += l.qty;
                } else {
                    compare.put(l.itemID, l);
                }
            }
        }

        o.orderitems.removeAll(itemToRemove);
    }

    /**
     * True only when the AUTO_CLOSE setting is on, at least one tender is recorded and
     * isZeroBalance reports nothing left to pay.
     */
    private boolean needAutoClose(Order o) {
        return (ePOSApplication.AUTO_CLOSE && !o.orderTenders.isEmpty() && o.isZeroBalance());
    }

    private boolean isCombinable(Orderitem l) {
        return (l.modifierLevel <= 0 && l.getSubitem().size() <= 0 && l.id == null);
    }

    /**
     * Sends the order to the server in two steps: ORDER_ONLY_UPDATE obtains an ID for a new order,
     * then ORDER_UPDATE carries the order, employee and close flag. Returns false when the final
     * reply is null or any step throws.
     */
    private Boolean saveNet() {

        try {
            // With the check enabled, a close request for an order the server already reports as
            // closed (reply 1) counts as success and is not sent again. A null reply fails when
            // unboxed, and the catch below turns that into false.
            if (ePOSApplication.CHECK_ORDER_CLOSE_BEFORE_UPDATE && this.close &&
                    this.order.id != null && WSClient.getInstance().execClient("ORDER_CHECK_CLOSED", order.id, Long.class) == 1) {
                return true;
            }

            // Staff IDs of 1 or below count as unset, so the first saver becomes the starter. A
            // null employee throws here, and that exception is ignored so the save goes on.
            if (order.startByStaffID <= 1) {
                try {
                    order.startByStaffID = employee.recordID;
                    order.startByStaffName = employee.FirstName;
                } catch (Exception e) {
                }
            }
            // status is a boxed bit field; null becomes 0 before any bit is changed.
            if (order.status == null) {
                order.status = 0L;
            }

            order.status = BitUtils.setBit(order.status, Order.TS_IS_LOCKED, false);
            order.lastTime = order.startTime;
            order.setStatusBit(Order.TS_IS_LOCKED, false);

            LogUtils.e(TAG, "must before have id " + order.id);

            // The CHK tab name below is built from the ID, so a new order first gets one from the
            // server.
            if (order.id == null) {
                order.id = WSClient.getInstance().execClient("ORDER_ONLY_UPDATE", order, Long.class);
            }

            LogUtils.e(TAG, "must have id " + order.id);

            // An existing call number is kept. A new one is the terminal ID followed by the next
            // CALLNO sequence value, right-adjusted to width 3 with "0" fill.
            if (ePOSApplication.PRINT_CALL_NO) {
                if (order.callNo == null || order.callNo.length() == 0) {
                    long order_id = SPIDUtils.getInstance().nextIDForTag(IDType.CALLNO);
                    order.callNo = ePOSApplication.termID + StringUtil.rightAdjust("" + order_id, 3, "0");
                }
            }

            // The tab name is "CHK:" plus the order ID right-adjusted to width 4, so the
            // failed-card order shows as an open bar tab.
            if (isFailedCard) {
                order.tabName = "CHK:" + StringUtil.rightAdjust(order.id + "", 4);
                order.orderType = new Long(Order.BAR_TAB_TYPE);
            }

            if (close) {
                if (ePOSApplication.WWL_MODE) {
                    ePOSApplication.lastOrder = order;
                }
                order.isClosed = Boolean.TRUE;
                // When printing now, WWL mode queues a ticket and other modes queue a work order;
                // nothing is queued here while FiskalTrust is active.
                if (printNow && !ePOSApplication.isFiskalTrust) {
                    if (ePOSApplication.WWL_MODE) {
                        HardwareManager.getHM(ePOSApplication.context).addJob(ToTicket.getToPrint(order));
                    } else {
                        HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_WORK_ORDER));
                    }
                }
                // Without an employee, the closing staff fields keep their earlier values.
                if (employee != null) {
                    order.closeByStaffID = employee.recordID;
                    order.closeByStaffName = employee.FirstName + " " + employee.LastName;
                }
            } else {
                if (printNow) {
                    HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_WORK_ORDER));
                }
                // A non-table order without a tab name becomes a bar tab named after the employee;
                // a null employee throws here and the save returns false.
                if (order.orderType.longValue() != Order.TABLE_TYPE) {
                    if (order.tabName == null || order.tabName.length() == 0) {
                        order.tabName = employee.FirstName + " " + employee.LastName;
                        order.orderType = new Long(Order.BAR_TAB_TYPE);
                    }
                }
            }


            order.updateDiscAmt();
            // lastSplitID is shared static state that onPostExecute reads to recall the next
            // split. It is cleared for any other order so that an earlier split is not recalled
            // after this one.
            if (order.splitID != null && order.isNotTableOrTab()) {
                ePOSApplication.lastSplitID = order.splitID;
            } else {
                ePOSApplication.lastSplitID = null;
            }

            UpdateOrderInfo info = new UpdateOrderInfo();
            info.order = order;
            info.employee = employee;
            info.close = close;

            // A null reply means the server did not confirm the update; the save fails and
            // onPostExecute shows the error alert.
            Long resp = WSClient.getInstance().execClient("ORDER_UPDATE", info, Long.class);
            if (resp == null) {
                return Boolean.FALSE;
            }

            // The Italian fiscal export runs only after the server has accepted the closed order.
            if (close && ePOSApplication.isItaly) {
                ItalyFiscalPrint.exportFile(order);
            }

            return Boolean.TRUE;
        } catch (Exception e) {
            Log.e(TAG, "saveorder task error" + e.toString());
            return Boolean.FALSE;
        }
    }

    /**
     * Makes up to MAX_RETRY attempts and rebuilds the DAO after each failure. Every attempt reruns
     * the whole body, but a print job is queued at most once across attempts.
     */
    private Boolean saveLocal() {
        retry = 0;
        boolean jobQueued = false;
        while (retry < MAX_RETRY) {
            {
                try {

                    if (order.startByStaffID <= 1) {
                        try {
                            order.startByStaffID = employee.recordID;
                            order.startByStaffName = employee.FirstName;
                        } catch (Exception e) {
                        }
                    }
                    order.lastTime = order.startTime; //initial is just like start
                    order.setStatusBit(Order.TS_IS_LOCKED, false);

                    if (order.id == null) {
                        try {
                            // If no ID can be obtained, this attempt fails and is retried.
                            order.id = (Long) DBService.getInstance().execute(DBServiceType.NEW_ORDER_ID, null);
                        } catch (Exception e) {
                            throw e;
                        }
                    }

                    Log.e(TAG, "order id is " + order.id);
                    if (ePOSApplication.PRINT_CALL_NO) {
                        if (order.callNo == null || order.callNo.length() == 0) {
                            long order_id = SPIDUtils.getInstance().nextIDForTag(IDType.CALLNO);
                            order.callNo = ePOSApplication.termID + StringUtil.rightAdjust("" + order_id, 3, "0");
                        }
                    }

                    if (isFailedCard) {
                        order.tabName = "CHK:" + StringUtil.rightAdjust(order.id + "", 4);
                        order.orderType = new Long(Order.BAR_TAB_TYPE);
                    }

                    if (close) {
                        if (ePOSApplication.WWL_MODE) {
                            ePOSApplication.lastOrder = order;
                        }
                        order.isClosed = Boolean.TRUE;
                        // jobQueued stops a retried attempt from queuing the same print again when
                        // a later step of an earlier attempt failed.
                        if (printNow && !jobQueued) {
                            if (ePOSApplication.WWL_MODE) {
                                HardwareManager.getHM(ePOSApplication.context).addJob(ToTicket.getToPrint(order));
                            } else {
                                HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_WORK_ORDER));
                            }
                            jobQueued = true;
                        } else if (!printNow) {
                            if (ePOSApplication.WWL_MODE && !jobQueued) {
                                HardwareManager.getHM(ePOSApplication.context).addJob(ToTicket.getToPrint(order));
                                jobQueued = true;
                            }
                            toPrintOrder = (Order) ObjectUtils.makeDeepCopy(order);
                        }
                        if (employee != null) {
                            order.closeByStaffID = employee.recordID;
                            order.closeByStaffName = employee.FirstName + " " + employee.LastName;
                        }
                    } else {
                        if (printNow && !jobQueued) {
                            HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_WORK_ORDER));
                            jobQueued = true;
                        } else if (!printNow) {
                            // Deep copy taken before isClosed is reset and the tab defaults are
                            // applied; onPostExecute prints this copy.
                            toPrintOrder = (Order) ObjectUtils.makeDeepCopy(order);
                            this.checkOrder(toPrintOrder);
                        }

                        order.isClosed = Boolean.FALSE;
                        if (order.orderType.longValue() != Order.TABLE_TYPE) {
                            if (order.tabName == null || order.tabName.length() == 0) {
                                order.tabName = employee.FirstName + " " + employee.LastName;
                                order.orderType = new Long(Order.BAR_TAB_TYPE);
                            }
                        }
                    }

                    order.updateDiscAmt();
                    if (order.splitID != null && order.isNotTableOrTab()) {
                        ePOSApplication.lastSplitID = order.splitID;
                    } else {
                        ePOSApplication.lastSplitID = null;
                    }
                    Log.e(TAG, "saving close " + order.id + " " + close);

                    // Order, employee and close flag go to the DB service together; if this
                    // throws, the whole attempt is retried.
                    DBService.getInstance().execute(DBServiceType.UPDATE_ORDER_TO_DB, new Triple<>(order, employee, close));

                    // If the negative-quantity lines add up to a negative amount, it is written to
                    // the function log with code 2013 and the label "Refund".
                    Double refund = getRefundTotal(order);
                    if (refund < 0) {
                        DBService.getInstance().execute(DBServiceType.UPDATE_FUNCTION_LOG, new Triple<>(2013, "Refund", refund));
                    }

                    // The Italian fiscal export runs only after the local update succeeded.
                    if (close && ePOSApplication.isItaly) {
                        ItalyFiscalPrint.exportFile(order);
                    }

                    return Boolean.TRUE;
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage());
                    // Each failure rebuilds the DAO before the next attempt. With MAX_RETRY at 3,
                    // the third failure returns false.
                    DAO.getInstance().rebuild();
                    retry++;
                    if (retry >= MAX_RETRY) {
                        return Boolean.FALSE;
                    }
                }
            }
        }
        return Boolean.FALSE;
    }

    private void checkOrder(Order toPrintOrder2) {
    }

    @Override
    protected void onPreExecute() {
        // The spinner is shown only when the saved order is the one on screen; onPostExecute hides
        // it under the same test.
        if (isCurrentOrder() && !DISABLE_SPINNING)
            UIManager.showProgressNew();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (isCurrentOrder() && !DISABLE_SPINNING)
            UIManager.hideProgressNew();
        Log.e(TAG, "saveordertask " + result);
        if (result) {
            // Deferred work-order print, done on the server or when the server does not print work
            // orders for this client. The copy from saveLocal is used when present; otherwise the
            // live order is printed, and saveNet never makes a copy.
            if (!printNow && (ePOSApplication.IS_SERVER || !ePOSApplication.WO_PRINT_JOB_BY_SERVER)) {
                if (this.toPrintOrder != null) {
                    this.checkOrder(toPrintOrder);
                    HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(toPrintOrder, PrintMode.PRINT_WORK_ORDER));
                } else {
                    HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_WORK_ORDER));
                }
            }

            Log.e(TAG, "is c o : isclose" + isCurrentOrder() + ":" + close);
            // Screen changes happen only in fast-food mode and only for the order on screen.
            if (ePOSApplication.IS_FAST_FOOD && isCurrentOrder()) {

                if (close) {
                    // With FiskalTrust, the invoice is printed only now, after signing and saving.
                    // OrderCloseEvent is then posted to subscribers.
                    if (ePOSApplication.isFiskalTrust)
                        HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(order, PrintMode.PRINT_INVOICE));
                    ePOSApplication.lastOrder = order;
                    EventBus.getDefault().post(new OrderCloseEvent(order));

                    Log.e(TAG, "employee name logout " + ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.jobCode.LogoutAfterTrans);
                    // Logout follows when it is forced for every sale or when the job code's
                    // LogoutAfterTrans flag is true.
                    if (ePOSApplication.FORCE_LOGOUT_AFTER_SALE ||
                            (employee != null && employee.jobCode.LogoutAfterTrans != null && ePOSApplication.employee.jobCode.LogoutAfterTrans)) {
                        // For a split sale on a fixed terminal, the next remaining split is
                        // recalled first; logout happens only when no split remains.
                        if (ePOSApplication.lastSplitID != null && !ePOSApplication.IS_HAND_HELD) {
                            Long remain = OrderManager.getInstance().getFirstSplits(ePOSApplication.lastSplitID);
                            Log.e(TAG, "remain id is " + remain);
                            if (remain != null) {
                                new RecallSplitTask(remain, Boolean.TRUE).execute();
                            } else {
                                ePOSApplication.logout();
                            }
                        } else {
                            Log.e("W-BO", "logout1");
                            ePOSApplication.logout();
                        }
                    } else {
                        // Without logout, the next split is recalled if one remains. Otherwise a
                        // new order screen is started for the employee, with a different flag
                        // depending on whether the sale was a split.
                        if (ePOSApplication.lastSplitID != null) {
                            Long nextID = OrderManager.getInstance().getFirstSplits(ePOSApplication.lastSplitID);
                            if (nextID != null) {
                                new RecallSplitTask(nextID, Boolean.TRUE).execute();

                            } else {
                                new InitOrder4ScreenTask(employee.recordID, true).execute();
                            }
                        } else {
                            new InitOrder4ScreenTask(employee.recordID, false).execute();
                        }
                    }
                } else {
                    // An order saved without closing also ends in a logout or a new order screen.
                    if (ePOSApplication.FORCE_LOGOUT_AFTER_SALE ||
                            (employee != null && employee.jobCode.LogoutAfterTrans != null && ePOSApplication.employee.jobCode.LogoutAfterTrans)) {
                        logout(null);
                    } else {
                        new InitOrder4ScreenTask(employee.recordID, true, false).execute();
                    }
                }
            }
        } else {
            // On the server, a failed save of the on-screen order leads to handleBadTable, which
            // backs up and drops the sales tables.
            if (isCurrentOrder() && ePOSApplication.IS_SERVER) {
                try {
                    handleBadTable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The payment screen update event is posted after a failure as well.
            EventBus.getDefault().post(new PaymentFinishOrderUIUpdateEvent());

            if (noTable) {
                UIManager.alert("Please Select Table !", 20000);
            } else {
                UIManager.alert("Update Error , Please Retry!", 20000);
            }
        }
    }

    // Backs up the sales database, drops every table except ID and restarts the app once the dialog is dismissed.
    private void handleBadTable() {
        try {
            Class[] classes = DatabaseHelper.classes;
            Log.e("DELDEL", "all table " + classes.length);
            FileUtils.copy(new File("/sdcard/wellpos-sales.db"), new File("/sdcard/wellpos-sales-corrupted-" + df.format(new Date()) + ".db"));
            for (int i = 0; i < classes.length; i++) {
                Class t = classes[i];
                // The ID table is kept, matched by simple class name ignoring case; an error
                // dropping one table is printed and the loop goes on.
                if (t.getSimpleName().equalsIgnoreCase("ID")) continue;
                Dao dao = DAO.getInstance().getDao(t);
                String sql = "DROP TABLE " + dao.getTableName();
                Log.e("DELDEL", " sql " + sql);
                try {
                    dao.executeRaw(sql);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            Log.e("DELDEL", "all table droped");
            Dialog dailog = DialogUtils.getMsgDialog(ePOSApplication.currentActivity, "Bad DB Format, File Backuped!");
            // The restart waits until the user dismisses the message.
            dailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Utils.restart();
                }
            });
            dailog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A new empty order counts as current. Otherwise the order matches if either its ID or its
     * splitID equals that of the current order. A null splitID never matches another null
     * splitID.
     */
    private boolean isCurrentOrder() {
        if (order.id == null)
            if (order.isEmpty()) {
                return true;
            }

        if (order != null && order.id != null) {
            // For example, an order with id 5 and splitID 9 is current when the on-screen order
            // has id 5, or any id together with splitID 9.
            if (!Objects.equals(order.id, ePOSApplication.getCurrentOrder().id) && !(order.splitID != null && Objects.equals(order.splitID, ePOSApplication.getCurrentOrder().splitID))) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sums linetotal over items with negative qty, then passes the sum through BeeScale.getValue.
     * For example, a qty -1 line with linetotal -4.50 and a qty 2 line with linetotal 10.00 give
     * -4.50. A null item list gives the scaled 0.
     */
    private double getRefundTotal(Order order) {
        double ret = 0.0;

        if (order.orderitems == null)
            return BeeScale.getValue(ret);

        for (int i = 0; i < order.orderitems.size(); i++) {
            Orderitem item = order.orderitems.get(i);
            if (item.qty < 0) {
                ret += item.linetotal;
            }
        }

        return BeeScale.getValue(ret);
    }

    public void logout(View v) {
        ePOSApplication.logout();
    }
}
