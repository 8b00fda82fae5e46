/*
 * Saves an Order and its child lists much like a plain order save, but first reads the stored copy
 * of the order and reconciles the incoming data against it. A closed state already in the database
 * is carried onto the incoming order. New items, tenders and financials without ids take the id of
 * a stored row of the same order that matches on key fields, and get a fresh SPIDUtils id only
 * when nothing matches, so resubmitted entries update rows instead of adding copies. Void lists
 * delete rows and the split lock bit is cleared; closing triggers table-group cleanup, preauth
 * handling and export. The class also holds the static synchronized counter that gives negative
 * void-log ids to both updaters.
 */
package me.torvilix.epos.service.db.callable;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderPayVoidLog;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.Orderticket;
import me.torvilix.epos.data.TableGroup;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.event.CopyDBEvent;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.socketio.WSServer;

import org.greenrobot.eventbus.EventBus;
import org.jgroups.util.Triple;

public class OrderUpdaterServerCheck implements IDBCallable<Triple<Order, Employee, Boolean>, Long> {

    private Employee employee;
    private Order order;
    private Boolean close;
    private Order savedOrder;
    private DateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:SSS");
    /**
     * Last id handed out by nextVoidLogID; shared by all instances in the process and read or
     * written only inside that synchronized method.
     */
    private static long lastVoidLogID = 0;

    @Override
    public DBServiceType getType() {
        return DBServiceType.UPDATE_ORDER_TO_DB_SERVER_CHECK;
    }

    @Override
    public void setInput(Triple<Order, Employee, Boolean> input) {
        order = input.getVal1();
        employee = input.getVal2();
        // close is unboxed in call, so a null third value fails there with a NullPointerException.
        close = input.getVal3();
    }


    @Override
    public Long call() throws Exception {
        Log.e("HKHK", "begin update order server check");
        if(order.id == null) {
            order.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER);
        }

        Log.e("HKHK", "try fetching "+order.id);
        // The stored row is read before the createOrUpdate below overwrites it; savedOrder is null
        // when no row with this id exists.
        savedOrder = (Order) DAO.getInstance().getDao(Order.class).queryForId(order.id);
        Log.e("HKHKHK", "call no is "+order.callNo);

