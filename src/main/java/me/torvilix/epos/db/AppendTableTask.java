package me.torvilix.epos.db;

import android.os.AsyncTask;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.OrderInfo;
import me.torvilix.epos.socketio.data.TableInfo;
import me.torvilix.epos.ui.UIManager;

/**
 * Puts the current order on a table that has no status yet. An unsaved order takes the order id
 * that opening the table gives (as OpenTableTask gets it); a saved order keeps its id and has its
 * table number stored (as the change-table-number path does). A screen id above 0 is shown
 * afterwards.
 */
public class AppendTableTask extends AsyncTask<Void, Integer, Boolean> {
	private Order order;
	private String tableID;
	private long screenID;

	public AppendTableTask(Order order, String tableID, long screenID) {
		this.order = order;
		this.tableID = tableID;
		this.screenID = screenID;
	}

	@Override
	protected void onPreExecute() {
		try {
			ePOSApplication.currentActivity.showProgressNew();
		} catch (Exception e) {
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			if (order.id == null) {
				TableInfo table = new TableInfo(tableID, Integer.valueOf(ePOSApplication.termID), ePOSApplication.employee);
				OrderInfo info;
				if (ePOSApplication.IS_SERVER) {
					info = OrderManager.getInstance().checkLocalOrderID(table);
				} else {
					info = WSClient.getInstance().execClient("TBL_GET", table, OrderInfo.class);
				}
				if (info == null || info.getOrderID() <= 0) {
					return false;
				}
				order.id = info.getOrderID();
				order.tableName = order.tableID = tableID;
			} else {
				order.tableName = order.tableID = tableID;
				if (ePOSApplication.IS_SERVER) {
					DAO.getInstance().getDao(Order.class).createOrUpdate(order);
				} else {
					TableStatus ts = new TableStatus();
					ts.orderID = order.id;
					ts.tableID = tableID;
					ts.startedBy = order.startByStaffID;
					WSClient.getInstance().execClient("TBL_CHANGE_NO", ts, String.class);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {
			ePOSApplication.currentActivity.hideProgressNew();
		} catch (Exception e) {
		}
		if (!result) {
			UIManager.alert("Server Error, Please Retry!");
			return;
		}
		if (screenID > 0) {
			UIManager.showScreen(screenID);
		}
		UIManager.updateOrderWithSplits();
		new CheckTableStatusTask(null).execute();
	}
}
