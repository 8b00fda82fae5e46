package me.torvilix.epos.service.db.callable;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;

/**
 * Writes the order row alone, without its items and payments, and returns its id (a new order
 * gets one here).
 */
public class OrderOnlyUpdater implements IDBCallable<Order, Long> {

    private Order order;

    @Override
    public DBServiceType getType() {
        return DBServiceType.UPDATE_ORDER_ONLY_TO_DB;
    }

    @Override
    public void setInput(Order input) {
        this.order = input;
    }

    @Override
    public Long call() throws Exception {
        if (order.id == null) {
            order.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER);
        }
        DAO.getInstance().getDao(Order.class).createOrUpdate(order);
        return order.id;
    }
}
