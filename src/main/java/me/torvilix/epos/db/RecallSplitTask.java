package me.torvilix.epos.db;

import android.os.AsyncTask;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.OrderInfo;
import me.torvilix.epos.ui.UIManager;

/**
 * Makes one split of a split check the current order. With updateSplits the split tabs are
 * rebuilt too (after a split was closed); otherwise only the order panel is redrawn.
 */
public class RecallSplitTask extends AsyncTask<Void, Integer, Boolean> {
	protected Long orderID;
	private boolean updateSplits;
	protected Order order;

	public RecallSplitTask(Long orderID) {
		this(orderID, Boolean.FALSE);
	}

	public RecallSplitTask(Long orderID, Boolean updateSplits) {
		this.orderID = orderID;
		this.updateSplits = updateSplits != null && updateSplits;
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
			UIManager.alert("Split " + orderID + " Not Found!");
			return;
		}
		order.updateItems();
		ePOSApplication.setCurrentOrder(order);
		if (updateSplits)
			UIManager.updateOrderWithSplits();
		else
			UIManager.updateOrder();
	}
}
