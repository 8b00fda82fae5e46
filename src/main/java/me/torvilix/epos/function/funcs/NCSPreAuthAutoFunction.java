/*
 * Finds the latest pre-authorization for the current order's table and, once the user confirms,
 * sends it for completion through the NewCastles card service. execute fetches the record on a
 * background thread through TSManager. onPostExecute then passes it to handleResult on the UI
 * thread. handleResult rejects a missing record or one taken on another terminal, and only then
 * opens the confirmation dialog.
 */
package me.torvilix.epos.function.funcs;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.R;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.PreAuthInfo;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.newcastles.CreditCardService4NewCastles;
import me.torvilix.epos.socketio.TSManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;

public class NCSPreAuthAutoFunction extends AbstractBaseFunction{
    /**
     * Message shown when the lookup returns nothing, or returns a record whose table ID is null or
     * empty.
     */
    String NO_PREAUTH = "No Preauth Record Found!";
    @Override
    public void register(FunctionManager functionManager) {
        functionManager.registerFunction(FunctionList.CASTLE_PREAUTH_AUTO,this);
    }
    @Override
    public void execute(Button data, View v) {
        // The table ID is read once and captured by the background task. Reassigning the order's
        // field after the tap does not change which record is fetched.
        String tbl = ePOSApplication.getCurrentOrder().tableID;
        // With no table there is nothing to look up, so the tap ends here without any message.
        if(tbl == null || tbl.length() <= 0){
            return;
        }
        new AsyncTask<Void, Void, PreAuthInfo >(){
            @Override
            protected PreAuthInfo  doInBackground(Void[] params) {
                // Runs off the UI thread. Its result may be null and is delivered unchanged to
                // onPostExecute.
                return TSManager.getLastPreAuth(tbl);
            }
            @Override
            protected void onPostExecute(PreAuthInfo _result) {
                handleResult(_result);
            }
        }.execute();
    }


    private void handleResult(PreAuthInfo _result) {
        // Null, a null table ID and an empty table ID are all treated as no record.
        if(_result == null || _result.tableID == null || _result.tableID.length() == 0){
            UIManager.alertUI(NO_PREAUTH,5000);
            return;
        }
        // Only the terminal whose termID matches the record's closeTerm may complete it. Any other
        // terminal is told which terminal holds it.
        if(_result.closeTerm != ePOSApplication.termID) {
            UIManager.alertUI("Pre Auth was done on terminal " + _result.closeTerm, 5000);
            return;
        }
        showInputRefNoDialog(_result);
    }

    public void showInputRefNoDialog(final PreAuthInfo _result) {
        final BaseActivity ta = ePOSApplication.currentActivity;

        final EditText taskEditText = new EditText(ta);
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        taskEditText.setTextSize(20);
        ViewGroup fl = new FrameLayout(ta);
        FrameLayout.LayoutParams flparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flparam.leftMargin = 50;
        taskEditText.setLayoutParams(flparam);

        ViewGroup title1 = new FrameLayout(ta);
        FrameLayout.LayoutParams tflparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tflparam.topMargin = 50;
        tflparam.leftMargin = 50;
        TextView t = new TextView(ta);
        t.setTextSize(20);
        // The title shows the record's table, time and reference number above the confirmation
        // prompt, so the user confirms against the exact record that was found.
        t.setText("Last Pre Auth Info\nTable : "+_result.tableID+" Time : "+_result.time+"\nReference No: "+_result.refNo+"\n\n"+UIManager.getString(R.string.MSG_PRE_AUTH_CONFIRM));
        t.setLayoutParams(tflparam);
        title1.addView(t);
        final AlertDialog dialog = new AlertDialog.Builder(ta)
                .setCustomTitle(title1)
                .setView(fl)
                .setPositiveButton(UIManager.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the fetched record itself with the PREAUTHCOMPLETE action, so the
                        // user types no reference number.
                        CreditCardService4NewCastles.getInstance().postPreAuth("PREAUTHCOMPLETE", _result);
                    }
                }).setNegativeButton(UIManager.getString(R.string.CANCEL), null)
                .create();


        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The dialog's buttons exist only after it is shown, so their text size is set in this
        // listener rather than before show().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface di) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
            }
        });
        taskEditText.requestFocus();
        dialog.show();
    }
}
