/*
 * Applies one StockQty change to the database as an IDBCallable. setInput stores the row, then
 * call deletes it when its itemQty equals StockManager.STOCK_TRACK_NO_MORE and inserts or updates
 * it otherwise. call returns the current time in milliseconds on success and -1 on any failure,
 * including a call made before setInput.
 */
package me.torvilix.epos.service.db.callable;

import android.util.Log;

import com.j256.ormlite.dao.Dao;

import me.torvilix.epos.data.StockQty;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.service.db.IDBCallable;
import me.torvilix.epos.stock.StockManager;

public class StockQtyUpdater implements IDBCallable<StockQty, Long>{
    StockQty sq = null;

    @Override
    public DBServiceType getType() {
        return DBServiceType.UPDATE_STOCK_QTY;
    }

    @Override
    public void setInput(StockQty input) {
        this.sq = input;
    }

    @Override
    public Long call() throws Exception {
        try {
            if(sq.itemQty==StockManager.STOCK_TRACK_NO_MORE) {
                Dao<StockQty, ?> dao = DAO.getInstance().getDao(StockQty.class);
                dao.delete(sq);
            }else {
                Log.e("WEI", "DB UPDATING "+sq.itemQty+" "+sq.itemName);
                DAO.getInstance().getDao(StockQty.class).createOrUpdate(sq);

            }
            return System.currentTimeMillis();
        }catch(Exception e) {
            Log.e("WEI", "DB stock qty update failed", e);
            return -1L;
        }
    }
}
