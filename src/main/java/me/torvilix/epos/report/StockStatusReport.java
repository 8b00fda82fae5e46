package me.torvilix.epos.report;

import com.j256.ormlite.dao.GenericRawResults;

import java.util.Date;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.StockItem;
import me.torvilix.epos.data.StockQty;
import me.torvilix.epos.data.StockStatusHolder;
import me.torvilix.epos.data.StockTake;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;

/**
 * The day's stock status, made by EODSalesTask before it empties the order tables: the quantity
 * of each item sold in the day, read from the sales rows and printed (PrintStockStatusHandler).
 * closeDailyStock keeps the same quantities as the day's closing stock take.
 */
public class StockStatusReport {
	private final StockStatusHolder status = new StockStatusHolder();

	public void genReport() throws Exception {
		status.items.clear();
		GenericRawResults<String[]> rows = DAO.getInstance().getDao(Orderitem.class).queryRaw(
				"SELECT itemID, name, SUM(qty) FROM orderitem WHERE itemType = ? GROUP BY itemID, name", "PLU");
		for (String[] row : rows) {
			StockQty q = new StockQty(Long.parseLong(row[0]), Double.parseDouble(row[2]));
			q.itemName = row[1];
			status.items.add(q);
		}
		rows.close();
		HardwareManager.getHM(ePOSApplication.context).addJob(status);
	}

	/** Saves the reported quantities as the day's closing stock take ("CLOSE") and returns it. */
	public StockTake closeDailyStock() throws Exception {
		StockTake take = new StockTake();
		take.id = new Date().getTime();
		take.typename = "CLOSE";
		take.recordTime = new Date();
		DAO.getInstance().getDao(StockTake.class).create(take);
		for (StockQty q : status.items) {
			StockItem item = new StockItem();
			item.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_ITEM);
			item.stockTake = take;
			item.itemID = q.itemID;
			item.itemName = q.itemName;
			item.itemQty = q.itemQty;
			DAO.getInstance().getDao(StockItem.class).create(item);
			take.stockItems.add(item);
		}
		return take;
	}
}
