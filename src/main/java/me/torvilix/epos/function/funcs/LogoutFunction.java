package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;

/**
 * Log out (FunctionList.LOGOUT, 2001): an order with lines is first held for the cashier (saved
 * open; the next login resumes it), then the login screen opens.
 */
public class LogoutFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.LOGOUT, this);
	}

	@Override
	public void execute(Button button, View view) {
		Order o = ePOSApplication.getCurrentOrder();
		if (o == null || o.isEmpty()) {
			ePOSApplication.logout();
			return;
		}
		new SaveOrderTask(o, ePOSApplication.employee, false) {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// a failed save stays on the order screen with the save's alert
				if (result)
					ePOSApplication.logout();
			}
		}.execute();
	}
}
