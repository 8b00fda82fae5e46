/*
 * Looks up the status of one table ID in the background, then decides on the UI thread what to do
 * with the current order. On a server the status comes from TSManager; on a client it comes from
 * WSClient with "TS_GET_TABLE". When the current screen ID lies in the table-screen range, the
 * status is handed to TableManager, with a placeholder built from the current order if none was
 * found. Otherwise TSNull or TSNotNull chooses between opening, appending, recalling, moving items
 * or changing the table number. Every branch reads and changes ePOSApplication's shared current
 * order and current activity.
 */
package me.torvilix.epos.db;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.util.List;

import me.torvilix.epos.HardwareManager;
import me.torvilix.epos.R;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.TableStatus;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.printing.ToChangeTableNoTicket;
import me.torvilix.epos.socketio.TSManager;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.table.TableManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.SettingsUtils;

public class CheckTSForTableIDTask extends AsyncTask<Void, Void, TableStatus> {
    String tableID = null;
    long screenID = 0;
    /**
     * Read once from the "PRINTCHANGETABLE" setting when the task is built, defaulting to false;
     * it only decides whether the server branch of the change-table dialog queues a change ticket.
     */
    public boolean PRINT_CHANGE_TABLE = SettingsUtils.getValue("PRINTCHANGETABLE", false) ;
    public CheckTSForTableIDTask(String tableID, long screenID){
        this.tableID = tableID;
        this.screenID = screenID;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected TableStatus doInBackground(Void... voids) {
        try {
            // Every lookup waits 500 ms before querying, so the result arrives at least half a
            // second after execute().
            Thread.sleep(500);
            Log.e("HKHK", "sleep 500 tblID " + tableID);
            if (ePOSApplication.IS_SERVER) {
                List<TableStatus> tss = TSManager.getTSForTableID(tableID);
                // An empty server list makes get(0) throw; the catch below turns that into null,
                // so an empty result ends the same way on server and client.
                return tss.get(0);
            } else {
                List<TableStatus> tss = WSClient.getInstance().execClientList("TS_GET_TABLE", tableID, TableStatus.class);
                if(tss.size() > 0){
                    return tss.get(0);
                }
                return null;
            }
        }catch (Exception e){
            // Any failure, including a network error, returns null, which onPostExecute treats the
            // same as a table with no status.
            Log.e("HKHK", "get ts error " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(TableStatus tableStatus) {
        // The range is inclusive at both ends: with TABLE_SCREEN_ID = T, a current screen of T+5
        // goes to TableManager, while T+6 falls through to TSNull or TSNotNull.
        if (ePOSApplication.currentScreenID >= ePOSApplication.TABLE_SCREEN_ID &&
                ePOSApplication.currentScreenID <= ePOSApplication.TABLE_SCREEN_ID + 5) {

            if(tableStatus == null){
                // The placeholder keeps the call to TableManager non-null. Its orderID falls back
                // to 0L only when reading the current order's id throws; startedBy below has no
                // such guard.
                tableStatus = new TableStatus();
                tableStatus.tableID = tableID;
                try {
                    tableStatus.orderID = ePOSApplication.getCurrentOrder().id;
                }catch (Exception e){
                    tableStatus.orderID = 0L;
                }
                tableStatus.startedBy = ePOSApplication.getCurrentOrder().startByStaffID;
                tableStatus.status = null;
            }
            TableManager.getInstance().execFunction(tableStatus, tableID);
        } else {
            if (tableStatus == null) {
                TSNull(tableID, screenID);
            } else {
                TSNotNull(tableStatus, screenID);
            }
        }
    }

    /**
     * No status means the table is free. An unsaved, empty order opens the table through
     * OpenTableTask with the fixed argument 1L. An unsaved order that has items is appended to the
     * table. A saved order that already has a table asks to renumber it, but only on
     * ScreenShowActivity. A saved order with no table is appended.
     */
    private void TSNull(String tblID, long screenID){
        Order o = ePOSApplication.getCurrentOrder();
        if(o.id == null){
            if(o.isEmpty()) {
                new OpenTableTask(null, tblID, 1L, screenID).execute();
            } else {
                new AppendTableTask(o, tblID, screenID).execute();
            }
        }
        if(o.id != null){
            if(o.tableID != null){
                if(ePOSApplication.currentActivity instanceof ScreenShowActivity) {
                    showConfirmChangeTableNo(tblID);
                }
            } else {
                new AppendTableTask(o, tblID, screenID).execute();
            }
        }
    }

    private void TSNotNull(TableStatus tableStatus, long screenID){
        Order o = ePOSApplication.getCurrentOrder();
        // Blocks a table locked by another terminal. For example, if the status is locked with
        // termID 3 and this terminal is 5, the message ends with 3 and nothing else happens. A
        // termID of 0 never blocks.
        if(tableStatus.isLocked() && tableStatus.termID != 0 && tableStatus.termID.intValue() != ePOSApplication.termID ) {
            UIManager.alert(UIManager.getString( R.string.MSG_TABLE_OPENED_AT) + tableStatus.termID);
            return;
        }
        // When tables are locked to users and the employee's job code cannot recall others, only
        // the staff member who started the table may go on. If looking up that employee fails, the
        // alert is skipped but the method still returns.
        if(TSManager.LOCK_TO_USER && !ePOSApplication.employee.jobCode.recallOthers()){
            if(tableStatus.startedBy != ePOSApplication.employee.recordID ) {
                try {
                    Employee e = DataSource.getUserByID(tableStatus.startedBy);
                    UIManager.alert(UIManager.getString(R.string.MSG_TABLE_STARTED_BY_OTHER) + e.FirstName + " " + e.LastName);
                } catch (Exception e) {
                }
                return;
            }
        }
        // An unsaved, empty order recalls the table's order, and an unsaved order that has items
        // asks to move them onto the table. A saved order only gets an alert and is left
        // unchanged.
        if(o.id == null) {
            if (o.isEmpty()) {
                new RecallTableTask(tableStatus.orderID, screenID, null).execute();
            } else {
                showConfirmMoveItemToTableNo(tableStatus, o);
            }
        } else {
            if(o.isEmpty()) {
                UIManager.alert("Please Close This Zero Bill");
            } else {
                UIManager.alert("Use Merge Table Function");
            }
        }
    }

    /**
     * Casts the current activity to ScreenShowActivity, which TSNull checks before calling. On OK,
     * the order's tableName and tableID both become tbl and splitID is cleared. The server then
     * saves the order, may queue a ticket, and refreshes the order and the table buttons; a client
     * sends "TBL_CHANGE_NO" in the background and refreshes when that finishes. Cancel only
     * dismisses.
     */
    private void showConfirmChangeTableNo(String tbl){
        Log.e("HKHK", "current act before confirm " + ePOSApplication.currentActivity);
        ScreenShowActivity sa  = (ScreenShowActivity)ePOSApplication.currentActivity;
        final NormalDialog dialog = new NormalDialog(sa);
        dialog.isTitleShow(false)
                .cornerRadius(5)
                .content("\nDo you want change table no to : " + tbl + "\n")
                .contentTextSize(40)
                .contentGravity(Gravity.CENTER)
                .contentTextColor(Color.BLACK)
                .dividerColor(Color.parseColor("#222222"))
                .btnTextSize(30,30)
                .btnText("Cancel", "OK")
                .widthScale(ePOSApplication.IS_HAND_HELD?0.9F : 0.45f)
                .heightScale(0.8f)
                .show();

        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        final Order order = ePOSApplication.getCurrentOrder();
                        // The previous table ID is kept before it is overwritten so the change
                        // ticket can receive both the old and the new number.
                        String tableID = order.tableID;
                        order.tableName = order.tableID = tbl;
                        order.splitID = null;
                        try {
                            if(ePOSApplication.IS_SERVER ) {
                                DAO.getInstance().getDao(Order.class).createOrUpdate(order);
                                if(PRINT_CHANGE_TABLE){
                                    HardwareManager.getHM(ePOSApplication.context).addJob(ToChangeTableNoTicket.getToPrint(order.id, tableID, tbl));
                                }
                                sa.updateOrder();
                                new CheckTableStatusTask(null).execute();
                            }  else {
                                new AsyncTask<Void, Void, Void>(){

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        sa.updateOrder();
                                    }

                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        TableStatus ts = new TableStatus();
                                        ts.orderID = order.id;
                                        // The tableID joins the order's tableID and tbl with ";"
                                        // into one field, because "TBL_CHANGE_NO" receives a
                                        // single TableStatus.
                                        ts.tableID = order.tableID + ";" + tbl;
                                        ts.startedBy = order.startByStaffID;
                                        WSClient.getInstance().execClient("TBL_CHANGE_NO", ts, String.class);
                                        return null;
                                    }
                                }.execute();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * On OK, the order already on the target table is recalled by its orderID with screen ID 0L,
     * and the unsaved current order is passed along with it. Cancel only dismisses.
     */
    private void showConfirmMoveItemToTableNo(TableStatus ts, Order order){
        BaseActivity sa  = ePOSApplication.currentActivity;
        final NormalDialog dialog = new NormalDialog(sa);
        dialog.isTitleShow(false)
                .cornerRadius(5)
                .content("\nDo you want move all items to table no  : " + ts.tableID + "\n")
                .contentTextSize(40)
                .contentGravity(Gravity.CENTER)
                .contentTextColor(Color.BLACK)
                .dividerColor(Color.parseColor("#222222"))
                .btnTextSize(30,30)
                .btnText("Cancel", "OK")
                .widthScale(ePOSApplication.IS_HAND_HELD?0.9F : 0.45f)
                .heightScale(0.8f)
                .show();

        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        try {
                            new RecallTableTask(ts.orderID, 0L, order).execute();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

}
