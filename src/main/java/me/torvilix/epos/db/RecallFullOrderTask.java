/*
 * Fetches one complete order by id and, on success, refreshes its items and posts
 * ClosedOrderRecalled with it on the main thread. When this terminal is the server the order comes
 * from the local OrderManager; otherwise it comes from an ORDER_GET request. A failed lookup posts
 * nothing, so subscribers only ever receive a loaded order.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.OrderInfo;
import me.torvilix.epos.ui.event.ClosedOrderRecalled;

import org.greenrobot.eventbus.EventBus;

public class RecallFullOrderTask extends AsyncTask<Void, Integer, Boolean> {
	private static HashMap<String, Object> payMap = new HashMap<>();
	long orderID = 0;
	private Order order;

	public RecallFullOrderTask(Long orderID) {
		this.orderID = orderID;
	}

	private Boolean getOrderNet() {
		try {
			order = WSClient.getInstance().execClient("ORDER_GET",
					new OrderInfo(this.orderID, new Long(ePOSApplication.termID), false), Order.class);
			Log.e("HKHK", "order taxs " + order.ordertaxs.size());
			return true;
		} catch (Exception e) {
			Log.e("RecallFullOrderTask", "Failed to recall order " + this.orderID, e);
			// Any failure, including an exception while reading the reply, resets orderID to -1.
			this.orderID = -1l;
			return false;
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (ePOSApplication.IS_SERVER) {
			order = OrderManager.getInstance().getLocalOrder("" + this.orderID, new Long(ePOSApplication.termID), false);
			if (null == order) {
				return false;
			} else
				return true;
		} else {
			return getOrderNet();
		}

	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Typically, you would update a progress bar here or within other UI.
		// This method is also used to pass information from the doInBackground
		// method back to the main thread during processing.
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		if (result) {
			// updateItems runs on the main thread just before the event, so subscribers get the
			// order after its items are refreshed.
			order.updateItems();
			EventBus.getDefault().post(new ClosedOrderRecalled(order));
		}
	}
}
