package me.torvilix.epos.report;

import android.view.Gravity;

import com.j256.ormlite.dao.GenericRawResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.StockItem;
import me.torvilix.epos.data.StockTake;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.service.db.IDType;
import me.torvilix.epos.service.db.SPIDUtils;
import me.torvilix.epos.ui.activity.MultipleItem;

/**
 * The day's stock status, made by EODSalesTask before it empties the order tables: the quantity
 * of each item sold in the day, read from the sales rows and printed as a report.
 * closeDailyStock keeps the same quantities as the day's closing stock take.
 */
public class StockStatusReport {
	private final List<StockItem> items = new ArrayList<StockItem>();

	public void genReport() throws Exception {
		items.clear();
		GenericRawResults<String[]> rows = DAO.getInstance().getDao(Orderitem.class).queryRaw(
				"SELECT itemID, name, SUM(qty) FROM orderitem WHERE itemType = ? GROUP BY itemID, name", "PLU");
		List<MultipleItem> datas = new ArrayList<MultipleItem>();
		datas.add(new MultipleItem(1, 1, new TitleLabel("STOCK STATUS", Gravity.CENTER)));
		for (String[] row : rows) {
			StockItem item = new StockItem();
			item.itemID = Long.parseLong(row[0]);
			item.itemName = row[1];
			item.itemQty = Double.parseDouble(row[2]);
			items.add(item);
			datas.add(new MultipleItem(2, 1, new NameQtyTotalLabel(row[1], row[2], "")));
		}
		rows.close();
		HardwareManager.getHM(ePOSApplication.context).addJob(new ReportFormat(datas));
	}

	public void closeDailyStock() throws Exception {
		StockTake take = new StockTake();
		take.id = new Date().getTime();
		take.typename = "CLOSE";
		take.recordTime = new Date();
		DAO.getInstance().getDao(StockTake.class).create(take);
		for (StockItem item : items) {
			item.id = SPIDUtils.getInstance().nextIDForTag(IDType.ORDER_ITEM);
			item.stockTake = take;
			DAO.getInstance().getDao(StockItem.class).create(item);
		}
	}
}
