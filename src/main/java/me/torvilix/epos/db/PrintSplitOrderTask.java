/*
 * Loads each split order id in turn: from the local OrderManager when this till is the server,
 * otherwise through an ORDER_GET request. On the UI thread, every order found is then queued as a
 * reprinted invoice.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.OrderInfo;

/**
 * Prints the bill of every split of a check: each split order is loaded and handed to the printer
 * as an invoice.
 */
public class PrintSplitOrderTask extends AsyncTask<Void, Integer, List<Order>> {
	private List<Long> splits;

	public PrintSplitOrderTask(List<Long> splits) {
		this.splits = splits;
	}

	@Override
	protected List<Order> doInBackground(Void... params) {
		List<Order> orders = new ArrayList<>();
		// A split that throws or comes back null is skipped so the others still print. The list
		// can therefore be empty, and then nothing is queued.
		for (Long id : splits) {
			try {
				Order o;
				// Both lookups pass false as their last flag, whereas RecallSplitTask passes true
				// to ORDER_GET.
				if (ePOSApplication.IS_SERVER)
					o = OrderManager.getInstance().getLocalOrder("" + id, new Long(ePOSApplication.termID), false);
				else
					o = WSClient.getInstance().execClient("ORDER_GET",
							new OrderInfo(id, new Long(ePOSApplication.termID), false), Order.class);
				if (o != null)
					orders.add(o);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return orders;
	}

	@Override
	protected void onPostExecute(List<Order> orders) {
		for (Order o : orders) {
			// Each order is flagged as a reprint before its invoice job is queued.
			o.isReprint = true;
			HardwareManager.getHM(ePOSApplication.context).addJob(ToPrint.getToPrint(o, PrintMode.PRINT_INVOICE));
		}
	}
}
