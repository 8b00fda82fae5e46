/*
 * Loads the list of table statuses shown by LockedTableAdapter. On the server the list comes from
 * TSManager, plus entries for the current order's table or tab. Other terminals request TS_GET
 * over the socket client. Only a successful load reaches the adapter, on the UI thread.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.NetCheck;
import me.torvilix.epos.socketio.TSManager;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.adapter.LockedTableAdapter;
import me.torvilix.epos.utils.LogUtils;

public class ListAllLockedTabStatusTask extends AsyncTask<Void, Integer, Boolean> {
	String TAG = "TSTS";
	LockedTableAdapter adpater;
	List<TableStatus> tss = new ArrayList<>();
	public ListAllLockedTabStatusTask(LockedTableAdapter adpater){
		this.adpater = adpater;
	}

	@Override
	protected void onPreExecute() {
			
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if(NetCheck.isServer()){
			return getFromLocal();
		}else{
			return getFromNet();
		}
	}

	public Boolean getFromNet(){
		try {
			// Replaces the list with the reply rather than filling the existing one.
			tss = WSClient.getInstance().execClientList("TS_GET",
					null, TableStatus.class);
			Log.e("HKHK", "tss size " + tss.size());
			return Boolean.TRUE;
		} catch (Exception e) {
			LogUtils.e(TAG,"error is"+ e.getMessage());
			return Boolean.FALSE;
		}
	}
	
	public Boolean getFromLocal(){
		try {
			// Cleared first so a reused task does not keep old entries.
			tss.clear();
			tss.addAll(TSManager.getAllTS());
			// The current order is added as its own entry; an order with both a table and a tab
			// yields two entries. A null current order throws and gives FALSE.
			if(ePOSApplication.getCurrentOrder().tableID != null){
				TableStatus ts = new TableStatus();
				ts.tableID = ePOSApplication.getCurrentOrder().tableID;
				ts.guestCount = ePOSApplication.getCurrentOrder().guests;
				ts.startedBy = ePOSApplication.getCurrentOrder().startByStaffID;
				tss.add(ts);
			}
			if(ePOSApplication.getCurrentOrder().tabName != null){
				TableStatus ts = new TableStatus();
				ts.tab = ePOSApplication.getCurrentOrder().tabName;
				ts.guestCount = ePOSApplication.getCurrentOrder().guests;
				ts.startedBy = ePOSApplication.getCurrentOrder().startByStaffID;
				tss.add(ts);
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			LogUtils.e(TAG,"error is"+ e.getMessage());
			return Boolean.FALSE;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The list is passed only when loading succeeded.
		if (Boolean.TRUE.equals(result)) {
			// Hands over the task's own list object, which the adapter receives directly.
			adpater.setData(tss);
		}
	}
}
