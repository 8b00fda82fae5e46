/*
 * Loads the open tab orders into ePOSApplication.recallOrders, then opens RecallActivity for a
 * result, or shows a dialog when none are found or loading failed. The shared list is cleared on
 * the main thread before the background load starts. The server terminal reads the orders from
 * TableManager, and a client requests ORDER_GET_ALL_OPEN_TAB from the server.
 */
package me.torvilix.epos.db;

import android.content.Intent;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.table.TableManager;
import me.torvilix.epos.ui.activity.RecallActivity;

public class RecallTableSeatTask extends AsyncTask<Void, Integer, Boolean>{

	List<Order> results;
	int requestCode;
	int type;
	/**
	 * type is passed to RecallActivity as the RECALLTYPE extra, and requestCode is used for
	 * startActivityForResult.
	 */
	public RecallTableSeatTask(int type, int requesCode){
		this.type = type;
		this.requestCode = requesCode;
	}
	
	private boolean getLocal(){
		ePOSApplication.recallOrders = TableManager.getInstance().getOpenTabOrders();
		return true;
	}

	
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {
			if(ePOSApplication.IS_SERVER){
				getLocal();
			}else{
				List<Order> tabs = WSClient.getInstance().execClientList("ORDER_GET_ALL_OPEN_TAB", null, Order.class);
				// A null reply counts as a load failure, not as an empty list.
				if(tabs == null)
					return false;
				ePOSApplication.recallOrders = tabs;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Only the server rebuilds its database helper, because only the server reads local
			// data.
			if(ePOSApplication.IS_SERVER){
				DAO.getInstance().rebuild();
			}
			return false;
		}
	}
	@Override
	protected void onPreExecute() {
		ePOSApplication.recallOrders.clear();
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {
		   // Typically, you would update a progress bar here or within other UI.
		   // This method is also used to pass information from the doInBackground method
		   // back to the main thread during processing.
	}
	@Override
	protected void onPostExecute(final Boolean result) {
		if(result){
			// A null or empty list shows "No Check Found" instead of opening the recall screen.
			if(ePOSApplication.recallOrders!=null && ePOSApplication.recallOrders.size()>0){
				try{
					Intent intent = new Intent(ePOSApplication.currentActivity,RecallActivity.class);
					intent.putExtra("RECALLTYPE", type);
					ePOSApplication.currentActivity.startActivityForResult(intent ,requestCode);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try {
					new MaterialDialog.Builder(ePOSApplication.currentActivity)
							.content("\n\nNo Check Found!\n\n")
							.contentGravity(GravityEnum.CENTER)
							.buttonsGravity(GravityEnum.CENTER)
							.neutralText("Close")
							.show();

				}catch(Exception e){
					e.printStackTrace();
				}

			}
		}else{
			try {
				new MaterialDialog.Builder(ePOSApplication.currentActivity)
						.content("\n\nUnable to load open checks!\n\n")
						.contentGravity(GravityEnum.CENTER)
						.buttonsGravity(GravityEnum.CENTER)
						.neutralText("Close")
						.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
