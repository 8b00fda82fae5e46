/*
 * Reads a barcode through a dialog and passes it to FortressManagerSelector.txBalance together
 * with the _setMember and _debitBalance flags. execute opens the dialog on the current activity
 * with _setMember true and _debitBalance false. The code goes on either from the OK button or from
 * an Enter key event, and both routes dismiss the dialog before calling txBalance. txBalance
 * strips a trailing "q", keeps the code in the barcode field and, for an order with a negative
 * total, first asks for a reference number that it stores on the order.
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
import me.torvilix.epos.connect.fortress.FortressManagerSelector;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.ISetValue;
import me.torvilix.epos.ui.UIManager;

public class FortressManagerFunction extends AbstractBaseFunction {
    /**
     * Holds the instance registered last and stays null until register runs.
     */
    public static FortressManagerFunction fmf = null;

    @Override
    public void register(FunctionManager fm) {
        fmf = this;
        fm.registerFunction(new Integer(FunctionList.FORTRESS_SCAN_BARCODE), this);
    }

    @Override
    public void execute(Button bInfo, View v) {
        scanBarcode(ePOSApplication.currentActivity);

    }

    public void scanBarcode(Context context) {
        scanBarcode(context, true, false);
    }

    public void scanBarcode(Context context, boolean _setMember,
                            boolean _debitBalance) {

        // Resets the stored code so a value from an earlier scan is not reused.
        barcode = "";
        final AlertDialog dialog;
        final EditText taskEditText = new EditText(context);
        // Input is masked as a password and the soft keyboard does not open on focus, so
        // characters reach the field through key events rather than the on-screen keyboard.
        taskEditText.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        taskEditText.setTextSize(30);
        taskEditText.setShowSoftInputOnFocus(false);
        taskEditText.setText("");

        FrameLayout container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = 50;
        params.rightMargin = 200;
        taskEditText.setLayoutParams(params);
        container.addView(taskEditText);

        FrameLayout container2 = new FrameLayout(context);
        params = new  FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.topMargin=50;
        TextView textView = new TextView(context);
        textView.setTextSize(30);
        textView.setText("     Scan Barcode");
        textView.setLayoutParams(params);
        container2.addView(textView);


        // OK gets a null listener here; its real handler is attached in onShow so the click can
        // read the field before the dialog closes.
        dialog = new AlertDialog.Builder(context)
                .setCustomTitle(container2)
                .setView(container)
                .setPositiveButton("OK", null).setNegativeButton("Cancel", null).create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        dialog
                .setOnShowListener( new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface arg0) {

                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
                        android.widget.Button pb = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        pb.setTextSize(30);
                        // Replacing the button's click listener stops the dialog from dismissing
                        // itself, so it is dismissed here before the code is processed.
                        pb.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                txBalance(taskEditText.getText().toString(), _setMember, _debitBalance);
                            }
                        });


                    }
                });

        taskEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView arg0, int arg1,
                                                  KeyEvent arg2) {


                        // Only Enter or numpad Enter key events act. A null KeyEvent, or a code of
                        // 5 characters or fewer, returns false and leaves the dialog open, e.g.
                        // "12345" is ignored but "123456" proceeds.
                        if(arg2 != null
                                && ((arg2.getKeyCode() == KeyEvent.KEYCODE_ENTER)||(arg2.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER))) {
                            String barcode = arg0.getText().toString();
                            if(barcode.length()>5) {
                                dialog.dismiss();
                                txBalance(barcode, _setMember, _debitBalance);
                                return true;
                            }

                        }
                        return false;
                    }
                });
        dialog.show();

    }

    /**
     * Last code passed to txBalance; the reference-number callback reads it after askInput has
     * returned.
     */
    String barcode = "";

    /**
     * Empty input only alerts. A trailing "q" is dropped, e.g. "123456q" becomes "123456". For a
     * negative order total, the typed reference goes to order.callNo before
     * FortressManagerSelector.txBalance runs.
     */
    private void txBalance(String code, boolean _setMember, boolean _debitBalance) {
        if (code.length() > 0) {
            if(code.endsWith("q")) {
                code = code.substring(0, code.length()-1);
            }
            barcode = code;
            final Order order = ePOSApplication.getCurrentOrder();
            if(order.getTotal()<0) {
                UIManager.askInput(ePOSApplication.currentActivity, "Input TRef Number", new ISetValue() {
                    @Override
                    public void setValue(String value) {
                        order.callNo = value;
                        FortressManagerSelector.txBalance(barcode, _setMember, _debitBalance);
                    }
                });
            }else {
                FortressManagerSelector.txBalance(code, _setMember, _debitBalance);
            }

        }else {
            UIManager.alert("Invalid Code", 5000);
        }

    }

    private void openNFC() {

    }

}
