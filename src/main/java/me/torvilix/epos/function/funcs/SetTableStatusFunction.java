/*
 * Handles the table-status-first button by handing the current order to a new
 * SetTableStatusFirstTask and executing it; all further work happens in that task.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.SetTableStatusFirstTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;

public class SetTableStatusFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(new Integer(FunctionList.TABLE_STATUS_FIRST), this);
	}

	@Override
	public void execute(Button button, View view) {
		Order o = ePOSApplication.getCurrentOrder();
		( new SetTableStatusFirstTask(o)).execute();
	}

}
