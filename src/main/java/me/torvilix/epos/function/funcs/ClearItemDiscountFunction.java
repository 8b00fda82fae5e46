/*
 * Removes item discounts from every selected order line, then recalculates the order's discount
 * amount and refreshes the order view.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.adapter.OrderListAdapter;

public class ClearItemDiscountFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(new Integer(FunctionList.CLEAR_ITEM_DISCOUNT), this);
	}

	@Override
	public void execute(Button bInfo, View v) {
		voidSelected(bInfo);
	}
	
	public void voidSelected(Button bInfo) {
		Order order = ePOSApplication.getCurrentOrder();
		ScreenShowActivity sa = ((ScreenShowActivity)ePOSApplication.currentActivity);
		for(int i=0; i<ePOSApplication.selectedPositions.size(); i++) {
			int pos = ePOSApplication.selectedPositions.get(i);
			// Selected positions index the adapter's rows; rows that are not Orderitems are
			// skipped.
			Object selectedItem = ((OrderListAdapter)sa.ola).getItem(pos);
			if(selectedItem instanceof Orderitem) {
				Orderitem oi = (Orderitem)selectedItem;
				
				// Resets every discount field and nulls remark before updateLineTotal recomputes
				// the line.
				oi.discAmount = 0.0;
				oi.discID = 0L;
				oi.discName = "";
				oi.discValue = 0D;
				oi.remark=null;
				oi.updateLineTotal();
			}
		}
		// Called once after the loop, so the order-level discount reflects every cleared line.
		order.updateDiscAmt();
		UIManager.updateOrder();
	}
}
