/*
 * Prompts for a member code, from a scanned QR code or a typed digit code, and looks the member up
 * through ComoManager.checkMember. The needDebitPoints flag is set by the entry point before the
 * dialog opens: execute and the two-argument scanBarcode clear it, checkPoints sets it, and
 * txBalance passes on whatever value it holds at lookup time. A lookup can start from the OK
 * button, from Enter with more than five characters, or from a ClipboardEvent while a prompt is
 * open; register subscribes the instance to the default EventBus for that last route. Every route
 * goes through txBalance, which closes and clears the dialog first.
 */
package me.torvilix.epos.function.funcs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.connect.como.ComoManager;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.event.ClipboardEvent;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ComoFunction extends AbstractBaseFunction{

    /**
     * Set to the registered instance by register, or lazily by getInstance.
     */
    public static ComoFunction fmf;
    /**
     * Non-null only while a prompt is open; dismissDialog nulls it, which lets onClipboardEvent
     * tell whether a prompt is showing.
     */
    private AlertDialog dialog = null;
    /**
     * Read only when txBalance runs, so a later call to an entry point changes what an open prompt
     * sends.
     */
    private boolean needDebitPoints = false;
    String barcode = "";

    public void register(FunctionManager fm) {
        fmf = this;
        fm.registerFunction(new Integer(FunctionList.COMO_CHECK_MEMBER), this);
        EventBus.getDefault().register(this);
    }

    /**
     * Returns the instance stored by register. If none is stored, it creates and stores a plain
     * one, which has not been registered with the function manager or the event bus.
     */
    public static ComoFunction getInstance() {
        if(fmf == null) {
            fmf = new ComoFunction();
        }

        return fmf;
    }

    public void execute(Button b, View target) {
        needDebitPoints = false;
        scanBarcode(ePOSApplication.currentActivity);
    }
    @Subscribe
    public void onClipboardEvent(ClipboardEvent text) {
        try{
            // Clipboard data is used only while a prompt is open; otherwise the event just hides
            // the progress text.
            if(dialog != null) {
                dismissDialog();
                txBalance(text.data);
            }
        }catch(Exception e){
        }finally{
            UIManager.hideProgressTextInUI();
        }
    }

    public void scanBarcode(Context context) {
        needDebitPoints = false;
        scanBarcode(context, true, false);
    }

    public void checkPoints(Context context) {
        needDebitPoints = true;
        scanBarcode(context, true, false);
    }

    public void scanBarcode(Context context, boolean needCancel, boolean doNegativeAction) {
        barcode = "";
        EditText taskEditText = new EditText(context);
        // Numeric input type, unlike the voucher prompt; the on-screen keyboard is still
        // suppressed below.
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        taskEditText.setTextSize(30);
        taskEditText.setShowSoftInputOnFocus(false);
        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;
        params.rightMargin = 200;
        taskEditText.setLayoutParams(params);
        container.addView(taskEditText);
        taskEditText.setText("");

        FrameLayout container2 = new FrameLayout(context);
        FrameLayout.LayoutParams params2 = new  FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.topMargin = 50;
        params2.leftMargin = 50;

        TextView title = new TextView(context);
        title.setTextSize(30);
        title.setText("Scan APP QR Code\nor\nKey in 4 Digit Code");
        title.setLayoutParams(params2);

        container2.addView(title);

        dialog = new AlertDialog.Builder(context)
                .setCustomTitle(container2)
                .setView(container)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface di) {
               android.widget.Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
               cancel.setTextSize(30);
               android.widget.Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
               b.setTextSize(30);
                // Unlike the voucher prompt, this listener does not dismiss; txBalance closes the
                // dialog itself.
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String value = taskEditText.getText().toString();
                        txBalance(value);
                    }
                });
            }
        });

        taskEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)){
                    String value = v.getText().toString();
                    // The more-than-five-character threshold means a typed 4-digit code such as
                    // "1234" is not accepted by Enter and has to be submitted with OK.
                    if(value.length() > 5){
                        txBalance(value);
                        return true;
                    }
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Clearing the field after dismissing makes repeated calls harmless and marks that no prompt
     * is open.
     */
    private void dismissDialog(){
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    /**
     * Dismisses before validating, so an empty code also closes the prompt before the "Invalid
     * Code" alert appears.
     */
    private void txBalance(String code){
        dismissDialog();
        if(code.length() > 0) {
            ComoManager.getInstance().checkMember(code, needDebitPoints);
        }else {
            UIManager.alert("Invalid Code", 5000);
        }

    }

}
