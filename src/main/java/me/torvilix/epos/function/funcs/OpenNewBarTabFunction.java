package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * Function 2040 (open new bar tab): asks for the tab's name on the bar tab screen; its answer
 * turns the current order into a bar tab of that name (ScreenShowActivity.onActivityResult).
 * Function 18012 (add to bar tab): the current order's lines go to the open tab picked.
 */
public class OpenNewBarTabFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(new Integer(FunctionList.OPEN_NEW_BAR_TAB), this);
		fm.registerFunction(FunctionList.ADD_TO_BAR_TAB, this);
	}

	@Override
	public void execute(Button b, View v) {
		if (b.itemLink == FunctionList.ADD_TO_BAR_TAB) {
			((ScreenShowActivity) ePOSApplication.currentActivity).addToOpenTab();
			return;
		}
		showInputBarTabTextDialog();
	}

	public static void showInputBarTabTextDialog() {
		((ScreenShowActivity) ePOSApplication.currentActivity).startBarTab();
	}
}
