/*
 * Finds the newest open order that a staff member started with no table and that is not a bar tab.
 * It then fills in the order's items, taxes, tickets, void logs, tenders and financial rows, each
 * read from its own table by orderid.
 */
package me.torvilix.epos.service.db.callable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.HashMap;
import java.util.Map;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderPayVoidLog;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.Orderticket;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;

/**
 * The order an employee left open without a table (held at logout), newest first, with its rows
 * loaded as OrderManager.getLocalOrder loads them. Null when there is none.
 */
public class HoldOrderGetter implements IDBCallable<Long, Order> {

    private Long staffID;

    @Override
    public DBServiceType getType() {
        return DBServiceType.GET_HOLD_ORDER;
    }

    @Override
    public void setInput(Long input) {
        this.staffID = input;
    }

    @Override
    public Order call() throws Exception {
        Dao<Order, Long> dao = DAO.getInstance().getDao(Order.class);
        QueryBuilder<Order, Long> qb = dao.queryBuilder();
        // All four conditions must hold, so orders of the bar tab type are left out even when they
        // have no table.
        qb.where().eq("isClosed", false).and().eq("startByStaffID", staffID)
                .and().isNull("tableID").and().ne("orderType", (long) Order.BAR_TAB_TYPE);
        // Sorting by descending id and taking the first row picks the highest id, so of several
        // held orders only the latest is returned.
        qb.orderBy("id", false);
        Order o = qb.queryForFirst();
        if (o == null)
            return null;
        o.orderitems = DAO.getInstance().getDao(Orderitem.class).queryForEq("orderid", o.id);
        o.ordertaxs = DAO.getInstance().getDao(OrderTax.class).queryForEq("orderid", o.id);
        o.ordertickets = DAO.getInstance().getDao(Orderticket.class).queryForEq("orderid", o.id);
        o.voids = DAO.getInstance().getDao(OrderVoidLog.class).queryForEq("orderid", o.id);
        o.payVoids = DAO.getInstance().getDao(OrderPayVoidLog.class).queryForEq("orderid", o.id);
        // One map serves both payment queries: first with isTender true for tenders, then set to
        // false for financial rows, so the tender query must run first.
        Map<String, Object> payMap = new HashMap<String, Object>();
        payMap.put("orderid", o.id);
        payMap.put("isTender", Boolean.TRUE);
        o.orderTenders = DAO.getInstance().getDao(OrderTender.class).queryForFieldValues(payMap);
        payMap.put("isTender", Boolean.FALSE);
        o.orderFinancials = DAO.getInstance().getDao(OrderFinancial.class).queryForFieldValues(payMap);
        // A stored null status is returned as 0.
        if (o.status == null)
            o.status = 0L;
        return o;
    }
}
