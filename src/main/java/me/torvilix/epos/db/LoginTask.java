package me.torvilix.epos.db;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import me.torvilix.epos.LoginManager;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.socketio.WSClient;
import me.torvilix.epos.socketio.data.LoginInfo;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * Opens the order screen for ePOSApplication.employee, with his job code loaded. A till that is not the server first tells
 * the server of the login (LOGIN); the server answers -1 when it requires its own software
 * version and the till runs another.
 */
public class LoginTask extends AsyncTask<Void, Void, Long> {
    private static final String TAG = "LoginTask";

    @Override
    protected Long doInBackground(Void... params) {
        LoginManager.getLM().loadJobCode(ePOSApplication.employee);
        if (ePOSApplication.IS_SERVER) {
            return (long) ePOSApplication.termID;
        }
        try {
            LoginInfo li = new LoginInfo(ePOSApplication.employee.recordID, ePOSApplication.termID);
            return WSClient.getInstance().execClient("LOGIN", li, Long.class);
        } catch (Exception e) {
            Log.e(TAG, "login " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        if (result != null && result == -1L) {
            UIManager.alertUI("Software version differs from the server, please update!", 5000);
            return;
        }
        BaseActivity a = ePOSApplication.currentActivity;
        Intent i = new Intent(a != null ? a : ePOSApplication.context, ScreenShowActivity.class);
        if (a == null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        (a != null ? a : ePOSApplication.context).startActivity(i);
    }
}
