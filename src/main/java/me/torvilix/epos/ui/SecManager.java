package me.torvilix.epos.ui;

import android.content.DialogInterface;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import me.torvilix.epos.LoginManager;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.security.SecListener;

/**
 * Security checks before a function, item, discount or media runs. An employee may do what his
 * job code's security level reaches; otherwise a manager with the level enters his login code.
 * approvedBy is who allowed it (the voids and refunds record it).
 */
public class SecManager {
    public static Employee approvedBy;
    private static SecManager instance;

    private int pendingLevel;
    private SecListener pendingListener;

    public static synchronized SecManager getInstance() {
        if (instance == null) {
            instance = new SecManager();
        }
        return instance;
    }

    static int levelOf(Employee e) {
        if (e == null || e.jobCode == null) return 0;
        return e.jobCode.SecurityLevel;
    }

    /** The menu gives functions no security level of their own: the logged in employee runs them. */
    public void checkSecuirtyFunction(long functionID, SecListener listener) {
        approvedBy = ePOSApplication.employee;
        listener.ok();
    }

    public void checkSecuirtyLevel(int level, SecListener listener) {
        if (level <= levelOf(ePOSApplication.employee)) {
            approvedBy = ePOSApplication.employee;
            listener.ok();
            return;
        }
        pendingLevel = level;
        pendingListener = listener;
        showCheckLoginCodeDialog(true);
    }

    /**
     * Asks for a login code. With a check waiting, a manager with the level approves it; without
     * one (the screen is locked) only the logged in employee's code lets the work go on.
     */
    public void showCheckLoginCodeDialog(boolean cancelable) {
        new MaterialDialog.Builder(ePOSApplication.currentActivity)
                .theme(Theme.LIGHT)
                .title(pendingListener != null ? "Manager Login Code" : "Login Code")
                .cancelable(cancelable)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingListener = null;
                    }
                })
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                .input("", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        codeEntered(input.toString());
                    }
                })
                .show();
    }

    /** Handles a code typed into the dialog; true when it let the work go on. */
    public boolean codeEntered(String code) {
        Employee e = DataSource.getUserByLoginCode(code);
        LoginManager.getLM().loadJobCode(e);
        SecListener l = pendingListener;
        if (l != null) {
            pendingListener = null;
            if (e != null && pendingLevel <= levelOf(e)) {
                approvedBy = e;
                l.ok();
                return true;
            }
            UIManager.alertUI("Not Authorized!", 3000);
            return false;
        }
        if (e != null && ePOSApplication.employee != null
                && e.recordID.equals(ePOSApplication.employee.recordID)) {
            return true;
        }
        UIManager.alertUI("Wrong Login Code!", 3000);
        showCheckLoginCodeDialog(false);
        return false;
    }
}
