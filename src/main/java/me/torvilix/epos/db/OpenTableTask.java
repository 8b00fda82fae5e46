/*
 * Works out which order belongs to a table on a background thread, then passes that order id to
 * RecallTableTask to show it. A terminal whose IS_SERVER flag is exactly false asks the server
 * over the socket client. Otherwise the local OrderManager answers. The progress indicator shown
 * in onPreExecute is hidden in onPostExecute, and any failure ends in a retry alert instead of a
 * recall.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.OrderInfo;
import me.torvilix.epos.socketio.data.TableInfo;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

public class OpenTableTask extends AsyncTask<Void, Integer, Boolean> {
	String TAG  = "WSWS";
	String tableID;
	/**
	 * Starts at -1 and keeps that value when the server reports no positive order id, so a table
	 * without an order is recalled with -1.
	 */
	Long orderID = -1l, guests = null;
	long screenID = 0;

	public OpenTableTask(ScreenShowActivity activity, String tableID, long guests, Long screenID){
		this.tableID = tableID;
		this.screenID = screenID;
		this.guests = guests;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		TableInfo table = new TableInfo(tableID, Integer.valueOf(ePOSApplication.termID), ePOSApplication.employee);

		// A null flag falls through to the local lookup, so only an explicit false goes over the
		// network.
		if(ePOSApplication.IS_SERVER!=null && !ePOSApplication.IS_SERVER){
			return checkNetOrderID();
		}

		OrderInfo orderInfo = OrderManager.getInstance().checkLocalOrderID(table);
		if(orderInfo==null)
			return false;
		this.orderID = orderInfo.orderID;
		return true;
	}

	private Boolean checkNetOrderID(){
		try {
			this.orderID = -1l;
			// Any exception from the request or from reading the reply makes the task report
			// failure.
			OrderInfo info = WSClient.getInstance().execClient("TBL_GET",
					new TableInfo(tableID, Integer.valueOf(ePOSApplication.termID), ePOSApplication.employee),
					OrderInfo.class);
			if (info.getOrderID()>0){
				try {
					this.orderID = info.getOrderID();
				}catch (NumberFormatException e){
					orderID = -1l;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPreExecute() {
		try{
			ePOSApplication.currentActivity.showProgressNew();
		}catch(Exception e){

		}
	}
	@Override
	protected void onProgressUpdate(Integer... progress) {

	}
	@Override
	protected void onPostExecute(final Boolean result) {
		try{
			ePOSApplication.currentActivity.hideProgressNew();
		}catch(Exception e){
		}
		if(result){
			( 	new RecallTableTask(orderID,
					screenID,
					null)).execute();
		}else{
			UIManager.alert("Server Error, Please Retry!");
		}
	}
}
