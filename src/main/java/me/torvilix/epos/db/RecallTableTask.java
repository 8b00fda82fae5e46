package me.torvilix.epos.db;

import android.os.AsyncTask;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.OrderInfo;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ClosedOrderListActivity;

/**
 * Loads an open order (table, tab or split) locked to this terminal and makes it the current
 * order. When an order is given, its lines are moved into the recalled one. A screen id above 0 is
 * shown afterwards. Recalled from the open-check browser, the browser closes to show it.
 */
public class RecallTableTask extends AsyncTask<Void, Integer, Boolean> {
	private Long orderID;
	private long screenID;
	private Order append;
	private Order order;

	public RecallTableTask(Long orderID, long screenID, Order append) {
		this.orderID = orderID;
		this.screenID = screenID;
		this.append = append;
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
			if (ePOSApplication.IS_SERVER) {
				order = OrderManager.getInstance().getLocalOrder("" + orderID, new Long(ePOSApplication.termID));
			} else {
				order = WSClient.getInstance().execClient("ORDER_GET",
						new OrderInfo(orderID, new Long(ePOSApplication.termID), true), Order.class);
			}
			if (order != null && append != null) {
				order.appendOrder(append);
			}
		} catch (Exception e) {
			order = null;
		}
		return order != null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		try {
			ePOSApplication.currentActivity.hideProgressNew();
		} catch (Exception e) {
		}
		if (!result) {
			UIManager.alert("Order " + orderID + " Not Found!");
			return;
		}
		if (order.isClosed) { // a move took all its lines (OrderItemTransferUpdater): a fresh check, as after a close
			new InitOrder4ScreenTask(ePOSApplication.employee.recordID, false).execute();
			return;
		}
		order.updateItems();
		ePOSApplication.setCurrentOrder(order);
		if (ePOSApplication.currentActivity instanceof ClosedOrderListActivity) // Reopen of the open-check browser
			ePOSApplication.currentActivity.finish();
		if (screenID > 0) {
			UIManager.showScreen(screenID);
		}
		UIManager.updateOrderWithSplits();
	}
}
