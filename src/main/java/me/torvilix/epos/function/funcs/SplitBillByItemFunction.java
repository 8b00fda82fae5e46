/*
 * Splits the current check into several checks, for both the split-by-item and split-by-guest
 * buttons. execute allows a split only when OrderManager.canSplit agrees; otherwise it shows a red
 * alert and vibrates. The dialog then asks for a count, and its OK handler passes that count and
 * the by-guest flag to OrderManager.splitByGuest. Non-numeric input and counts over 10 never reach
 * OrderManager.
 */
package me.torvilix.epos.function.funcs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.OrderManager;
import me.torvilix.epos.R;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

public class SplitBillByItemFunction extends AbstractBaseFunction {
	@Override
	public void register(FunctionManager fm) {
		fm.registerFunction( new Integer(FunctionList.SPLIT_BILL_BY_ITEM), this);
		fm.registerFunction(FunctionList.SPLIT_BILL_BY_GUEST, this);
	}

	@Override
	public void execute(Button button, View view) {
		ScreenShowActivity sa = (ScreenShowActivity)ePOSApplication.currentActivity;
		if(OrderManager.getInstance().canSplit()){
			// By guest (2511) each check takes its share of every line; by item (2512) the first
			// check keeps the lines and the others start empty.
			showInputSplitGuestDialog(button.itemLink == FunctionList.SPLIT_BILL_BY_GUEST);
		}
		else {
			Alerter.create(ePOSApplication.currentActivity)
					.setTitle("Please Send Order First!")
					.setBackgroundColorRes(R.color.material_red_600)
					.setIcon(R.drawable.ic_error_white_24dp)
					.show();
			VibrateUtil.vibrate(400);
		}
	}
	/**
	 * byGuest is final so that the OK listener, which runs after this method returns, can read it.
	 */
	private void showInputSplitGuestDialog(final boolean byGuest) {
		final ScreenShowActivity activity = (ScreenShowActivity)ePOSApplication.currentActivity;
		final EditText taskEditText = new EditText(activity);
		taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		taskEditText.setTextSize(30);
		ViewGroup container = new FrameLayout(activity);
		final FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 50;
		taskEditText.setLayoutParams(params);
		container.addView(taskEditText);
		ViewGroup titlecontainer = new FrameLayout(activity);
		final FrameLayout.LayoutParams params2 = new  FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params2.topMargin = 50;
		params2.leftMargin = 50;
		TextView title = new TextView(activity);
		title.setTextSize(30);
		String text = "Input Split Count";
		title.setText(text);
		title.setLayoutParams(params2);
		titlecontainer.addView(title);
		final AlertDialog dialog = new AlertDialog.Builder(activity).
				setCustomTitle(titlecontainer)
				.setView(container)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							// Empty or non-numeric text throws here and is caught below, where a
							// red alert is shown.
							int count = Integer.parseInt(taskEditText.getText().toString());
							// Only counts above 10 are rejected here; any other parsed value,
							// including 10, 0 or a negative one, goes straight to splitByGuest.
							if(count>10){
								VibrateUtil.vibrate(400);
								Alerter.create(activity)
										.setTitle("Split should be less than 10!")
										.setBackgroundColorRes(R.color.material_red_600)
										.setIcon(R.drawable.ic_error_white_24dp)
										.show();
							}
							else {
								// An exception thrown inside splitByGuest is caught by the same
								// handler and shown as Split Failed.
								OrderManager.getInstance().splitByGuest(count, byGuest);
							}
						}
						catch(Exception e){
							VibrateUtil.vibrate(400);
							Alerter.create(activity)
									.setTitle("Split Failed!")
									.setBackgroundColorRes(R.color.material_red_600)
									.setIcon(R.drawable.ic_error_white_24dp)
									.show();
						}
					}
				})
				.setNegativeButton("Cancel", null).create();
		// The window resizes for the soft keyboard so the field and buttons stay visible while
		// typing.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// getButton only returns the buttons once the dialog is shown, so their text size is set
		// in the show listener.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
			}
		});
		dialog.show();
	}
}
