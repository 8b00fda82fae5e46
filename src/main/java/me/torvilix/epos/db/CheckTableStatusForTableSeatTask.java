/*
 * Loads the statuses of a table and its seats into the shared static map TableSeatAdapter.tss,
 * then opens RecallActivity in seat mode. A server reads TSManager; a client runs
 * "TS_GET_TABLE_AND_SEAT" and "TBL_GET_PREAUTH" over WSClient. Both paths pass through processTSS,
 * which flags statuses that have a matching pre-auth. On success, and only when ScreenShowActivity
 * is current, tblID and binfo are stored in TableSeatAdapter's static fields before the activity
 * starts. A progress indicator is shown before the work and hidden after it.
 */
package me.torvilix.epos.db;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.PreAuthInfo;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.NetCheck;
import me.torvilix.epos.socketio.TSManager;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.RecallActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.adapter.TableSeatAdapter;

public class CheckTableStatusForTableSeatTask extends AsyncTask<Void, Integer, Boolean> {

    String TAG = "TSTS";

    String tblID;
    Button binfo;

    public CheckTableStatusForTableSeatTask(String tblID, Button binfo){
        this.tblID = tblID;
        this.binfo = binfo;
    }

    @Override
    protected void onPreExecute() {
        try {
            ePOSApplication.currentActivity.showProgressNew();
        }catch (Exception e){}
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        if(NetCheck.isServer()){
            return getFromLocal();
        } else {
            return getFromNet();
        }
    }


    public Boolean getFromNet(){
        try {
            // The map is cleared before the queries, so a failed query leaves it empty rather than
            // holding another table's seats.
            TableSeatAdapter.tss.clear();
            List<TableStatus> tss = WSClient.getInstance().execClientList("TS_GET_TABLE_AND_SEAT", tblID, TableStatus.class);
            List<PreAuthInfo> preAuths = WSClient.getInstance().execClientList("TBL_GET_PREAUTH", tblID, PreAuthInfo.class);
            processTSS(preAuths, tss);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Matching ignores case, so "T5@S1" matches "t5@s1". An entry whose comparison throws, such as
     * one with a null tableID, is logged and skipped rather than ending the search.
     */
    private boolean hasTbls(List<PreAuthInfo> prs, String tableID){
        for(int i = 0 ; i < prs.size(); i ++){
            try {
                PreAuthInfo tbl = prs.get(i);
                Log.e("HKHK", "need compare " + tbl.tableID + " with " + tableID);
                if (tbl.tableID.equalsIgnoreCase(tableID)) {
                    return true;
                }
            }catch(Exception e){
                Log.e("HKHK", "comapre error " + e.toString());
            }
        }
        return false;
    }


    /**
     * A null or empty status list adds nothing. Entries are keyed by tableID, so a later duplicate
     * replaces an earlier one.
     */
    private void processTSS(List<PreAuthInfo> preAuths, List<TableStatus> tss){
        if(tss != null){
            if(tss.size() > 0 ){
                for(int i = 0; i < tss.size(); i ++) {
                    TableStatus ts = tss.get(i);
                    if (preAuths != null && preAuths.size() > 0 &&  hasTbls(preAuths, ts.tableID)) {
                        ts.pre_auth = true;
                    }
                    TableSeatAdapter.tss.put(ts.tableID, ts);
                }
            }
        }
    }

    public Boolean getFromLocal(){
        try {
            TableSeatAdapter.tss.clear();
            List<TableStatus> tss = TSManager.getAllTS(tblID);
            List<PreAuthInfo> preAuths = TSManager.getPreAuthTBls(tblID);
            processTSS(preAuths, tss);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }


    @Override
    protected void onPostExecute(Boolean result) {

        try {
            ePOSApplication.currentActivity.hideProgressNew();
        }catch (Exception e){}
        BaseActivity currentActivity = ePOSApplication.currentActivity;
        if (currentActivity instanceof ScreenShowActivity) {
            ScreenShowActivity sa = (ScreenShowActivity) currentActivity;
            try {
                currentActivity.hideProgress();
            }catch(Exception e){
                e.printStackTrace();
            }
            // On failure, no screen opens, and the only visible effect is the progress indicator
            // closing.
            if(result) {
                TableSeatAdapter.table_id_prefix = tblID;
                TableSeatAdapter.binfo = binfo;
                Intent i = new Intent(ePOSApplication.currentActivity, RecallActivity.class);
                i.putExtra("SEATMODE", true);
                i.putExtra("TBLID", tblID);
                ePOSApplication.currentActivity.startActivityForResult(i, TableSeatAdapter.TABLE_SEAT_PLAN_SELECTED);
                Log.e("TBLTBL" , "show tbl activity");
            }
        }
    }

}
