package me.torvilix.epos.service.db.callable;

import org.jgroups.util.Triple;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;

/**
 * Moves an order to another table, as the server does for its own order in CheckTSForTableIDTask:
 * table id and name become the new table and the split link is dropped. Input: order id, (unused),
 * new table id. Returns the number of rows changed.
 */
public class OrderTableNoUpdater implements IDBCallable<Triple<Long, String, String>, Long> {

    private Triple<Long, String, String> input;

    @Override
    public DBServiceType getType() {
        return DBServiceType.UPDATE_ORDER_CHANGE_TABLE_NO_TO_DB;
    }

    @Override
    public void setInput(Triple<Long, String, String> input) {
        this.input = input;
    }

    @Override
    public Long call() throws Exception {
        String table = input.getVal3();
        return (long) DAO.getInstance().getDao(Order.class).executeRaw(
                "UPDATE ordermain SET tableID = ?, tableName = ?, splitID = NULL WHERE id = ?",
                table, table, String.valueOf(input.getVal1()));
    }
}
