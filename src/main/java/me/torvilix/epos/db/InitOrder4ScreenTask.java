/*
 * Sets up the current order for the order screen. A held order for the employee is recalled when
 * allowed: from the local store on the server, over the socket client otherwise. If none comes
 * back, a fresh order is built with service charge, auto item and default area. Results go to
 * ePOSApplication's shared current order. onPostExecute then refreshes ScreenShowActivity if it is
 * showing.
 */
package me.torvilix.epos.db;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.area.AreaManager;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.LoginInfo;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.NetworkUtils;

public class InitOrder4ScreenTask extends AsyncTask<Void, Integer, Boolean> {
	
	String TAG = "HKHK";
	Long employeeID;
	Long AUTOPLU = 0l;
	boolean noRunShowScreen;
	
	private boolean onlyNewOrder;

	public InitOrder4ScreenTask(Long employeeID, boolean onlyNewOrder) {
		this(employeeID, onlyNewOrder, false);
	}
	
	public InitOrder4ScreenTask(Long employeeID, boolean onlyNewOrder, boolean noRunShowScreen) {
		this.employeeID = employeeID;
		this.onlyNewOrder = onlyNewOrder;
		this.noRunShowScreen = noRunShowScreen;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ePOSApplication.context);
		Log.e("W-BO", "init order 4 screen");
		try {
			// AUTOPLU comes from preferences; a missing or non-numeric value gives 0, which
			// disables the auto item.
			AUTOPLU = Long.parseLong(preferences.getString("AUTOPLU", "0"));
		} catch (Exception e) {
			AUTOPLU = 0l;
		}
	}
	
	private Order recallHoldOrderNet(Long employeeID){
		try {
			// Any failure in the remote call returns null, which the caller treats as no held
			// order.
			return WSClient.getInstance().execClient("ORDER_HOLD_GET", 
					new LoginInfo(employeeID.longValue(), new Long(ePOSApplication.termID).longValue()), Order.class);
		} catch (Exception e) {
			return null;
		}
	}
	
	private Order recallHoldOrder(Long employeeID){
		try {
			return OrderManager.getInstance().getLocalHoldOrder(
					new LoginInfo(employeeID.longValue(), new Long(ePOSApplication.termID).longValue()));
		} catch (Exception e) {
			return null;
		}
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {

			ePOSApplication.IPADDRESS = NetworkUtils.getIPAddress(true).replace(".", "");
			
			Order hold = null;
			// With onlyNewOrder set, recall is skipped and a new order is always built.
			if(onlyNewOrder == false){			
				if(ePOSApplication.IS_SERVER)
					hold = recallHoldOrder(employeeID);
				else{
					hold = recallHoldOrderNet(employeeID);
					// When a held order comes back, it is fetched again after two seconds and the
					// second result is used; if that one is null, a new order is built.
					if(hold != null){
						Thread.sleep(2000);
						hold = recallHoldOrderNet(employeeID);
					}
				}
			}
			
			if (hold == null) {
				ePOSApplication.mode = 0;
				ePOSApplication.qty = "";
				ePOSApplication.selectedItems.clear();
				ePOSApplication.selectedPositions.clear();
				Order o = new Order();
				o.splitID = null;
				o.newOrder();
				o.usingTermID = ePOSApplication.termID;
				// The order is made current before addSC and addAutoPLU run on it.
				ePOSApplication.setCurrentOrder(o);
				o.addSC();
				addAutoPLU(o);
				AreaManager.getInstance().setDefault_area();
			}else{
				ePOSApplication.setCurrentOrder(hold);
			}
			// For the GPPAXMP card vendor, when the order screen is not in front, the task pauses
			// half a second before finishing.
			if(ePOSApplication.CARD_VENDOR.equalsIgnoreCase("GPPAXMP")
					 && !(ePOSApplication.currentActivity instanceof ScreenShowActivity)){
				Thread.sleep(500);				
			}
		} catch (Exception e) {
		}
		// Exceptions are swallowed, so the result is always TRUE.
		return Boolean.TRUE;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		UIManager.getActivity();
		if(ePOSApplication.currentActivity instanceof ScreenShowActivity){
			try {
				UIManager.updateOrderWithSplits();
			} catch (Exception e) {
			}
			// noRunShowScreen keeps the split refresh but skips returning home and the table
			// status update.
			if(noRunShowScreen == false){
				ScreenShowActivity.returnHome();
				((ScreenShowActivity)ePOSApplication.currentActivity)
					.updateTableStatus();
			}
		}
	}
	
	private void addAutoPLU(Order currentOrder) {
		PLU plu = null;
		if (AUTOPLU > 0) {
			plu = DataSource.getItem(AUTOPLU);
			// An AUTOPLU id with no matching item is silently ignored; otherwise one unit is
			// added.
			if (plu != null) {
				OrderManager.getInstance().addItem(currentOrder, plu, 1L, plu.id + "", null, null, 0L);
			}
		}
	}
}
