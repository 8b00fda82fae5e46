/*
 * Static helpers that let any thread drive the point-of-sale screens: they show dialogs, banners
 * and progress indicators, start activities, and forward screen and order refreshes. Most helpers
 * act on ePOSApplication.currentActivity, the activity that is showing. Helpers with names ending
 * in UI or InUI post their work to the main looper through a Handler, so background code can call
 * them. The rest run on the caller's thread, so they must be called on the main thread. The static
 * progressDialog field is shared by showProgress4Setting and hideProgress4Setting, which are meant
 * to be called as a pair.
 */
package me.torvilix.epos.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.torvilix.epos.R;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.hardware.paxpositive.MasterActivity;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.activity.SettingsActivity;

public class UIManager {
    /**
     * Holds the progress dialog shown on the settings screen. It is built by showProgress4Setting
     * and set back to null by hideProgress4Setting once it has been dismissed.
     */
    private static Dialog progressDialog;
    /**
     * Locale used by getLocaleString when the card vendor is TPV.
     */
    private static Locale LOCALE_SPAIN = new Locale("es", "ES");

    /**
     * Looks up a string resource through the application context. If the lookup throws, for
     * example because the id is unknown, the id itself is returned as decimal text, so id 1234
     * gives "1234" and callers never receive null.
     */
    public static String getString(int key){
        try {
            return ePOSApplication.context.getString(key);
        }catch (Exception e){
            return key+"";
        }
    }

