/*
 * Offers a menu to take a new pre-authorization or to apply an existing one through the NewCastles
 * card service. Taking one posts a PREAUTH request straight away. Applying one opens a numeric
 * dialog for a reference number. The type code passed into showInputRefNoDialog decides which
 * action is posted when OK is pressed.
 */
package me.torvilix.epos.function.funcs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.R;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.PreAuthInfo;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.hardware.newcastles.CreditCardService4NewCastles;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;

public class NCSPreAuthFunction extends AbstractBaseFunction{
    @Override
    public void register(FunctionManager functionManager) {
        functionManager.registerFunction(FunctionList.CASTLE_PREAUTH,this);
    }
    @Override
    public void execute(Button data, View v) {
        // The order of this list fixes the selection index: 0 takes a new pre-auth and 1 applies
        // one.
        List<String> items = new ArrayList<String>();
        items.add("TAKE PRE AUTH PAYMENT");
        items.add("APPLY PRE AUTH PAYMENT");

        UIManager.showItems("Pre Authorization", items,new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // The menu is dismissed before acting, so the card request or the next dialog does
                // not sit on top of it.
                dialog.dismiss();
                if (which == 0){
                    // A new pre-auth has no reference yet, so PREAUTH is sent with a PreAuthInfo
                    // built from an empty string.
                    CreditCardService4NewCastles.getInstance().postPreAuth("PREAUTH",new PreAuthInfo(""));
                }else if (which == 1){
                    showInputRefNoDialog(2);
                }else if (which == 2){
                    showInputRefNoDialog(3);
                }
            }
        });
    }



    /**
     * type selects the action: 2 posts PREAUTHCOMPLETE and 3 posts PREAUTHDELETE. For any other
     * value, OK closes the dialog and posts nothing.
     */
    public void showInputRefNoDialog(final int type) {
        final BaseActivity ta = ePOSApplication.currentActivity;

        final EditText taskEditText = new EditText(ta);
        // The number input type brings up the numeric keyboard, but the entry is still read and
        // sent as a string.
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        taskEditText.setTextSize(30);
        ViewGroup fl = new FrameLayout(ta);
        FrameLayout.LayoutParams flparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flparam.leftMargin = 50;
        taskEditText.setLayoutParams(flparam);

        fl.addView(taskEditText);
        ViewGroup title1 = new FrameLayout(ta);
        FrameLayout.LayoutParams tflparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tflparam.topMargin = 50;
        tflparam.leftMargin = 50;
        TextView t = new TextView(ta);
        t.setTextSize(30);
        t.setText(UIManager.getString(R.string.MSG_INPUT_REFNO));
        t.setLayoutParams(tflparam);
        title1.addView(t);
        final AlertDialog dialog = new AlertDialog.Builder(ta)
                .setCustomTitle(title1)
                .setView(fl)
                .setPositiveButton(UIManager.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whatever was typed, including an empty string, is wrapped in a
                        // PreAuthInfo without any check.
                        String refno = taskEditText.getText().toString();
                        if (type == 2){
                            CreditCardService4NewCastles.getInstance().postPreAuth("PREAUTHCOMPLETE",new PreAuthInfo(refno));
                        }else if (type == 3){
                            CreditCardService4NewCastles.getInstance().postPreAuth("PREAUTHDELETE",new PreAuthInfo(refno));
                        }
                    }
                }).setNegativeButton(UIManager.getString(R.string.CANCEL), null)
                .create();


        // Resize mode shrinks the window above the soft keyboard, so the field and buttons stay
        // visible while typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The buttons are created only when the dialog is shown, so they are enlarged here instead
        // of on the builder.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface di) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
            }
        });
        // Focus is placed on the field before show(), so typing can start at once.
        taskEditText.requestFocus();
        dialog.show();
    }
}
