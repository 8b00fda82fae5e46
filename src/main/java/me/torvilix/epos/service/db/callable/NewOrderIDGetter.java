/*
 * Draws the next order id from the ORDER counter; nothing is read from the input.
 */
package me.torvilix.epos.service.db.callable;

import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;

/**
 * Hands out the next order id (the input is not used).
 */
public class NewOrderIDGetter implements IDBCallable<Object, Long> {

    @Override
    public DBServiceType getType() {
        return DBServiceType.NEW_ORDER_ID;
    }

    @Override
    public void setInput(Object input) {
    }

    @Override
    public Long call() throws Exception {
        // The counter is raised and stored before it is returned: if it stands at 1005, this
        // returns 1006 and keeps 1006.
        return SPIDUtils.getInstance().nextIDForTag(IDType.ORDER);
    }
}
