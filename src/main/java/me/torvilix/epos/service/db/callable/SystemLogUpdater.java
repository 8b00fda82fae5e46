package me.torvilix.epos.service.db.callable;

import me.torvilix.epos.data.SystemLog;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;

/**
 * Writes a system log row; a row without id gets the clock as id, kept unique within this process. Returns the id.
 */
public class SystemLogUpdater implements IDBCallable<SystemLog, Long> {

    private static long lastId;

    private SystemLog log;

    private static synchronized long nextId() {
        lastId = Math.max(System.currentTimeMillis(), lastId + 1);
        return lastId;
    }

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
            log.id = nextId();
        }
        DAO.getInstance().getDao(SystemLog.class).createOrUpdate(log);
        return log.id;
    }
}
