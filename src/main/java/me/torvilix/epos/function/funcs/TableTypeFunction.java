/*
 * Opens a table from a table button registered under the T13 and T23 keys. execute derives the
 * table id from the button through TableManager. When a seat plan is set and the table has no seat
 * info yet, it starts the seat-status task; otherwise it checks the table status using the
 * button's screenLink.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import me.torvilix.epos.data.Button;
import me.torvilix.epos.db.CheckTSForTableIDTask;
import me.torvilix.epos.db.CheckTableStatusForTableSeatTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.table.TableManager;
import me.torvilix.epos.utils.SettingsUtils;

public class TableTypeFunction extends AbstractBaseFunction{
	
	boolean PRINT_CHANGE_TABLE = false;
	
	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction("T13", this);
		fm.registerFunction("T23", this);
		// Read once at registration, so later changes to the setting are not seen until register
		// runs again.
		PRINT_CHANGE_TABLE = SettingsUtils.getValue("PRINTCHANGETABLE", false);
	}

	@Override
	public void execute(Button button, View view) {
		String tableID = TableManager.getInstance().getTableIDFromButtonInfo(button);
		if(!TableManager.getInstance().containSeatInfo(tableID) && ePOSApplication.SEAT_PLAN != 0) {
			showSeat(button);
		}
		else{
			(new CheckTSForTableIDTask(tableID, button.screenLink)).execute();
		}
	}
	/**
	 * Lets other code open a table by id and screen id without a button.
	 */
	public void execTable(String tableID, long screenID ){
		(new CheckTSForTableIDTask(tableID, screenID)).execute();
	}
	public void showSeat( Button button) {
		String tableID = TableManager.getInstance().getTableIDFromButtonInfo(button);
		(new CheckTableStatusForTableSeatTask(tableID, button)).execute();
	}
}
