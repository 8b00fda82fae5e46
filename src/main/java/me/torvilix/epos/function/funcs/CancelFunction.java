/*
 * Cancels an order that has no id yet by stripping it and closing it as an empty sale. Top-level
 * items, financials and tenders are removed through OrderManager with a (1910, "CANCEL") reason,
 * and a zero cash tender is added. The order is then closed, logged as No Sale, printed as an
 * invoice and saved by SaveOrderTask. An order with an id is refused with an alert, and any
 * exception is logged under TAG and swallowed.
 */
package me.torvilix.epos.function.funcs;

import android.util.Pair;
import android.view.View;

import com.litesuits.android.log.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.printing.PrintMode;
import me.torvilix.epos.hardware.printing.ToPrint;
import me.torvilix.epos.service.db.DBService;
import me.torvilix.epos.service.db.DBServiceType;
import me.torvilix.epos.ui.SecManager;
import me.torvilix.epos.ui.UIManager;

import org.jgroups.util.Triple;

public class CancelFunction extends AbstractBaseFunction {
	String TAG = "CCHK";

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(new Integer(FunctionList.CANCEL), this);
	}

	@Override
	public void execute(Button bInfo, View v) {
		Order currentOrder = ePOSApplication.getCurrentOrder();
		cancelOrder();
	}

	public void cancelOrder() {
		try {
			// post cancel
			Order cO = ePOSApplication.getCurrentOrder();

			if (cO.id == null) {

				// remove orderitems

				Pair<Integer, String> info = new Pair<>(1910, "CANCEL");

				List<Orderitem> orderitems = cO.orderitems;
				// Works on a copy, so the loop walks a fixed list even if removeItem changes
				// cO.orderitems.
				List<Orderitem> o_removeitems = new ArrayList<>();
				Log.e(TAG, "need remove " + orderitems.size());
				o_removeitems.addAll(orderitems);
				// removeItem runs with the logged-in employee as approver, and approvedBy is
				// cleared straight after the loop.
				SecManager.approvedBy = ePOSApplication.employee;
				for (int i = 0; i < o_removeitems.size(); i++) {
					Orderitem oi = o_removeitems.get(i);
					Log.e(TAG, " oi parenent_index " + oi.parent_index + " "
							+ oi.name + " " + oi.id);
					// Only lines whose parent_index is -1 or 0 are passed to removeItem; other
					// lines are never removed directly here.
					if (oi.parent_index == -1 || oi.parent_index == 0) {
						OrderManager.getInstance().removeItem(oi, info);
					}
				}
				SecManager.approvedBy = null;

				List<OrderFinancial> financials = new ArrayList<>();
				financials.addAll(cO.orderFinancials);

				for (int i = 0; i < financials.size(); i++) {
					OrderFinancial it = financials.get(i);
					Log.e(TAG, "  " + it.name + " " + it.id);

					OrderManager.getInstance().removePayment(it, info);

				}
				// Cleared after the loop whatever removePayment did, so no financial is left on
				// the order that gets closed.
				cO.orderFinancials.clear();

				List<OrderTender> tenders = new ArrayList<>();
				tenders.addAll(cO.orderTenders);

				for (int i = 0; i < tenders.size(); i++) {
					OrderTender it = tenders.get(i);
					Log.e(TAG, "  " + it.name + " " + it.id);
					OrderManager.getInstance().removePayment(it, info);

				}
				cO.orderTenders.clear();

				// add zero cash payment
				OrderTender ot = new OrderTender();
				// A zero-total CASH tender with payID 1, stamped with the current employee, time
				// and terminal, gives the closed order exactly one tender.
				ot.payID = 1L;
				ot.reportGroup = 1L;
				ot.name = "CASH";
				ot.isTender = true;
				Employee emp = ePOSApplication.employee;
				ot.employee_id = emp.recordID;
				ot.employee_name = emp.FirstName;
				ot.orderTime = new Date();
				ot.termID = ePOSApplication.termID;
				ot.order = cO;

				if (cO.orderTenders == null) {
					cO.orderTenders = new ArrayList<>();
				}
				ot.total = 0.0;
				cO.orderTenders.add(ot);

				cO.closeOrder(ePOSApplication.employee);

				// The log entry is filed under NO_SALE with the current order's total, which is
				// read after closeOrder.
				DBService.getInstance().submit(
						DBServiceType.UPDATE_FUNCTION_LOG,
						new Triple<Integer, String, Double>(FunctionList.NO_SALE, "No Sale",
								ePOSApplication.getCurrentOrder().getTotal()));
				HardwareManager.getHM(ePOSApplication.context).addJob(
						ToPrint.getToPrint(cO, PrintMode.PRINT_INVOICE));
				new SaveOrderTask(cO, ePOSApplication.employee, true)
						.execute();

			} else {
				Log.e(TAG, "cannot cancel");
				UIManager.alert("Cannot cancel held order!");
			}
		} catch (Exception e) {
			Log.e(TAG, "cancel function error " + e.getMessage());
		}
	}

}
