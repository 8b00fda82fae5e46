/*
 * Preference screen for the store link settings. Its handlers start a download, open the sales
 * database editor, raise the check number floor, upload settings, and ask for a reset of sales
 * after the terminal ID changes. The site name, store number and terminal ID are kept in static
 * fields on ePOSApplication, and the download and upload tasks read them there. Changing the check
 * number restarts the app, and resetting sales needs a confirmation followed by a password.
 */
package me.torvilix.epos.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ashokvarma.sqlitemanager.SqliteManager;
import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;
import com.wbo.apk.UploadSettingTask;

import me.torvilix.epos.R;
import me.torvilix.epos.Utils;
import me.torvilix.epos.db.ResetSalesTask;
import me.torvilix.epos.db.SalesDBHelper;
import me.torvilix.epos.db.WBODownloadTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.id.CheckID;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.SettingsActivity;
import me.torvilix.epos.utils.PasswordManager;

public class WBOSettingFragment extends AbstractSettingFragment{

	@Override
	public void onResume(){
		super.onResume();
		Preference editmaxcheckid = findPreference("EDITMAXCHECKID");
		editmaxcheckid.setSummary(""+CheckID.getMaxOrderID());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Preference syncNow = findPreference("SYNCNOW");
		final Context context = this.getActivity();
		syncNow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// The site name and store number are copied from preferences into static fields
				// before the download starts, so the task sees the latest edits. Missing keys fall
				// back to "global.m" and "001".
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
				ePOSApplication.WBO_SITE_NAME = sharedPref.getString("WBOSITENAME", "global.m");
				ePOSApplication.WBO_STORE_NUMBER = sharedPref.getString("WBOSTORENO", "001");
				
				new WBODownloadTask(context, -1L).execute();
				
				return true;
			}
		});
		
		Preference editdb = findPreference("EDITDB");
		editdb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SqliteManager.launchSqliteManager(ePOSApplication.context, new SalesDBHelper(), null);
				return true;
			}
		});
		
		Preference editmaxcheckid = findPreference("EDITMAXCHECKID");
		editmaxcheckid.setSummary(""+CheckID.getMaxOrderID());
		editmaxcheckid.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// The current maximum is read again on each click for the prompt text and the
				// prefilled value, so the dialog never shows a stale number.
				final Long i = CheckID.getMaxOrderID();
				Log.e(TAG, "should show input text");
				UIManager.showInputTextDialog(SettingsActivity.instance, "Input a new check number > "+i, i+"", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts at 0, so any text that fails to parse is treated as 0 and is
						// rejected unless the current maximum is negative.
						Long checkid = 0l;
						try {
							checkid = Long.valueOf( ((EditText)v).getText().toString() );
						}catch (Exception e) {
							Log.e(TAG, "need to set to "+checkid);
						}
						// Only a strictly larger value is accepted. For example, with a maximum of
						// 1200, entering 1500 stores it and restarts the app, while entering 1200
						// shows "Need > 1200".
						Long maxCheckID = CheckID.getMaxOrderID();
						if(checkid>maxCheckID) {
							CheckID.updateMaxOrderID(checkid);
							Utils.restart();
						}else{
							UIManager.alert(SettingsActivity.instance, "Need > " + maxCheckID, 5000);
						}
					}
				});
				 
				return true;
			}
		});
		
		Preference cloudup = findPreference("CLOUDUP");
		// The CLOUDUP preference may not be present in this screen's XML, so the listener is
		// attached only when it exists.
		if(cloudup!=null) {
			cloudup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Builds the upload name as site_store_term from whatever the static fields
					// hold at click time. With the defaults and a terminal ID of 3, this gives
					// "global.m_001_3".
					new UploadSettingTask(context, ePOSApplication.WBO_SITE_NAME + "_" + ePOSApplication.WBO_STORE_NUMBER + "_" + ePOSApplication.termID).execute();
					return true;
				}
			});
		}

	}
	
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		Log.e("HKHK", "key is "+key);
		// Only a change to the terminal ID starts the reset flow. The match ignores case, so a key
		// spelled "termid" also triggers it.
		if(key.equalsIgnoreCase("TERMID")) {
			Log.e("HKHK", "is termid");
			askResetSales();
		}
	}


	/**
	 * First step of the reset, a plain confirmation. Only OK leads on to the password dialog in
	 * resetSales.
	 */
	private void askResetSales(){
		new MaterialDialog.Builder(getActivity())
				.theme(Theme.LIGHT)
				.positiveText("OK")
				.negativeText("Cancel")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						dialog.dismiss();
						resetSales();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
					}
				})
				.content("Are you sure to reset sales?")
				.show();
	}

	private void resetSales(){
		final Activity activity = getActivity();
		new MaterialDialog.Builder(activity)
				.theme(Theme.LIGHT)
				.positiveText("OK")
				.negativeText("Cancel")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// The typed text must equal the reset password exactly. On a match the
						// reset task runs against the current activity.
						if(dialog.getInputEditText().getText().toString().equals(PasswordManager.getResetPW())){
							new ResetSalesTask(ePOSApplication.currentActivity).execute();
						}else{
							// A wrong password shows a red alert for 5000 ms, vibrates for 400 ms
							// and closes the dialog, so the user has to change the terminal ID
							// again to retry.
							Alerter.create(activity)
									.setTitle("Wrong Password!")
									.setBackgroundColorRes(R.color.material_red_600)
									.setDuration(5000)
									.setIcon(R.drawable.ic_error_white_24dp)
									.show();
							VibrateUtil.vibrate(400);
							dialog.dismiss();
						}


					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
					}
				})
				.content("Password For Reset Sales")
				.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
				.input("", "", false, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {

					}
				})
				.show();
	}
	
	@Override
	public int getXml() {
		return R.xml.wbo_setting ;
	}
	
}
