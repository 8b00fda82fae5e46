package me.torvilix.epos.db;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.List;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.RecallActivity;

/**
 * Lists the open orders of a type (bar tabs, or all) into ePOSApplication.recallOrders and opens
 * RecallActivity to pick one; its result comes back to the current activity under requestCode.
 */
public class RecallOpenOrderTask extends AsyncTask<Void, Integer, Boolean> {
	private int type;
	private int requestCode;

	public RecallOpenOrderTask(int type, int requestCode) {
		this.type = type;
		this.requestCode = requestCode;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		List<Order> orders = ePOSApplication.IS_SERVER ? OrderManager.getInstance().getAllOrders(type)
				: OrderManager.getInstance().getNetAllOrders(type);
		ePOSApplication.recallOrders.clear();
		ePOSApplication.recallOrders.addAll(orders);
		return orders.size() > 0;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result) {
			UIManager.alert("No Check Found");
			return;
		}
		Intent intent = new Intent(ePOSApplication.currentActivity, RecallActivity.class);
		intent.putExtra("RECALLTYPE", type);
		ePOSApplication.currentActivity.startActivityForResult(intent, requestCode);
	}
}
