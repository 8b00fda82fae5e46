/*
 * Repaints every table button on the floor-plan screen from the current table statuses. In the
 * background it reloads table groups when isHKNew holds. It then fills tss from TSManager or the
 * "TS_GET" request, and adds an entry for the current order's table. On completion, if
 * ScreenShowActivity is current, all buttons are reset first and each status is then painted.
 * Grouped tables paint every member of the group, and other tables paint the button found after
 * stripping any seat suffix.
 */
package me.torvilix.epos.db;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.NetCheck;
import me.torvilix.epos.socketio.TSManager;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.table.TableManager;
import me.torvilix.epos.table.TblBtnRender;
import me.torvilix.epos.tablegroup.TableGroupManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.LogUtils;

public class CheckTableStatusTask extends AsyncTask<Void, Integer, Boolean> {

    String TAG = "TSTS";

    /**
     * Filled in doInBackground and read in onPostExecute; AsyncTask runs these one after the
     * other, so the list is complete before painting.
     */
    List<TableStatus> tss = new ArrayList<TableStatus>();

    /**
     * The argument is ignored; the activity is taken from ePOSApplication.currentActivity when the
     * task completes.
     */
    public CheckTableStatusTask(ScreenShowActivity sa){
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        if(ePOSApplication.isHKNew()) {
            TableGroupManager.getInstance().loadTG();
        }
        if(NetCheck.isServer()){
            return getFromLocal();
        } else {
            return getFromNet();
        }
    }


    public Boolean getFromNet(){
        try {
            tss.clear();
            tss.addAll(WSClient.getInstance().execClientList("TS_GET", null, TableStatus.class));
            // Adds an entry for the current order's table so it is painted even before any saved
            // status exists. For example, an order on "T7" with 4 guests adds a status for T7 with
            // guestCount 4.
            if(ePOSApplication.getCurrentOrder().tableID != null){
                TableStatus mts = new TableStatus();
                mts.tableID = ePOSApplication.getCurrentOrder().tableID;
                mts.guestCount = ePOSApplication.getCurrentOrder().guests;
                mts.startedBy = ePOSApplication.getCurrentOrder().startByStaffID;
                tss.add(mts);
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }


    public Boolean getFromLocal(){
        try {
            tss.clear();
            tss.addAll(TSManager.getAllTS());

            if(ePOSApplication.getCurrentOrder().tableID != null){
                TableStatus mts = new TableStatus();
                mts.tableID = ePOSApplication.getCurrentOrder().tableID;
                mts.guestCount = ePOSApplication.getCurrentOrder().guests;
                mts.startedBy = ePOSApplication.getCurrentOrder().startByStaffID;
                tss.add(mts);
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            LogUtils.e(TAG, "error is" + e.getMessage());
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        BaseActivity currentActivity = ePOSApplication.currentActivity;
        if (currentActivity instanceof ScreenShowActivity) {
            ScreenShowActivity sa = (ScreenShowActivity) currentActivity;
            if(result) {
                Log.e("HKHK" , "tblbtns was checked  " + sa.tblBtns.size());
                // Every button is reset before painting, so a table freed since the last refresh
                // loses its old look.
                if(sa.tblBtns.size() > 0) {
                    Iterator<View> keys = sa.tblBtns.values().iterator();

                    Log.e("HKHK","reset all tablestatus");
                    while( keys.hasNext() ) {
                        View btn = keys.next();
                        TblBtnRender.getInstance().resetStatus(btn);
                    }
                    for (int i = 0; i < tss.size(); i++) {
                        TableStatus ts = tss.get(i);
                        if(ePOSApplication.isHKNew()) {
                            // An empty group list means the table is not grouped, so only its own
                            // button is painted.
                            List<String> table_ids = TableGroupManager.getInstance().getAllBros(ts.tableID);
                            if (table_ids.size() > 0) {
                                for(int k = 0; k < table_ids.size(); k ++) {
                                    String table_id = table_ids.get(k);
                                    View btn = sa.tblBtns.get(table_id);
                                    TblBtnRender.getInstance().setStatus(btn, ts);
                                }
                            } else {
                                View btn = sa.tblBtns.get(ts.tableID);
                                TblBtnRender.getInstance().setStatus(btn, ts);
                            }
                        } else {
                            String table_id = ts.tableID;
                            // seat entries carry an "@S" suffix; strip it to find the table button
                            if(TableManager.getInstance().containSeatInfo(ts.tableID)){
                                // For example, "T5@S2" gives n = 2 and table_id "T5", so a seat
                                // status paints its table's button.
                                int n = table_id.indexOf("@S");
                                table_id = ts.tableID.substring(0, n);
                            }
                            View btn = sa.tblBtns.get(table_id);
                            // Statuses for tables that have no button on this screen are skipped.
                            if(btn != null)
                            TblBtnRender.getInstance().setStatus(btn, ts);
                        }
                    }
                }
            }
        }
    }
}
