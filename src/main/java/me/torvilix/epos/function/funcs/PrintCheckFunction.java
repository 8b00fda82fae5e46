/*
 * Prints the current check as an invoice, making sure the order has an id first. An AsyncTask runs
 * the promotion check on the UI thread before anything else. Its background step then fetches a
 * missing order id (from DBService on the server till, otherwise through WSClient) and looks up
 * split ids. onPostExecute either prints every split through PrintSplitOrderTask or prints the
 * single order on whichever printer family is detected. For a single order, HOLD_SEND_AFTER_PRINT
 * then decides whether the order is also marked closing and saved.
 */
package me.torvilix.epos.function.funcs;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.OrderManager;
import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.PrintSplitOrderTask;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.CreditcardManager;
import me.torvilix.epos.hardware.clover.CloverUtils;
import me.torvilix.epos.hardware.clover.CreditCardService4CloverNative;
import me.torvilix.epos.hardware.igtpv.CreditCardService4TPV;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.hardware.printing.CloverTicket;
import me.torvilix.epos.hardware.printing.NCSTicket;
import me.torvilix.epos.hardware.printing.PAXTicket;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.promotion.PromotionManager;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.utils.BitUtils;

public class PrintCheckFunction extends AbstractBaseFunction {

	/**
	 * Holds the PRINTHOLDSEND setting, defaulting to true, read in register. The false initial
	 * value applies only until register runs.
	 */
	private boolean HOLD_SEND_AFTER_PRINT = false;

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.PRINT_CHECK, this);
		HOLD_SEND_AFTER_PRINT = SettingUtils.getInstance() .getSetting("PRINTHOLDSEND", true);
	}

	@Override
	public void execute(Button button, View view) {
		try {
			final BaseActivity sa = ePOSApplication.currentActivity;
			final Order order = ePOSApplication.getCurrentOrder();

			// A check with neither items nor voids does nothing; a check holding only voids still
			// prints.
			if (order.orderitems.size() == 0 && order.voids.size() == 0)
				return;

			new AsyncTask<Void, Void, List<Long>>() {

				protected void onPreExecute() {
					super.onPreExecute();

					// Promotions are applied in onPreExecute, which runs on the UI thread before
					// the background step, so they are in place before the ticket is built.
					if (PromotionManager.getInstance() .HAVE_PROMOTION
							&& PromotionManager.getInstance() .AUTO_PRINT_PROMOTION)
						PromotionManager.getInstance().checkPromotion(true);
				}

				protected List<Long> doInBackground(Void... params) {
					try {
						// An id is requested only when the order has none. If the client request
						// fails, id stays null and printing still goes ahead.
						if (order.id == null) {
							if (ePOSApplication.IS_SERVER)
								order.id = (Long) DBService.getInstance() .execute(DBServiceType.NEW_ORDER_ID, null);
							else
								try {
									order.id = WSClient.getInstance() .execClient("ORDER_ONLY_UPDATE", order, Long.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Splits are looked up only for orders that carry a splitID; for any other
					// order the result is null and the single-order path runs.
					if (order.splitID != null)
						return OrderManager.getInstance() .hasSplits(order.splitID);
					return null;
				}

				@Override
				protected void onPostExecute(List<Long> splits) {
					// A split list with only one entry is treated like no split. For example,
					// splits [12] prints the order itself rather than going through
					// PrintSplitOrderTask.
					if (splits != null && splits.size() > 1) {
						new PrintSplitOrderTask(splits).execute();
					} else {
						order.isReprint = true;
						// Printer families are checked in this order: Clover, NCS, PAX, TPV, then
						// the generic ToPrint job. Clover and TPV first initialise their card
						// service when CreditcardManager has none current.
						if (CloverUtils.isCLOVERPrinter()) {
							if (CreditcardManager.getCM().currentCS == null)
								CreditCardService4CloverNative.getInstance().init(null);
							HardwareManager.getHM(ePOSApplication.context).addJob(
									CloverTicket.getToPrint(order));
						} else if (NCSUtils.isNCSPrinter()) {
							// The mode bitmask starts at 0 with only the MODE_INVOICE bit set; the
							// PAX branch builds the same mask.
							long mode = BitUtils.setBit(0, NCSTicket.MODE_INVOICE);
							HardwareManager.getHM(ePOSApplication.context).addJob(
									NCSTicket.getToPrint(order, mode, -1));
						} else if (NCSUtils.isPAXPrinter()) {
							long mode = BitUtils.setBit(0, NCSTicket.MODE_INVOICE);
							HardwareManager.getHM(ePOSApplication.context).addJob(
									PAXTicket.getToPrint(order, mode, -1));
						} else if(NCSUtils.isTPVPrinter()) {
							if (CreditcardManager.getCM().currentCS == null)
								CreditCardService4TPV.getInstance().init(null);
							CreditCardService4TPV.getInstance().printOrder(order);
						} else {
							HardwareManager.getHM(sa).addJob(
									ToPrint.getToPrint(order,
											PrintMode.PRINT_INVOICE));
						}
						// Closing and saving happen only on the single-order path; printing splits
						// never marks the order closing here.
						if (HOLD_SEND_AFTER_PRINT) {
							order.setStatusBit(Order.TS_IS_CLOSING, true);
							new SaveOrderTask(order, ePOSApplication.employee, false)
									.execute();
						}
					}
				}

			}.execute();
		} catch (Exception e) {
		}
	}

}
