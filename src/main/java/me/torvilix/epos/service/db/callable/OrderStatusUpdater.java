package me.torvilix.epos.service.db.callable;

import org.jgroups.util.Triple;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;

/**
 * Sets the status bits of an order and the terminal using it. Input: order id, status, terminal
 * id. Returns the number of rows changed.
 */
public class OrderStatusUpdater implements IDBCallable<Triple<Long, Long, Long>, Long> {

    private Triple<Long, Long, Long> input;

    @Override
    public DBServiceType getType() {
        return DBServiceType.UPDATE_ORDER_STATUS_TO_DB;
    }

    @Override
    public void setInput(Triple<Long, Long, Long> input) {
        this.input = input;
    }

    @Override
    public Long call() throws Exception {
        return (long) DAO.getInstance().getDao(Order.class).executeRaw(
                "UPDATE ordermain SET status = ?, usingTermID = ? WHERE id = ?",
                String.valueOf(input.getVal2()), String.valueOf(input.getVal3()), String.valueOf(input.getVal1()));
    }
}
