/*
 * Handles the RECIEVE_MENU_FROM_WGO button by starting a WBODownloadTask on the current activity,
 * passing -1 as its second argument, with no checks beforehand.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.db.WBODownloadTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;

public class RecieveMenuFromWBOFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.RECIEVE_MENU_FROM_WGO, this);
	}

	@Override
	public void execute(Button button, View view) {
		new WBODownloadTask(ePOSApplication.currentActivity, -1).execute();
	}

}
