/*
 * Gives every screen the shared plumbing: it registers itself as ePOSApplication.currentActivity
 * on create and resume, can wrap its layout in a drawer holding the global menu, and routes that
 * menu's commands. Keystrokes that reach no usable text field are gathered in scanBuffer until
 * Enter and then passed to scanned, which subclasses override. showMessage and the progress dialog
 * methods post their work to the UI thread, so background tasks may call them. Commands guarded by
 * the manager password flow through showPasswordDialog, checkPassword and passwordOK.
 */
package me.torvilix.epos.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import com.wbo.apk.DownloadAPKTask;

import me.torvilix.epos.R;
import me.torvilix.epos.Utils;
import me.torvilix.epos.Version;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.report.ReportPrinter;
import me.torvilix.epos.setting.SettingTools;
import me.torvilix.epos.ui.DialogUtils;
import me.torvilix.epos.ui.LocaleManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.adapter.GlobalMenuAdapter;
import me.torvilix.epos.utils.SettingsUtils;

/**
 * Base of every screen. It makes itself ePOSApplication.currentActivity, shows the progress
 * dialogs and the message line (the title) the tasks ask for, asks for the manager password, and
 * turns the keystrokes of a keyboard-wedge scanner or card reader (ending with Enter) into
 * scanned(code).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first showProgress and reused afterwards; each show and dismiss is guarded by
     * isShowing.
     */
    private Dialog progressDialog;
    private Dialog progressNewDialog;
    private Dialog progressTextDialog;
    /**
     * Characters typed while no usable EditText has focus; Enter delivers them and empties the
     * buffer.
     */
    private final StringBuilder scanBuffer = new StringBuilder();
    /**
     * The text now in the title; a delayed clear compares against it so it removes only its own
     * message.
     */
    public String lastMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and again in onResume, so that coming back from another screen points the app
        // at this one again.
        ePOSApplication.currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ePOSApplication.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Dismisses any wait dialog still open before the activity goes away.
        hideProgress();
        hideProgressNew();
        hideProgressText();
        super.onDestroy();
    }

    /** Whether the screen carries the global menu drawer. */
    protected boolean shouldInstallDrawer() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!shouldInstallDrawer()) {
            super.setContentView(layoutResID);
            return;
        }
        // Inflating without a parent and going through setContentView(View) keeps the drawer
        // wrapping in one place; the root's own layout params are dropped, and installDrawer gives
        // it MATCH_PARENT.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        if (!shouldInstallDrawer()) {
            super.setContentView(view);
            return;
        }
        super.setContentView(installDrawer(view));
    }

    /**
     * Puts the screen into a drawer layout whose left drawer is the global menu (settings, menu
     * updates, reports, about, exit). The menu is built when the drawer opens.
     */
    private View installDrawer(View content) {
        final DrawerLayout drawer = new DrawerLayout(this);
        drawer.addView(content, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ListView menu = new ListView(this);
        menu.setBackgroundColor(Color.WHITE);
        // 320 dp converted to pixels, e.g. 640 px at density 2.0.
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(
                (int) (320 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
        // START puts the drawer on the left in left-to-right layouts.
        lp.gravity = Gravity.START;
        drawer.addView(menu, lp);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The menu is built on the first opening only; later openings reuse the adapter.
                if (menu.getAdapter() == null) {
                    menu.setAdapter(new GlobalMenuAdapter(BaseActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            drawer.closeDrawers();
                            // Each menu row's tag names its command, turned into a string for
                            // onGlobalMenu.
                            onGlobalMenu(String.valueOf(v.getTag()));
                        }
                    }));
                }
            }
        });
        return drawer;
    }

    /** What an entry of the global menu does. */
    protected void onGlobalMenu(String cmd) {
        // An unknown command does nothing; subclasses can override this method to add their own
        // commands.
        if ("Settings".equals(cmd)) {
            // Started by class name, so this class needs no compile-time reference to
            // SettingsActivity.
            startActivity(new Intent().setClassName(this, "me.torvilix.epos.ui.activity.SettingsActivity"));
        } else if ("NETSETTING".equals(cmd)) {
            SettingTools.getInstance().showLoadSettingUI();
        } else if ("SERVER".equals(cmd)) {
            // the server till this till connects to (setting SERVERIP); the app starts again on it
            UIManager.showInputTextDialog(this, "Server IP", ePOSApplication.SERVER_IP, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog hands its EditText over as the view; the trimmed text is stored
                    // and the app restarted to use it.
                    SettingsUtils.setValue("SERVERIP", ((EditText) v).getText().toString().trim());
                    Utils.restart();
                }
            });
        } else if ("Sync".equals(cmd)) {
            // Receiving the menu needs the manager password first.
            showPasswordDialog("UPDATE");
        } else if ("REPORT".equals(cmd)) {
            UIManager.showItems(LocaleManager.getLocaleString(R.string.lbl_reports), java.util.Arrays.asList("X Report", "Z Report"),
                    new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // Row 0 is the X report; any other row prints the Z report.
                            if (which == 0) {
                                ReportPrinter.getInstance().printX();
                            } else {
                                ReportPrinter.getInstance().printZ();
                            }
                            dialog.dismiss();
                        }
                    });
        } else if ("Update".equals(cmd)) {
            new DownloadAPKTask(this, null, false).execute();
        } else if ("About".equals(cmd)) {
            UIManager.showMessageOnly(this, "About", "Version " + Version.getVersion());
        } else if ("Exit".equals(cmd)) {
            // Closes this screen and every screen below it with the same affinity in the task.
            finishAffinity();
        }
    }

    /** Whether the back key may leave the screen. */
    public boolean isBackAllowed() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // A subclass returns false from isBackAllowed to keep the operator on the screen.
        if (isBackAllowed())
            super.onBackPressed();
    }

    /** A code read by the scanner or card reader. */
    public void scanned(String code) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View focus = getCurrentFocus();
        // A focused, enabled text field gets its keys normally so the operator can type; only
        // otherwise are keys read as scanner input.
        if (focus instanceof EditText && ((EditText) focus).isEnabled() && focus.isFocusable()) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int key = event.getKeyCode();
            // Enter with an empty buffer is not consumed and falls through to the normal dispatch.
            if (key == KeyEvent.KEYCODE_ENTER || key == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (scanBuffer.length() > 0) {
                    String code = scanBuffer.toString();
                    // Cleared before scanned runs, so the next code starts empty; the keys 1, 2, 3
                    // and then Enter give scanned("123").
                    scanBuffer.setLength(0);
                    scanned(code);
                    return true;
                }
            } else {
                int c = event.getUnicodeChar();
                // getUnicodeChar gives 0 for keys with no character, such as Shift, so those keys
                // and control characters pass through; key-up events are never buffered.
                if (c > 0 && !Character.isISOControl(c)) {
                    scanBuffer.append((char) c);
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /** Keeps the soft keyboard from popping up on this screen (it shows only when asked for). */
    public void hideKeyboard() {
        // ALWAYS_HIDDEN keeps the soft keyboard hidden when the window gains focus.
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showMessage(String msg, boolean error, boolean bShowing) {
        showMessage(msg, error, bShowing, 0);
    }

    /**
     * Shows msg in the message line (the title), red when it is an error. bShowing asks for the
     * message to stay in view; duration (ms, 0 = until the next message) then clears it again.
     */
    public void showMessage(final String msg, final boolean error, final boolean bShowing, final int duration) {
        // Posted to the UI thread so that background tasks can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null message clears the title.
                lastMessage = msg == null ? "" : msg;
                SpannableString s = new SpannableString(lastMessage);
                if (error) {
                    s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);
                }
                setTitle(s);
                if (duration > 0) {
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Clears only if no newer message has taken its place: "A" shown for
                            // 3000 ms, then "B" after 1000 ms, leaves "B" in view at 3000 ms.
                            if (msg != null && msg.equals(lastMessage)) {
                                lastMessage = "";
                                setTitle("");
                            }
                        }
                    }, duration);
                }
            }
        });
    }

    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception while creating or showing the dialog is swallowed, so a failed
                // dialog does not break the calling task.
                try {
                    // Created once and reused; the isShowing check keeps a second call from
                    // showing it twice.
                    if (progressDialog == null)
                        progressDialog = DialogUtils.getProgressDialog(BaseActivity.this);
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                } catch (Exception e) {
                }
            }
        });
    }

    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss(progressDialog);
            }
        });
    }

    public void showProgressNew() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressNewDialog == null)
                        progressNewDialog = DialogUtils.getProgressDialog(BaseActivity.this);
                    if (!progressNewDialog.isShowing())
                        progressNewDialog.show();
                } catch (Exception e) {
                }
            }
        });
    }

    public void hideProgressNew() {
        dismiss(progressNewDialog);
    }

    /** A wait dialog with a text; text may be null. */
    public void showProgressText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call replaces the open text dialog with a new one, because the text is
                    // set only when a dialog is built.
                    if (progressTextDialog != null && progressTextDialog.isShowing())
                        progressTextDialog.dismiss();
                    progressTextDialog = DialogUtils.getWaitDialog(BaseActivity.this, text == null ? "" : text);
                    progressTextDialog.show();
                } catch (Exception e) {
                }
            }
        });
    }

    public void hideProgressText() {
        dismiss(progressTextDialog);
    }

    /**
     * Works on the dialog as it is at the call; a null dialog, one never created, does nothing.
     */
    private void dismiss(final Dialog d) {
        if (d == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // isShowing is checked on the UI thread, just before dismissing.
                    if (d.isShowing())
                        d.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Asks for the manager password and, when it matches, runs cmd ("UPDATE": receive the menu
     * from the back office).
     */
    public void showPasswordDialog(final String cmd) {
        // The false argument forbids empty input, so OK needs at least one digit.
        new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title("Password")
                .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                .input("", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (checkPassword(input.toString())) {
                            passwordOK(cmd);
                        } else {
                            // Nothing runs; the red message clears after 3000 ms unless a newer
                            // one replaces it.
                            showMessage("Wrong Password", true, true, 3000);
                        }
                    }
                })
                .negativeText("Cancel")
                .show();
    }

    /** The manager password is the reset password of the settings. */
    public boolean checkPassword(String pw) {
        // A null input never matches.
        return pw != null && pw.equals(me.torvilix.epos.utils.PasswordManager.getResetPW());
    }

    protected void passwordOK(String cmd) {
        // The command is matched ignoring case; any other command does nothing here, and
        // subclasses may override this method to handle more.
        if ("UPDATE".equalsIgnoreCase(cmd)) {
            new me.torvilix.epos.db.WBODownloadTask(this, -1L).execute();
        }
    }
}
