/*
 * Opens ClosedOrderListActivity to list either closed orders or orders still open, depending on
 * which of the three registered codes triggered it. A till that is not the server may only use
 * SHOW_STILL_OPEN_ORDER. The other codes show an alert instead, in Chinese when isHK is true.
 */
package me.torvilix.epos.function.funcs;

import android.content.Intent;
import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ClosedOrderListActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

public class RecallClosedCheckFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.RECALL_CLOSED_CHECK, this);
		fm.registerFunction(FunctionList.SHOW_CLOSED_ORDER_LIST, this);

		fm.registerFunction(FunctionList.SHOW_STILL_OPEN_ORDER, this);
	}

	@Override
	public void execute(Button button, View view) {

		// The two closed-order codes are allowed only on the server till; SHOW_STILL_OPEN_ORDER
		// passes on any till.
		if (!ePOSApplication.IS_SERVER && button.itemLink != FunctionList.SHOW_STILL_OPEN_ORDER) {
			if (ePOSApplication.isHK())
				UIManager.alert("請在主機上操作！");
			else
			UIManager.alert("Please Perform On Server Till！");
		} else {
			// closed_order_type is reset to 0 before each list opens.
			OrderManager.closed_order_type = 0;
			showOrderList(button);
		}

	}


	private void showOrderList(Button button) {
		ScreenShowActivity sa = (ScreenShowActivity) ePOSApplication.currentActivity;
		Intent intent = new Intent(sa, ClosedOrderListActivity.class);

		// ISCLOSED is false only for SHOW_STILL_OPEN_ORDER; RECALL_CLOSED_CHECK and
		// SHOW_CLOSED_ORDER_LIST both open the closed-order list.
		if(button.itemLink == FunctionList.SHOW_STILL_OPEN_ORDER)
			intent.putExtra("ISCLOSED", false);
		else
			intent.putExtra("ISCLOSED", true);


		sa.startActivity(intent);
	}

}
