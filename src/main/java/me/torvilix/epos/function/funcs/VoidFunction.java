package me.torvilix.epos.function.funcs;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.adapter.OrderListAdapter;

/**
 * Function 2011 voids the selected lines of the current order (a line's modifiers go with it).
 * The void log names the employee that the security check left in SecManager.approvedBy.
 */
public class VoidFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.VOID, this);
	}

	@Override
	public void execute(Button bInfo, View v) {
		if (!OrderManager.getInstance().isVoidAllowed())
			return;
		Order order = ePOSApplication.getCurrentOrder();
		ScreenShowActivity sa = (ScreenShowActivity) ePOSApplication.currentActivity;
		List<Orderitem> selected = new ArrayList<Orderitem>();
		for (int pos : ePOSApplication.selectedPositions) {
			Object row = ((OrderListAdapter) sa.ola).getItem(pos);
			if (row instanceof Orderitem)
				selected.add((Orderitem) row);
		}
		for (Orderitem oi : selected) {
			// A modifier whose parent was voided before it is already gone.
			if (order.orderitems.contains(oi))
				OrderManager.getInstance().removeItem(oi);
		}
		UIManager.updateOrder();
	}
}
