package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.db.RecallOpenOrderTask;
import me.torvilix.epos.db.RecallTableSeatTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * Recall check (2009) lists every open order, recall bar tab (2041) the open bar tabs; the order
 * picked in RecallActivity becomes the current order (ScreenShowActivity.onActivityResult). Recall
 * check types: OrderManager.getAllOrders lists every open order for RECALL_ALL_TYPE, and only open
 * bar tabs for the bar-tab type (ePOSApplication.BARTAB_TYPE, 0 by default).
 */
public class RecallCheckFunction extends AbstractBaseFunction {

	public static final int RECALL_ALL_TYPE = 1;

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.RECALL_CHECK, this);
		fm.registerFunction(FunctionList.RECALL_BAR_TAB, this);
	}

	@Override
	public void execute(Button b, View v) {
		if (b.itemLink == FunctionList.RECALL_BAR_TAB)
			new RecallTableSeatTask(ePOSApplication.BARTAB_TYPE, ScreenShowActivity.RECALL_BAR_TAB_OR_TABLE_ORDER).execute();
		else
			new RecallOpenOrderTask(RECALL_ALL_TYPE, ScreenShowActivity.RECALL_BAR_TAB_OR_TABLE_ORDER).execute();
	}
}
