/*
 * Registers for the show locked table list button. When pressed, it opens a dialog containing a
 * grid, then starts a background task that fills the grid's adapter. The dialog therefore appears
 * empty at first and fills in when the task delivers.
 */
package me.torvilix.epos.function.funcs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.db.ListAllLockedTableStatusTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.adapter.LockedTableAdapter;

/**
 * Show locked table list (6601): the tables and tabs open on a terminal now, in a dialog.
 */
public class LockedTableListFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction(FunctionList.SHOW_LOCKED_TABLE_LIST, this);
	}

	@Override
	public void execute(Button b, View v) {
		LockedTableAdapter adapter = new LockedTableAdapter(ePOSApplication.currentActivity);
		GridView grid = new GridView(ePOSApplication.currentActivity);
		// Three columns on handhelds, six on other tills.
		grid.setNumColumns(ePOSApplication.IS_HAND_HELD ? 3 : 6);
		grid.setAdapter(adapter);
		new AlertDialog.Builder(ePOSApplication.currentActivity).setTitle(b.caption).setView(grid)
				.setPositiveButton("Close", null).show();
		// Runs after show() and feeds the same adapter the grid already displays.
		new ListAllLockedTableStatusTask(adapter).execute();
	}
}
