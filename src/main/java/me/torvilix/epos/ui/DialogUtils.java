/*
 * Builds the app's dialogs: a spinner, a white wait dialog showing a message, a one-button message
 * box from the flyco NormalDialog library, and a numeric input prompt. The first three are
 * returned unshown, so callers show and dismiss them. showInputDialog shows its own dialog on
 * ePOSApplication.currentActivity and hands the typed text to a callback.
 */
package me.torvilix.epos.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.NormalDialog;

import me.torvilix.epos.R;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.BaseActivity;

public class DialogUtils {

	public static Dialog getProgressDialog(Context context){
		AppCompatDialog dialog = new AppCompatDialog(context);
		// On PAX devices the spinner can be closed with back or a touch outside; elsewhere it
		// stays until the caller dismisses it.
		if(ePOSApplication.isPAX()) {
			dialog.setCancelable(true);
		}else{
			dialog.setCancelable(false);
		}
		// The window feature must be requested before setContentView, otherwise Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.custom_circular_progress_layout);
		if(ePOSApplication.isPAX()) {
			dialog.setCanceledOnTouchOutside(true);
		}else{
			dialog.setCanceledOnTouchOutside(false);
		}

		return dialog;
	} 

	public static Dialog getWaitDialog(Context context, String message){
		AppCompatDialog dialog = new AppCompatDialog(context);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		dialog.setContentView(R.layout.custom_text_progress_layout);
		dialog.setCanceledOnTouchOutside(false);
		// tvMessage is looked up in custom_text_progress_layout, so this works only after
		// setContentView.
		TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
	    tvMessage.setText(message);
		return dialog;
	}

	public static Dialog getMsgDialog(Context context, String message){
		NormalDialog dialog = new NormalDialog(context);
		// The message is wrapped in newlines to pad it vertically. With a single CLOSE button and
		// no title, that button is the only way to close it.
		dialog = dialog.content("\n"+message+"\n").contentTextSize(40)
				.contentGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL).btnText("CLOSE").isTitleShow(false).btnTextSize(30).style(1)
				.btnNum(1).dimEnabled(true).heightScale(0.9f);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void showInputDialog(String msg, ISetValue iSetValue) {
		final BaseActivity act;
		// The dialog is attached to whatever activity ePOSApplication.currentActivity holds at
		// call time, not to a passed context.
		act = ePOSApplication.currentActivity;
		final EditText taskEditText = new EditText( act);
		// The keyboard is numeric, but the text still reaches the callback as a String, possibly
		// empty.
		taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		taskEditText.setTextSize(30);
		FrameLayout container = new FrameLayout(act);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 50;
		params.rightMargin = 200;
		taskEditText.setLayoutParams(params);
		container.addView(taskEditText);

		FrameLayout titleContainer = new FrameLayout(act);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = 50;
		titleParams.leftMargin = 50;
		TextView title = new TextView(act);
		title.setTextSize(30);
		title.setText(msg);
		title.setLayoutParams(titleParams);
		titleContainer.addView(title);
		final AlertDialog dialog = new AlertDialog.Builder(act)
				.setCustomTitle(titleContainer)
				.setView(container)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Any exception thrown by the callback is printed and swallowed, and the
					// dialog still closes.
					try{
						iSetValue.setValue(taskEditText.getText().toString());
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
				})
				.setNegativeButton("Cancel", null)
				.create();
		// The window resizes when the keyboard appears, so the field and buttons stay visible.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// AlertDialog creates its buttons only when shown, so getButton is called in onShow rather
		// than right after create.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				pbutton.setTextSize(30);
				Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				nbutton.setTextSize(30);
			}
		});

		dialog.show();
	}

}
