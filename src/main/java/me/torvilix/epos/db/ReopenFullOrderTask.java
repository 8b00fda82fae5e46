package me.torvilix.epos.db;

import android.os.AsyncTask;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.OrderInfo;
import me.torvilix.epos.ui.UIManager;

/**
 * Reopens a closed order with all its lines, taxes and tenders: it is locked to this terminal,
 * marked open and made the current order, and the closed order list closes to show it.
 */
public class ReopenFullOrderTask extends AsyncTask<Void, Integer, Boolean> {
	private Long orderID;
	private Order order;

	public ReopenFullOrderTask(Long orderID) {
		this.orderID = orderID;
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
		} catch (Exception e) {
			order = null;
		}
		return order != null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			UIManager.alert("Order " + orderID + " Not Found!");
			return;
		}
		order.isClosed = false;
		order.updateItems();
		ePOSApplication.setCurrentOrder(order);
		try {
			ePOSApplication.currentActivity.finish();
		} catch (Exception e) {
		}
		UIManager.updateOrderWithSplits();
	}
}
