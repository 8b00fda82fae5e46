/*
 * Opens a table by typed id: a dialog asks for the id and, on OK, starts a CheckTSForTableIDTask
 * for it. The class extends TableTypeFunction, but its own register replaces the parent's. It
 * therefore handles only the two table-pad ids and never reads the PRINTCHANGETABLE setting.
 */
package me.torvilix.epos.function.funcs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.R;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.db.CheckTSForTableIDTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;

public class TablePadFunction extends TableTypeFunction{
	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction( new Integer(FunctionList.TABLE_PAD_LETTER), this);
		fm.registerFunction( new Integer(FunctionList.TABLE_PAD), this);
	}

	@Override
	public void execute(Button button, View view) {
		Log.e("HKHK", "input table id ");
			// TABLE_PAD gets a numeric keyboard; the letter variant gets a text keyboard so ids
			// containing letters can be typed.
			showTableDialog(button.itemLink == FunctionList.TABLE_PAD);
	}
	private void showTableDialog(boolean numeric) {
		BaseActivity activity = ePOSApplication.currentActivity;
		final EditText taskEditText = new EditText(activity);
		taskEditText.setInputType(numeric?InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
		taskEditText.setTextSize(30);
		ViewGroup container = new FrameLayout(activity);
		final FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 50;
		params.rightMargin = 200;
		taskEditText.setLayoutParams(params);
		container.addView(taskEditText);
		ViewGroup titlecontainer = new FrameLayout(activity);
		final FrameLayout.LayoutParams params2 = new  FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params2.topMargin = 50;
		params2.leftMargin = 50;
		TextView title = new TextView(activity);
		title.setTextSize(30);
		String text = UIManager.getString(R.string.MSG_INPUT_TABLEID);
		title.setText(text);
		title.setLayoutParams(params2);
		titlecontainer.addView(title);
		final AlertDialog dialog = new AlertDialog.Builder(activity).
				setCustomTitle(titlecontainer)
				.setView(container)
				.setPositiveButton(UIManager.getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Empty input only closes the dialog, with no lookup.
						if(taskEditText.getText().length()>0) {
							// The id is upper-cased before the lookup, so a12 and A12 reach the
							// task as the same id. Screen id 0 is passed because no table button
							// supplies one.
							String tableId = taskEditText.getText().toString();
							(new CheckTSForTableIDTask(tableId.toUpperCase(), 0L)).execute();
						}
					}
				})
				.setNegativeButton(UIManager.getString(R.string.CANCEL), null).create();
		// The window resizes for the soft keyboard so the field stays visible.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The buttons exist only once the dialog is shown, so their text size is set here.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
			}
		});
		Log.e("HKHK", "show table input dialog");
		dialog.show();
	}
}