        order.lastTime = new Date();
        try{
            order.lastByStaffID = ePOSApplication.employee.recordID;
            if(ePOSApplication.employee != null){
                order.lastByStaffName = ePOSApplication.employee.LastName;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // keep the close state if the stored order was already closed elsewhere
        if(savedOrder != null && savedOrder.isClosed && !order.isClosed) {
            // Only the close fields are copied; every other field of the incoming order still
            // overwrites the stored row.
            order.isClosed = true;
            order.closeByStaffID = savedOrder.closeByStaffID;
            order.closeByStaffName = savedOrder.closeByStaffName;
            order.closeByTermID = savedOrder.closeByTermID;
            order.closeTime = savedOrder.closeTime;
        }

        DAO.getInstance().getDao(Order.class).createOrUpdate(order);

        // Stored items for this order are loaded only when at least one incoming item lacks an id,
        // since only those items need a match.
        List<Orderitem> need2Delete = null;
        if(hasNewOIItem(order)) {
            need2Delete = DAO.getInstance().getDao(Orderitem.class).queryForEq("orderid", order.id);
        }

        List<Orderitem> orderitems = order.orderitems;
        if(orderitems == null) orderitems = new ArrayList<>();
        for(int i = 0 ; i < orderitems.size(); i++){
            Orderitem orderitem = orderitems.get(i);
            orderitem.order = order;
            orderitem.isPrinted = true;
            orderitem.isNewItem = false;
            if(orderitem.id == null) {
                // reuse the ID of a row already stored for the same item
                if(need2Delete != null && need2Delete.size() > 0) {
                    for(int j = 0; j < need2Delete.size(); j++) {
                        Orderitem exist = need2Delete.get(j);
                        try {
                            // A stored row matches when itemID, itemIndex and recordTime all
                            // agree. For example, stored id 42 with itemID 7, index 2 and the same
                            // recordTime gives the new item id 42, so createOrUpdate updates row
                            // 42 instead of inserting. An exception, such as from a null
                            // recordTime, skips that candidate.
                            if ((exist.itemID == orderitem.itemID) && (exist.itemIndex == orderitem.itemIndex) && (exist.recordTime.equals(orderitem.recordTime))) {
                                orderitem.id = exist.id;
                                break;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // With no match, the item gets a fresh ORDER_ITEM id.
                if(orderitem.id == null) {
                    Log.e("HKHK", "nothing found");
                    orderitem.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_ITEM);
                }
            }
            DAO.getInstance().getDao(Orderitem.class).createOrUpdate(orderitem);
        }
        // Voided tenders are deleted with errors printed and ignored, while voided financials
        // below are deleted with errors rethrown, which ends call after the order and its items
        // are stored.
        try {
            List<OrderTender> orderTenderVoids = order.orderTenderVoids;
            if(orderTenderVoids == null) orderTenderVoids = new ArrayList<>();
            for(int i = 0; i < orderTenderVoids.size(); i++) {
                OrderTender ot = orderTenderVoids.get(i);
                ot.order = order;
                DAO.getInstance().getDao(OrderTender.class).deleteById(ot.id);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            List<OrderFinancial> orderFinancialVoids = order.orderFinancialVoids;
            if(orderFinancialVoids == null) orderFinancialVoids = new ArrayList<>();
            for(int i = 0; i < orderFinancialVoids.size(); i++) {
                OrderFinancial ot = orderFinancialVoids.get(i);
                ot.order = order;
                DAO.getInstance().getDao(OrderFinancial.class).deleteById(ot.id);
            }
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }

        // Stored tenders are queried after the void deletions above, so rows just deleted can't be
        // picked as match targets.
        List<OrderTender> need2DeleteOT = null;
        if(hasNewOTItem(order)) {
            need2DeleteOT = DAO.getInstance().getDao(OrderTender.class).queryForEq("orderid", order.id);
        }

        List<OrderTender> orderTenders = order.orderTenders;
        if(orderTenders == null) orderTenders = new ArrayList<>();
        for(int i = 0; i < orderTenders.size(); i++) {
            OrderTender ot = orderTenders.get(i);
            ot.order = order;
            if(ot.id == null) {
                if(need2DeleteOT != null && need2DeleteOT.size() > 0) {
                    for(int j = 0; j < need2DeleteOT.size(); j++) {
                        OrderTender exist = need2DeleteOT.get(j);
                        try {
                            // Tenders match on payID and orderTime; the first match gives its id,
                            // otherwise a new ORDER_PAY id is drawn below.
                            if ((ot.payID == exist.payID) && (ot.orderTime.equals(exist.orderTime))) {
                                ot.id = exist.id;
                                break;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                if(ot.id == null) {
                    ot.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_PAY);
                }
            }
            DAO.getInstance().getDao(OrderTender.class).createOrUpdate(ot);
        }

        List<OrderFinancial> need2DeleteOF = null;
        if(hasNewOFItem(order)) {
            need2DeleteOF = DAO.getInstance().getDao(OrderFinancial.class).queryForEq("orderid", order.id);
        }

        List<OrderFinancial> orderFinancials = order.orderFinancials;
        if(orderFinancials == null) orderFinancials = new ArrayList<>();
        Log.e("HKHK", "ordef fianacial "+orderFinancials.size());
        for(int i = 0; i < orderFinancials.size(); i++) {
            OrderFinancial ot = orderFinancials.get(i);
            ot.order = order;
            if(ot.id == null) {
                if(need2DeleteOF != null && need2DeleteOF.size() > 0) {
                    for(int j = 0; j < need2DeleteOF.size(); j++) {
                        OrderFinancial exist = need2DeleteOF.get(j);
                        try {
                            // Financials use the same payID and orderTime match as tenders and the
                            // same ORDER_PAY id tag.
                            if ((ot.payID == exist.payID) && (ot.orderTime.equals(exist.orderTime))) {
                                ot.id = exist.id;
                                break;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                if(ot.id == null) {
                    ot.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_PAY);
                }
            }
            DAO.getInstance().getDao(OrderFinancial.class).createOrUpdate(ot);
        }

        List<OrderVoidLog> voids = order.voids;
        if(voids == null) voids = new ArrayList<OrderVoidLog>();
        for(int i = 0; i < voids.size(); i++) {
            OrderVoidLog v = voids.get(i);
            // A positive void-log id names an Orderitem row to delete. This pass runs before ids
            // are assigned below, and nextVoidLogID ids are negative, so new logs never delete
            // items. It also runs after the items were saved, so an item still in the incoming
            // list is deleted again here.
            if(v.id!=null && v.id > 0) {
                DAO.getInstance().getDao(Orderitem.class).deleteById(v.id);
            }
        }

        List<OrderTax> ordertaxs = order.ordertaxs;
        if(ordertaxs == null) ordertaxs = new ArrayList<OrderTax>();
        for(int i = 0; i < ordertaxs.size(); i++) {
            OrderTax ot = ordertaxs.get(i);
            ot.order = order;
            if(ot.id == null) {
                ot.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_TAX);
            }
            DAO.getInstance().getDao(OrderTax.class).createOrUpdate(ot);
        }

        List<Orderticket> ordertickets = order.ordertickets;
        if(ordertickets == null) ordertickets = new ArrayList<Orderticket>();
        for(int i = 0; i < ordertickets.size(); i++) {
            Orderticket ot = ordertickets.get(i);
            ot.order = order;
            if(ot.id == null) {
                ot.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_TICKET);
            }
            DAO.getInstance().getDao(Orderticket.class).createOrUpdate(ot);
        }

        // Each void log is marked printed, gets an ORDER_VOID voidID and a negative counter id
        // when missing, then is saved.
        for(int i = 0; i < voids.size(); i++) {
            OrderVoidLog v = voids.get(i);
            v.order = order;
            v.isPrinted = true;
            if(v.voidID == null ) {
                v.voidID = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_VOID);
            }
            if(v.id == null ) {
                v.id = nextVoidLogID();
            }
            DAO.getInstance().getDao(OrderVoidLog.class).createOrUpdate(v);
        }


        List<OrderPayVoidLog> payVoids = order.payVoids;
        if(payVoids == null) payVoids = new ArrayList<OrderPayVoidLog>();
        for(int i = 0; i < payVoids.size(); i++) {
            OrderPayVoidLog v = payVoids.get(i);
            v.order = order;
            if(v.voidID == null ) {
                v.voidID = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_VOID);
            }
            DAO.getInstance().getDao(OrderPayVoidLog.class).createOrUpdate(v);
            // After the pay-void log is saved, the OrderFinancial row with the same id is deleted.
            if(v.id != null) {
                DAO.getInstance().getDao(OrderFinancial.class).deleteById(v.id);
            }
        }

        if(order.splitID != null && order.splitID > 0) {
            // Clears the lock bit (2 to the power TS_IS_LOCKED) in status for every order with
            // this splitID; with a bit index of 2 the mask is 4, so status 7 becomes 3. Errors are
            // printed and ignored.
            String sql = "UPDATE ordermain set status = status & ~"+((int)Math.pow(2, Order.TS_IS_LOCKED))+" WHERE splitid = "+order.splitID;

            try{
                DAO.getInstance().getDao(Order.class).executeRaw(sql);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(close){
            try {
                // Deletes table groups whose comma-separated tblIDs hold this table first, in the
                // middle or last; for table 5 it matches '5,8', '3,5,8' and '3,5'.
                String sqlString = "DELETE FROM TableGroup WHERE (  tblIDs LIKE '" + order.tableID + ",%' OR tblIDs LIKE '%," + order.tableID + ",%' OR tblIDs LIKE '%," + order.tableID + "' ) ";
                DAO.getInstance().getDao(TableGroup.class).executeRaw(sqlString);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Closing hands the tenders to PreauthUpdator and exports the order. Unless
            // skipUploadToWBO is set, it then empties exportJobs and adds one empty-string entry.
            PreauthUpdator.getInstance().handleOrderTender(order);
            WBOExportUtils.getInstance().export(order);
            if(!ePOSApplication.skipUploadToWBO) {
                ePOSApplication.exportJobs.clear();
                ePOSApplication.exportJobs.put("");
            }
        }else{
            // A held order is exported only when EXPORT_CSV_WHEN_HOLD is set and isEmpty4CSV
            // returns false.
            if(ePOSApplication.EXPORT_CSV_WHEN_HOLD && !order.isEmpty4CSV()) {
                WBOExportUtils.getInstance().export(order);
                if(!ePOSApplication.skipUploadToWBO) {
                    ePOSApplication.exportJobs.clear();
                    ePOSApplication.exportJobs.put("");
                }
            }
        }

        try {
            // Socket update failures are printed and do not change the returned id.
            WSServer.updateAllTS();
        }catch (Exception e){
            e.printStackTrace();
        }

        // A database copy event is posted only on a server with NEED_BACK set.
        if(ePOSApplication.NEED_BACK && ePOSApplication.IS_SERVER) {
            Log.e("HKHK", "backup sales db");
            EventBus.getDefault().post(new CopyDBEvent());
        }
        Log.e("HKHK","getting id "+order.id);
        return new Long(order.id);
    }

    /**
     * Returns the negated current time in milliseconds, or one less than the last id when that
     * value is not lower, so ids are negative and strictly decreasing. Example: at time 1000 the
     * first call gives -1000, a second call in the same millisecond gives -1001, and a call at
     * time 1003 gives -1003. It is static and synchronized, so concurrent callers from either
     * updater never receive the same id.
     */
    static synchronized long nextVoidLogID() {
        long id = System.currentTimeMillis() * -1;
        if (id >= lastVoidLogID) id = lastVoidLogID - 1;
        lastVoidLogID = id;
        return id;
    }

    /**
     * Returns true as soon as one incoming item has a null id. A null list counts as empty, and an
     * exception, such as a null element, is printed and yields false.
     */
    private boolean hasNewOIItem(Order order) {
        try {
            List<Orderitem> orderitems = order.orderitems;
            if (orderitems == null) orderitems = new ArrayList<>();
            for (int i = 0; i < orderitems.size(); i++) {
                Orderitem orderitem = orderitems.get(i);
                if (orderitem.id == null) return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Same test for tenders, but exceptions are swallowed without printing and yield false.
     */
    private boolean hasNewOTItem(Order order) {
        try {
            List<OrderTender> orderTenders = order.orderTenders;
            if(orderTenders == null) orderTenders = new ArrayList<>();
            for(int i = 0; i < orderTenders.size(); i++) {
                OrderTender ot = orderTenders.get(i);
                if(ot.id == null){
                    return true;
                }
            }
        }catch (Exception e){
        }
        return false;
    }

    /**
     * Same test for financials; exceptions are printed and yield false.
     */
    private boolean hasNewOFItem(Order order) {
        try {
            List<OrderFinancial> orderFinancials = order.orderFinancials;
            if (orderFinancials == null) orderFinancials = new ArrayList<>();
            for (int i = 0; i < orderFinancials.size(); i++) {
                OrderFinancial orderFinancial = orderFinancials.get(i);
                if(orderFinancial.id == null){
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
