package me.torvilix.epos.db;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;

/**
 * Reopens a closed order with all its lines, taxes and tenders: it is loaded as a split is
 * (locked to this terminal), marked open and made the current order, and the closed order list
 * closes to show it.
 */
public class ReopenFullOrderTask extends RecallSplitTask {

	public ReopenFullOrderTask(Long orderID) {
		super(orderID, true);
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
