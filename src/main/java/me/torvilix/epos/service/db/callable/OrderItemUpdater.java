/*
 * Saves one item row, gives it an id from the ORDER_ITEM counter if it has none, and returns that
 * id.
 */
package me.torvilix.epos.service.db.callable;

import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;

/**
 * Writes one item row (a new item gets its id here) and returns the id.
 */
public class OrderItemUpdater implements IDBCallable<Orderitem, Long> {

    private Orderitem orderitem;

    @Override
    public DBServiceType getType() {
        return DBServiceType.UPDATE_ORDERITEM_TO_DB;
    }

    @Override
    public void setInput(Orderitem input) {
        this.orderitem = input;
    }

    @Override
    public Long call() throws Exception {
        // Only an item with no id draws one, so saving the same item again updates its row instead
        // of adding another.
        if (orderitem.id == null) {
            orderitem.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_ITEM);
        }
        DAO.getInstance().getDao(Orderitem.class).createOrUpdate(orderitem);
        return orderitem.id;
    }
}
