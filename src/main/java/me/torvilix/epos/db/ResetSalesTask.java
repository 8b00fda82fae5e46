/*
 * Runs the reset off the UI thread behind a progress dialog. The sales file is copied into a
 * backup named with the current time, each listed table is then cleared through the order
 * connection source, and a dialog reports the outcome. The copy comes first, so an exception while
 * copying ends the task before any table is cleared.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.table.TableUtils;
import com.litesuits.common.io.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.SystemLog;
import me.torvilix.epos.ui.DialogUtils;
import me.torvilix.epos.ui.activity.BaseActivity;

/**
 * Resets the sales after the terminal ID has changed: the sales database is copied to
 * /sdcard/salesbackup/ first, then every table of it is emptied, open orders included.
 */
public class ResetSalesTask extends AsyncTask<Void, Integer, Boolean> {
	private BaseActivity activity;
	/**
	 * Backup names resolve only to the second, so two resets within the same second produce the
	 * same file name.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	public ResetSalesTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showProgress();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			File destPath = new File("/sdcard/salesbackup/");
			// mkdir makes only the last folder of the path, and its result is not checked.
			if(!destPath.exists())
				destPath.mkdir();
			FileUtils.copyFile(new File("/sdcard/wellpos-sales.db"),
					new File("/sdcard/salesbackup/wellpos-sales-reset-" + df.format(new Date()) + ".db"));
			// DatabaseHelper.classes is cleared first; OrderTender and SystemLog are cleared by
			// name after it.
			for (Class c : DatabaseHelper.classes) {
				TableUtils.clearTable(DAO.getInstance().getOrderConnectionSource(), c);
			}
			TableUtils.clearTable(DAO.getInstance().getOrderConnectionSource(), OrderTender.class);
			TableUtils.clearTable(DAO.getInstance().getOrderConnectionSource(), SystemLog.class);
			return true;
		} catch (Exception e) {
			Log.e("RESETSALES", "reset error " + e.getMessage());
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		activity.hideProgress();
		// The dialog shows on either outcome. After a failure, any tables cleared before the error
		// stay empty.
		DialogUtils.getMsgDialog(activity, result ? "\n Reset Sales Done!" : "\n Reset Sales Failed!").show();
	}
}
