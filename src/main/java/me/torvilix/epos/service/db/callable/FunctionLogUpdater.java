package me.torvilix.epos.service.db.callable;

import org.jgroups.util.Triple;

import java.util.Date;

import me.torvilix.epos.data.FunctionLog;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;

/**
 * Logs the use of a function (no sale, refund, reprint ...). Input: function id, name, amount.
 * The id is the clock, as for the Z row in EODSalesTask. Returns the id.
 */
public class FunctionLogUpdater implements IDBCallable<Triple<Integer, String, Double>, Long> {

    private Triple<Integer, String, Double> input;

    @Override
    public DBServiceType getType() {
        return DBServiceType.UPDATE_FUNCTION_LOG;
    }

    @Override
    public void setInput(Triple<Integer, String, Double> input) {
        this.input = input;
    }

    @Override
    public Long call() throws Exception {
        FunctionLog log = new FunctionLog();
        log.id = System.currentTimeMillis();
        log.functionID = input.getVal1().longValue();
        log.name = input.getVal2();
        log.total = input.getVal3();
        log.recordTime = new Date();
        log.termID = ePOSApplication.termID;
        DAO.getInstance().getDao(FunctionLog.class).create(log);
        return log.id;
    }
}