    /**
     * Returns true only when the view exists and its visibility flag is VISIBLE. The rectangle and
     * root size computed below do not affect the result, so a VISIBLE view that is off screen or
     * covered still counts as visible.
     */
    public static boolean isVisible(View childView){
        if (childView == null) return false;
        Rect r = new Rect();
        childView.getGlobalVisibleRect(r);
        int sc_h = childView.getRootView().getHeight();
        int sc_w = childView.getRootView().getWidth();
        return childView.getVisibility() == View.VISIBLE;
    }
    /**
     * Starts the given activity from the current activity, switching to its UI thread first. This
     * throws if no activity is current.
     */
    public static void startActivity(final Class<MasterActivity> myClass){
        final Activity myAc = ePOSApplication.currentActivity;
        myAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myAc.startActivity(new Intent(myAc, myClass));
            }
        });

    }

    /**
     * Reads a string in the locale that matches the card vendor: Spanish (Spain) when CARD_VENDOR
     * equals "TPV" ignoring case, and English otherwise. This is an instance method, so callers
     * need a UIManager object.
     */
    public String getLocaleString(int key) {
        if(ePOSApplication.CARD_VENDOR.equalsIgnoreCase("TPV")){
            return getLocaleString(key, LOCALE_SPAIN);
        }else {
            return getLocaleString(key, Locale.ENGLISH);
        }
    }

    /**
     * Sets the requested locale on the configuration and builds a separate Resources object from
     * the application's assets, using new empty DisplayMetrics, so the string is resolved for that
     * locale. The locale that was there before is then written back and the configuration is
     * passed to updateConfiguration, so later lookups use the prior locale again.
     */
    public String getLocaleString(int key, Locale locale) {
        Resources resource = ePOSApplication.context.getResources();
        DisplayMetrics displayMetrics = null;

        Configuration config = resource.getConfiguration();
        // Saved before the locale is changed, so it can be written back on the lines after the
        // lookup.
        Locale defaultLocale = config.locale;
        config = resource.getConfiguration();
        config.locale = locale;
        displayMetrics = new DisplayMetrics();
        Resources localeResource =
                new Resources(ePOSApplication.context.getAssets(), displayMetrics, config);
        String localeString = localeResource.getString(key);
        // Writes the saved locale back. Without this, the shared configuration would keep the
        // requested locale after the call.
        config.locale = defaultLocale;
        resource.updateConfiguration(config, null);
        return localeString;

    }

    /**
     * Forwards to the current activity's own message display on the calling thread. Any exception,
     * including one caused by a null current activity, is printed and not passed on.
     */
    public static void showMessage(String msg, boolean error, boolean bShowing){
        try {
            ePOSApplication.currentActivity.showMessage(msg, error, bShowing);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as showMessage, but the call is posted to the main looper. The try only guards building
     * and posting the Handler. An exception thrown later inside the Runnable is not caught here.
     */
    public static void showMessageOnUI(final String msg, final boolean error, final boolean bShowing){
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ePOSApplication.currentActivity.showMessage(msg, error, bShowing);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows an OK/CANCEL dialog on the main thread. Both buttons call the one listener with a
     * throwaway View whose tag is "OK" or "CANCEL", so the caller tells the answer apart by
     * checking the tag. autoDismiss is off, so each button handler closes the dialog itself after
     * the listener returns. cancelable(false) means only the two buttons can close it.
     */
    public static void askConfirm(final Context _context, final String _msg, final View.OnClickListener listener, final DialogInterface.OnDismissListener _dissmiss){
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MaterialDialog dialog = new MaterialDialog.Builder(_context)
                            .title("")
                            .content(_msg)
                            .theme(Theme.LIGHT)
                            .autoDismiss(false)
                            .positiveText("OK")
                            .negativeText("CANCEL").callback(new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    View myView = new View(_context);
                                    myView.setTag("CANCEL");
                                    // The listener may be null. In that case the button only
                                    // closes the dialog.
                                    if (listener != null) listener.onClick(myView);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    View myView = new View(_context);
                                    myView.setTag("OK");
                                    if (listener != null) listener.onClick(myView);
                                    dialog.dismiss();
                                }
                            }).dismissListener(_dissmiss)
                            .cancelable(false)
                            .build();

                    // A non-null dismiss listener is also set directly on the built dialog, in
                    // addition to the builder's dismissListener.
                    if (_dissmiss != null) {
                        dialog.setOnDismissListener(_dissmiss);
                    }
                    dialog.show();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The four overloads that follow all lead to the six-argument showItems, with _hideClose set
     * to false. The shorter ones use the current activity as the context and no message.
     */
    public static void showItems(String title, List list){
        showItems(title, list, null);
    }

    public static void showItems(String title, List list, MaterialDialog.ListCallback callback){
        showItems(ePOSApplication.currentActivity, title, null, list, callback, false);
    }

    public static void showItems(String title, String msg, List list, MaterialDialog.ListCallback callback){
        showItems(ePOSApplication.currentActivity, title, msg, list, callback, false);
    }

    public static void showItems(Context context, String title, List list, MaterialDialog.ListCallback callback){
        showItems(context, title, null, list, callback, false);
    }

    /**
     * Builds a fresh progress dialog for SettingsActivity.instance unless one is already showing,
     * and shows it. Any error is ignored.
     */
    public static void showProgress4Setting(){
        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                // A new dialog is built whenever the old one is missing or not showing. So a
                // dialog left hidden is replaced instead of being shown again.
                progressDialog = DialogUtils.getProgressDialog(SettingsActivity.instance);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }catch (Exception e){}
    }

    /**
     * Dismisses the settings progress dialog only when it is showing, then clears the field so
     * that the next showProgress4Setting builds a new one. Errors are ignored.
     */
    public static void hideProgress4Setting(){
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch (Exception e){}
    }

    /**
     * Posts an input dialog with an empty hint and an empty prefill to the main thread. The _msg
     * argument is not used, and the title is blank. The text typed in is passed to
     * setValue.setValue as a String. autoDismiss is off, so the positive and negative handlers
     * close the dialog themselves.
     */
    public static void askInput(final Context _context, String _msg, final ISetValue setValue){
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(_context)
                            .title("")
                            .content(null)
                            .theme(Theme.LIGHT)
                            .input("", "", new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    // setValue is called without a null check, so a null setValue
                                    // fails here on the main thread, outside the surrounding try.
                                    setValue.setValue(input.toString() );
                                }
                            }).autoDismiss(false)
                            .negativeText("CANCEL").callback(new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }



                            })
                            .cancelable(false)
                            .show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Like askInput, but _msg becomes the title and the keyboard is numeric with a decimal point.
     * The false argument to input turns off empty input, so the user has to type something before
     * confirming. The value comes back as raw text, so the caller must parse it, for example
     * "12.50".
     */
    public static void askAmount(final Context _context, final String _msg, final ISetValue setValue){
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(_context)
                            .title(_msg)
                            .content(null)
                            .theme(Theme.LIGHT)
                            .input("", "", false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    setValue.setValue(input.toString() );
                                }
                            }).inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                            .autoDismiss(false)
                            .negativeText("CANCEL").callback(new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }



                            })
                            .cancelable(false)
                            .show();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Posts a dark-themed list dialog with multiple choice, where no item is selected at first
     * (the null argument). listCallback receives the choices. When _hideClose is true, the
     * positive text is the empty string instead of "CLOSE". autoDismiss is off, so the positive
     * handler closes the dialog. A non-null message is set again after build.
     */
    public static void showItemsMultipleChoice(final Context _context, final String title, final String msg, final List items, final MaterialDialog.ListCallbackMultiChoice listCallback, final boolean _hideClose){
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MaterialDialog dialogInput = new MaterialDialog.Builder(_context)
                            .title(title).content(msg).items(items).itemsCallbackMultiChoice(null,listCallback)
                            .theme( Theme.DARK).positiveText(_hideClose?"":"CLOSE").onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .autoDismiss(false)
                            .build();
                    if(msg != null)dialogInput.setContent(msg);
                    dialogInput.show();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Single-choice version of showItemsMultipleChoice, and the target of every shorter showItems
     * overload. listCallback is run when an item is tapped. Because autoDismiss is off, the
     * callback must dismiss the dialog itself if it should close on selection.
     */
    public static void showItems(final Context _context,final String title,final String msg,final List items,final MaterialDialog.ListCallback listCallback, final boolean _hideClose){
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MaterialDialog dialogInput = new MaterialDialog.Builder(_context)
                            .title(title).content(msg).items(items).itemsCallback(listCallback)
                            .theme( Theme.DARK).positiveText(_hideClose?"":"CLOSE").onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .autoDismiss(false)
                            .build();
                    if(msg != null)dialogInput.setContent(msg);
                    dialogInput.show();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the current ScreenShowActivity to show again the screen whose id was last stored in
     * ePOSApplication.lastScreenID. Nothing happens for any other activity or a null one.
     */
    public static void showLastScreen(){
        BaseActivity baseActivity = ePOSApplication.currentActivity;
        if(baseActivity instanceof ScreenShowActivity){
            ScreenShowActivity scA = ((ScreenShowActivity)baseActivity);
            scA.showScreen(ePOSApplication.lastScreenID);
        }
    }

    /**
     * Runs on the calling thread. Failures, such as a null current activity, are printed and not
     * passed on.
     */
    public static void showProgress(){
        try {
            ePOSApplication.currentActivity.showProgress();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the progress text overlay with null text.
     */
    public static void showProgressTextInUI(){
        showProgressTextInUI(null);
    }

    /**
     * Posts the current activity's text progress overlay to the main thread. The current activity
     * is read when the Runnable runs, not when this method is called.
     */
    public static void showProgressTextInUI(final String text){
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ePOSApplication.currentActivity.showProgressText(text);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posted counterpart of showProgressNew. hideProgressInUI undoes it.
     */
    public static void showProgressInUI(){
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ePOSApplication.currentActivity.showProgressNew();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void hideProgressInUI(){
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ePOSApplication.currentActivity.hideProgressNew();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds a resumed activity through reflection on the hidden android.app.ActivityThread. It
     * reads the mActivities map and returns the activity of the first record whose private paused
     * flag is false. The map's iteration order decides which one is returned when more than one is
     * unpaused. It returns null when the map is null, when every record is paused, or when any
     * reflective step throws, and the exception is printed in that last case.
     */
    public static Activity getActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                    .invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            if (activities == null)
                return null;
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Posted counterpart that hides the text overlay shown by showProgressTextInUI.
     */
    public static void hideProgressTextInUI(){
        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ePOSApplication.currentActivity.hideProgressText();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows the activity's newer progress indicator on the calling thread, printing any failure.
     */
    public static void showProgressNew(){
        try {
            ePOSApplication.currentActivity.showProgressNew();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Empties the current ScreenShowActivity's screens collection. It does nothing for other
     * activities.
     */
    public static void resetScreen(){
        BaseActivity baseActivity = ePOSApplication.currentActivity;
        if(baseActivity instanceof ScreenShowActivity){
            ScreenShowActivity scA = ((ScreenShowActivity)baseActivity);
            scA.screens.clear();

        }
    }

    /**
     * Unlike the methods above, this has no try, so a null current activity throws to the caller.
     */
    public static void hideProgressNew(){
        ePOSApplication.currentActivity.hideProgressNew();
    }
    /**
     * No try here either, so a null current activity throws to the caller.
     */
    public static void hideProgress(){
        ePOSApplication.currentActivity.hideProgress();
    }
    /**
     * Builds and shows the dialog right away on the calling thread, so it must be called on the
     * main thread. _callBack gets the OK and CANCEL presses. cancelable(false) keeps the dialog
     * open when the user touches outside it or presses back.
     */
    public static void showMessage(final Context context, String title, String content, final MaterialDialog.ButtonCallback _callBack){
        new MaterialDialog.Builder(context)
                .title(title)
                .callback(_callBack)
                .content(content)
                .theme( Theme.DARK)
                .positiveText("OK")
                .cancelable(false)
                .negativeText("CANCEL")
                .show();
    }
    /**
     * Posted, dark-themed message dialog with only an OK button. It cannot be cancelled from
     * outside the dialog.
     */
    public static void showMessageInUI(final Context context, final String _title, final String msg){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(context)
                        .title(_title)
                        .content(msg)
                        .theme( Theme.DARK)
                        .positiveText("OK")
                        .cancelable(false)
                        .show();
            }
        });

    }
    /**
     * Posted dialog whose negative button shows updateBtnText and runs _callBack. The positive
     * "CLOSE" button has no handler and just closes the dialog, using the library's default
     * auto-dismiss.
     */
    public static void showMessageInUI(final Context context,final String _title, final String msg, final String updateBtnText, final MaterialDialog.SingleButtonCallback _callBack){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(context)
                        .title(_title)
                        .content(msg)
                        .theme( Theme.DARK)
                        .negativeText(updateBtnText)
                        .positiveText("CLOSE")
                        .onNegative(_callBack)
                        .cancelable(false)
                        .show();
            }
        });

    }

    /**
     * Like showMessage with a callback, but with only an OK button. It runs on the calling thread.
     */
    public static void showOKMessage(final Context context, String title, String content, final MaterialDialog.ButtonCallback _callBack){
        new MaterialDialog.Builder(context)
                .title(title)
                .callback(_callBack)
                .content(content)
                .theme( Theme.DARK)
                .positiveText("OK")
                .cancelable(false)
                .show();
    }
    /**
     * Forwards to ScreenShowActivity.showScreen when that is the current activity. Exceptions
     * thrown while the screen is shown are printed and not passed on.
     */
    public static void showScreen(long id){
        BaseActivity baseActivity = ePOSApplication.currentActivity;
        if(baseActivity instanceof ScreenShowActivity){
            ScreenShowActivity scA = ((ScreenShowActivity)baseActivity);
            try {
                scA.showScreen(id);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Plain OK dialog on the calling thread. It keeps the library's default cancelable setting, so
     * the user can also dismiss it from outside.
     */
    public static void showMessageOnly(Context context, String title, String content){
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .theme( Theme.DARK)
                .positiveText("OK")
                .show();
    }
    /**
     * Red error banner with a default duration of 5000, the value passed straight to Alerter's
     * setDuration.
     */
    public static void alert(String message){
        alert(message, 5000);
    }

    /**
     * Returns the current activity cast to ScreenShowActivity. If it is another type or null
     * (instanceof is false for null), a plain Exception with no message is thrown instead.
     */
    public static ScreenShowActivity getSA() throws Exception{
        BaseActivity baseActivity = ePOSApplication.currentActivity;
        if(baseActivity instanceof ScreenShowActivity){
            return ((ScreenShowActivity)baseActivity);
        }
        throw new Exception();
    }

    /**
     * The activity is captured at call time. On its UI thread, the progress indicator is hidden
     * first and then the message is shown as a blue banner through prompt. Like startActivity, it
     * throws when no activity is current.
     */
    public static void hideProgressIO(final String message){
        final BaseActivity myAc = ePOSApplication.currentActivity;
        myAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myAc.hideProgress();
                prompt(message);
            }
        });

    }

    /**
     * Blue confirmation banner with a done icon, shown for 2000 and followed by vibrate(400). It
     * must be called on the main thread.
     */
    public static void prompt(String message){
        Alerter.create(ePOSApplication.currentActivity)
                .setTitle(message)
                .setBackgroundColorRes(R.color.material_blue_600)
                .setDuration(2000)
                .setIcon(R.drawable.ic_action_done)
                .show();
        VibrateUtil.vibrate(400);
    }

    /**
     * Posted form of prompt with a duration chosen by the caller.
     */
    public static void promptUI(final String _message, final int duration){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Alerter.create(ePOSApplication.currentActivity)
                        .setTitle(_message)
                        .setBackgroundColorRes(R.color.material_blue_600)
                        .setDuration(duration)
                        .setIcon(R.drawable.ic_action_done)
                        .show();
                VibrateUtil.vibrate(400);
            }
        });

    }

    /**
     * Red error banner with an error icon, plus vibration. It silently does nothing when no
     * activity is current, and it runs on the calling thread.
     */
    public static void alert(String message, int duration){
        BaseActivity ac = ePOSApplication.currentActivity;
        if(ac != null) {
            Alerter.create(ac)
                    .setTitle(message)
                    .setBackgroundColorRes(R.color.material_red_600)
                    .setDuration(duration)
                    .setIcon(R.drawable.ic_error_white_24dp)
                    .show();
            VibrateUtil.vibrate(400);
        }
    }

    /**
     * Same as the previous alert, but the caller supplies the activity that shows the banner.
     */
    public static void alert(Activity ac, String message, int duration){
        if(ac != null) {
            Alerter.create(ac)
                    .setTitle(message)
                    .setBackgroundColorRes(R.color.material_red_600)
                    .setDuration(duration)
                    .setIcon(R.drawable.ic_error_white_24dp)
                    .show();
            VibrateUtil.vibrate(400);
        }
    }

    /**
     * Runs b on the main looper, whichever thread calls it.
     */
    public static void runUI(final Runnable b){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(b);
    }

    /**
     * Runs b through the given activity's runOnUiThread. If the caller is already on the UI
     * thread, b runs at once instead of being queued.
     */
    public static void runUI(final BaseActivity ac,final Runnable b){
        ac.runOnUiThread(b);
    }

    public static void alertUI(final String message, final int duration){
        alertUI(message, duration, false);
    }
    /**
     * Posted banner. When _infoOnly is true it is blue and there is no vibration. When false it is
     * red and the device vibrates. The error icon is used in both cases. Exceptions inside the
     * Runnable are caught and printed there, so a failure does not escape on the main thread.
     */
    public static void alertUI(final String _message, final int duration, final boolean _infoOnly){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseActivity ac = ePOSApplication.currentActivity;
                    if(ac != null) {
                        Alerter.create(ac)
                                .setTitle(_message)
                                .setBackgroundColorRes(_infoOnly?R.color.material_blue_600:R.color.material_red_600)
                                .setDuration(duration)
                                .setIcon(R.drawable.ic_error_white_24dp)
                                .show();
                        if(!_infoOnly){
                            VibrateUtil.vibrate(400);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

    }





    /**
     * Asks the current ScreenShowActivity to refresh its order display. It does nothing for other
     * activities.
     */
    public static void updateOrder(){
        BaseActivity baseActivity = ePOSApplication.currentActivity;
        if(baseActivity instanceof ScreenShowActivity) {
            Order o = ePOSApplication.getCurrentOrder();
            ((ScreenShowActivity) baseActivity).updateOrder();
        }
    }

    /**
     * Refreshes the split list adapter, if the current ScreenShowActivity has one.
     */
    public static void updateSplitIndex(){
        BaseActivity baseActivity = ePOSApplication.currentActivity;
        if(baseActivity instanceof ScreenShowActivity) {
            ScreenShowActivity scA = ((ScreenShowActivity) baseActivity);
            if(scA.splitA != null) {
                scA.splitA.notifyDataSetChanged();
            }
        }
    }

    /**
     * Refreshes the order view, then the split view. Splits are updated only when the current
     * order has an id, so an order with a null id refreshes just the order view.
     */
    public static void updateOrderWithSplits(){
        BaseActivity baseActivity = ePOSApplication.currentActivity;
        if(baseActivity instanceof ScreenShowActivity) {
            ScreenShowActivity scA = ((ScreenShowActivity) baseActivity);
            scA.updateOrder();
            Order order = ePOSApplication.getCurrentOrder();
            // getCurrentOrder is assumed to return non-null here. A null order would throw on the
            // id check.
            if(order.id != null){
                scA.updateSplits(order);
            }


        }
    }
    /**
     * Builds an AlertDialog by hand, with a large text field inside a FrameLayout and a large
     * custom title. OK closes the dialog and then calls listener with the EditText itself, so the
     * caller reads the entered text from that view. Cancel only closes the dialog. Any exception
     * while building or showing the dialog is silently ignored.
     */
    public static void showInputTextDialog(final Context context, final String title, String initialText,final View.OnClickListener listener){
        try {
            final EditText taskEditText = new EditText(context);
            taskEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            // setTextSize with one argument uses scaled pixels (sp). The margins set below are raw
            // pixels.
            taskEditText.setTextSize(30);
            final FrameLayout taskFL = new FrameLayout(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 50;
            taskEditText.setLayoutParams(params);
            taskEditText.setText(initialText);
            taskFL.addView(taskEditText);

            final FrameLayout alertFL = new FrameLayout(context);
            FrameLayout.LayoutParams alertParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            alertParams.topMargin = 50;
            alertParams.leftMargin = 50;
            TextView alertTV = new TextView(context);
            alertTV.setTextSize(30);
            alertTV.setText(title);
            alertTV.setLayoutParams(alertParams);
            alertFL.addView(alertTV);
            final AlertDialog dialog= new AlertDialog.Builder(context)
                    .setCustomTitle(alertFL)
                    .setView(taskFL)
                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // listener is called without a null check. This runs in the click
                            // handler, outside the surrounding try.
                            listener.onClick(taskEditText);
                        }
                    })
                    .setNegativeButton(getString(R.string.CANCEL), null)
                    .create();
            // Resizes the dialog window when the soft keyboard opens, so the field and buttons
            // stay visible.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // The button text sizes are set in onShow because AlertDialog only creates its buttons
            // once it is shown. Before that, getButton returns null.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface di) {

                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setTextSize(30);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                            .setTextSize(30);
                }
            });
            // Focus is requested before the dialog is shown, so the text field is focused when the
            // dialog opens.
            taskEditText.requestFocus();
            dialog.show();
        }catch (Exception e){

        }
    }

}
