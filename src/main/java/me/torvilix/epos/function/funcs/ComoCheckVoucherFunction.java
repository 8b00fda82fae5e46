/*
 * Prompts for a voucher code in a dialog and passes it to ComoManager.checkAsset as a one-element
 * list. A lookup can start from the OK button, from an Enter key in the text field once it holds
 * more than five characters, or from the ClipboardEvent handler. Each of these routes dismisses
 * the dialog before calling txBalance. The clipboard route can only dismiss the dialog most
 * recently stored in the shared dialog field. An empty code shows an "Invalid Code" alert instead
 * of a lookup.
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

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.connect.como.ComoManager;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.event.ClipboardEvent;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;

import org.greenrobot.eventbus.Subscribe;

public class ComoCheckVoucherFunction extends AbstractBaseFunction{

    /**
     * Points at the instance that register was last called on.
     */
    public static ComoCheckVoucherFunction fmf;
    /**
     * Holds the dialog most recently built by scanBarcode and is never cleared, so
     * onClipboardEvent may call dismiss on a dialog that is already closed.
     */
    private AlertDialog dialog = null;
    String barcode = "";

    public void register(FunctionManager fm) {
        fmf = this;
        // Registers this instance with the function manager under the COMO_CHECK_VOUCHER id.
        fm.registerFunction(new Integer(FunctionList.COMO_CHECK_VOUCHER), this);
    }

    public void execute(Button b, View target) {
        // The button and target view are ignored; the prompt opens on whatever activity
        // ePOSApplication.currentActivity holds.
        scanBarcode(ePOSApplication.currentActivity);

    }
    /**
     * Any exception from dismissing or from the lookup is swallowed, and the finally block hides
     * the progress text whether or not a lookup started.
     */
    @Subscribe
    public void onClipboardEvent(ClipboardEvent text) {
        try{
            if(dialog != null) dialog.dismiss();
            txBalance(text.data);
        }catch(Exception e){
        }finally{
            UIManager.hideProgressTextInUI();
        }
    }
    public void scanBarcode(Context context) {
        scanBarcode(context, true, false);
    }
    /**
     * Each call builds a new text field and dialog and replaces the dialog field, so only the
     * newest prompt can be reached through it.
     */
    public void scanBarcode(Context context, boolean needCancel, boolean doNegativeAction) {
        barcode = "";
        EditText taskEditText = new EditText(context);
        taskEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        taskEditText.setTextSize(30);
        // The on-screen keyboard is not shown on focus, so text arrives through key events such as
        // those from a hardware keyboard.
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
        title.setText("Input Voucher Code");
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
               dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
               android.widget.Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
               b.setTextSize(30);
                // Setting the listener directly on the positive button replaces AlertDialog's
                // automatic dismiss, so the handler must dismiss the dialog itself before the
                // lookup.
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        String value = taskEditText.getText().toString();
                        txBalance(value);
                    }
                });
            }
        });

        taskEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Enter or numpad Enter key events count; editor actions with a null event
                // fall through to false. "12345" is ignored and the key is not consumed, while
                // "123456" dismisses the dialog and triggers the lookup.
                if(event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)){
                    String value = v.getText().toString();
                    if(value.length() > 5){
                        dialog.dismiss();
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
     * Wraps the single code in a new list and passes true through to checkAsset unchanged.
     */
    private void txBalance(String voucherNumber){
        if(voucherNumber.length() > 0) {
            List<String> vouchers = new ArrayList<>();
            vouchers.add(voucherNumber);
            ComoManager.getInstance().checkAsset(vouchers, true);
        }else {
            UIManager.alert("Invalid Code", 5000);
        }

    }

}
