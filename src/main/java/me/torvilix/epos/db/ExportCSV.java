/*
 * Exports every stored order to a folder the user picks in settings. The folder choice leads to
 * _export, which runs on a new thread. There each order is reloaded by id through OrderManager and
 * handed to WBOExportUtils. When the loop ends, the UI thread hides the progress indicator and
 * shows how many orders were exported.
 */
package me.torvilix.epos.db;

import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.service.db.callable.WBOExportUtils;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.SettingsActivity;

public class ExportCSV {

	public static final String TAG = "ExportCSV";
	
	public static void export(){
		final List<String> choices = new ArrayList<String>();
		choices.add("/sdcard/wboexport/");
		choices.add("/sdcard/wboupload/");
		choices.add("Cancel");
		// The list index i maps directly into choices, so the labels and paths must stay in the
		// same order.
		UIManager.showItems(SettingsActivity.instance, "Export Path", choices, new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
				materialDialog.dismiss();
				if(choices.get(i).equals("Cancel"))
					return;
				_export(choices.get(i));
			}
		});
	}
	
	public static void _export(final String path){
		// The progress indicator shown here is hidden on both the success and the failure path.
		UIManager.showProgress4Setting();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any exception ends the export. The progress indicator is hidden and an error
				// message is shown instead of the count.
				try {
					List<Order> list = DAO.getInstance().getDao(Order.class).queryForAll();
					for(int i = 0 ; i<list.size() ;i++) {
						Order order = list.get(i);
						// Each order is reloaded by its id before export rather than exported as
						// the row queried above.
						Order full = OrderManager.getInstance().getLocalOrder(order.id+"", null);
						WBOExportUtils.getInstance()._export(full, path);
					}
					Log.e(TAG, "exported "+list.size());
					// The count is copied into a final local so the UI Runnable can read it; an
					// empty table reports "0 exported!".
					final int finalSize = list.size();
					UIManager.runUI(new Runnable() {
						@Override
						public void run() {
							UIManager.hideProgress4Setting();
							UIManager.showMessageOnly(SettingsActivity.instance, "Export finished", finalSize+" exported!");
						}
					});
				}catch(final Exception e){
					Log.e(TAG, "export failed", e);
					UIManager.runUI(new Runnable() {
						@Override
						public void run() {
							UIManager.hideProgress4Setting();
							UIManager.showMessageOnly(SettingsActivity.instance, "Export failed", String.valueOf(e.getMessage()));
						}
					});
					
				}
			}
		}).start();

	}
}
