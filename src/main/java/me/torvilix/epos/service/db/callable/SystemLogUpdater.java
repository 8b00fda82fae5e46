package me.torvilix.epos.service.db.callable;

import me.torvilix.epos.data.SystemLog;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;

/**
 * Writes a system log row; a row without id gets the clock as id. Returns the id.
 */
public class SystemLogUpdater implements IDBCallable<SystemLog, Long> {

    private SystemLog log;

    @Override
    public DBServiceType getType() {
        return DBServiceType.UPDATE_SYSTEM_LOG;
    }

    @Override
    public void setInput(SystemLog input) {
        this.log = input;
    }

    @Override
    public Long call() throws Exception {
        if (log.id == null) {
            log.id = System.currentTimeMillis();
        }
        DAO.getInstance().getDao(SystemLog.class).createOrUpdate(log);
        return log.id;
    }
}
