/*
 * Saves an Order and its child lists (items, tenders, financials, taxes, tickets, void logs, pay
 * void logs) through DAO.createOrUpdate, as an IDBCallable whose setInput must run before call.
 * The order row is written first. Each child then gets its back-reference set to the order and, if
 * it has no id, one from SPIDUtils, while the void lists delete rows. After the database work it
 * clears the split lock bit; when closing it deletes table groups and exports the order, otherwise
 * it may export a held order. It then notifies socket clients and may post a database copy event.
 * Void log ids come from the static counter in OrderUpdaterServerCheck, which that class also
 * uses.
 */
package me.torvilix.epos.service.db.callable;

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

public class OrderUpdater  implements IDBCallable<Triple<Order, Employee, Boolean>, Long> {

    private Employee employee;
    private Order order;
    private Boolean close;

    @Override
    public DBServiceType getType() {
        return DBServiceType.UPDATE_ORDER_TO_DB;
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

        // A new order gets its id before the first save so the children saved below can point at
        // it.
        if(order.id == null) {
            order.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER);
        }

        // Stamps the last-change time and staff from the static ePOSApplication.employee; any
        // exception here is printed and the save continues.
        order.lastTime = new Date();
        try{
            order.lastByStaffID = ePOSApplication.employee.recordID;
            if(ePOSApplication.employee != null){
                order.lastByStaffName = ePOSApplication.employee.LastName;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The order row is written before any child so each child's order reference resolves to a
        // stored row.
        DAO.getInstance().getDao(Order.class).createOrUpdate(order);

        List<Orderitem> orderitems = order.orderitems;
        if(orderitems == null) orderitems = new ArrayList<>();
        for(int i = 0 ; i < orderitems.size(); i++){
            Orderitem orderitem = orderitems.get(i);
            orderitem.order = order;
            // Every item saved here is marked printed and no longer new, whatever its incoming
            // flags were.
            orderitem.isPrinted = true;
            orderitem.isNewItem = false;
            if(orderitem.id == null) {
                orderitem.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_ITEM);
            }
            DAO.getInstance().getDao(Orderitem.class).createOrUpdate(orderitem);
        }
        // Tenders listed as voided are deleted by id; an exception stops the remaining deletions
        // but is only printed, so the save goes on.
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
            // Unlike the tender case, a failed financial-void delete is rethrown, which ends call
            // after the order and its items are already stored.
            throw e;
        }
        List<OrderTender> orderTenders = order.orderTenders;
        if(orderTenders == null) orderTenders = new ArrayList<>();
        for(int i = 0; i < orderTenders.size(); i++) {
            OrderTender ot = orderTenders.get(i);
            ot.order = order;
            if(ot.id == null) {
                ot.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_PAY);
            }
            DAO.getInstance().getDao(OrderTender.class).createOrUpdate(ot);
        }
        List<OrderFinancial> orderFinancials = order.orderFinancials;
        if(orderFinancials == null) orderFinancials = new ArrayList<>();
        for(int i = 0; i < orderFinancials.size(); i++) {
            OrderFinancial ot = orderFinancials.get(i);
            ot.order = order;
            // Financial rows share the ORDER_PAY id tag with tenders; both branches save the row
            // the same way.
            if(ot.id == null) {
                ot.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_PAY);
                DAO.getInstance().getDao(OrderFinancial.class).createOrUpdate(ot);
            }else {
                DAO.getInstance().getDao(OrderFinancial.class).createOrUpdate(ot);
            }
        }

        List<OrderVoidLog> voids = order.voids;
        if(voids == null) voids = new ArrayList<OrderVoidLog>();
        for(int i = 0; i < voids.size(); i++) {
            OrderVoidLog v = voids.get(i);
            // A positive void-log id is used as the id of an Orderitem row to delete. This pass
            // runs before the void logs get ids below, and ids from nextVoidLogID are negative, so
            // newly created logs never delete an item.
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

        // Second pass over the same void list: each log is marked printed, gets a voidID from
        // ORDER_VOID and a negative id from the shared counter when missing, then is saved.
        for(int i = 0; i < voids.size(); i++) {
            OrderVoidLog v = voids.get(i);
            v.order = order;
            v.isPrinted = true;
            if(v.voidID == null ) {
                v.voidID = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_VOID);
            }
            if(v.id == null ) {
                v.id = OrderUpdaterServerCheck.nextVoidLogID();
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
            // Clears one status bit for every order sharing this splitID, using the mask 2 to the
            // power TS_IS_LOCKED; a bit index of 2 gives mask 4, so status 7 becomes 3. Failures
            // are printed and ignored.
            String sql = "UPDATE ordermain set status = status & ~"+((int)Math.pow(2, Order.TS_IS_LOCKED))+" WHERE splitid = "+order.splitID;

            try{
                DAO.getInstance().getDao(Order.class).executeRaw(sql);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(close){
            try{
                // Removes table groups whose comma-separated tblIDs hold this table as the first,
                // a middle or the last entry; for table 5 the patterns match '5,8', '3,5,8' and
                // '3,5'. Errors are dropped silently.
                String sqlString = "DELETE FROM TableGroup WHERE (  tblIDs LIKE '"+order.tableID+",%' OR tblIDs LIKE '%,"+order.tableID+",%' OR tblIDs LIKE '%,"+order.tableID+"' ) ";
                DAO.getInstance().getDao(TableGroup.class).executeRaw(sqlString);
            }catch (Exception e){

            }
            // Closing hands the order's tenders to PreauthUpdator and exports the order before the
            // export job list is reset.
            PreauthUpdator.getInstance().handleOrderTender(order);
            WBOExportUtils.getInstance().export(order);
            if(!ePOSApplication.skipUploadToWBO) {
                // Skipped when skipUploadToWBO is set; otherwise exportJobs is emptied and a
                // single empty-string entry is added.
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
            // Socket update failures are printed and do not affect the returned id.
            WSServer.updateAllTS();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The database copy event is posted only on a server with NEED_BACK set.
        if(ePOSApplication.NEED_BACK && ePOSApplication.IS_SERVER) {
            EventBus.getDefault().post(new CopyDBEvent());
        }

        return new Long(order.id);
    }

    /**
     * Reports whether the order from setInput already holds a service-charge financial other than
     * the one with selectedID. Any exception, such as from a null list, type or id, makes it
     * return false. Example: with service-charge entries 10 and 11 and selectedID 10, it returns
     * true on reaching 11.
     */
    public boolean hasOtherSCAlready(long selectedID) {
        try {
            List<OrderFinancial> orderFinancials = this.order.orderFinancials;
            for (int i = 0; i < orderFinancials.size(); i++) {
                OrderFinancial ot = orderFinancials.get(i);
                if((ot.type.longValue() == OrderFinancial.FINANCIAL_SERVICE_CHARGE) && (ot.id.longValue() != selectedID)) {
                    return true;
                }
            }
        } catch (Exception e){}
        return false;
    }
}
