/*
 * Lets staff change the price of either a selected order line or a menu item, in two steps: an
 * input dialog takes the number, then a confirmation dialog applies it. For an order line, execute
 * picks the first selected position, showInputPriceDialog(Orderitem) parses the entry and passes
 * it to showConfirmOrderPrice, which writes the price onto the line only when OK is pressed. For a
 * menu item, the public showInputPriceDialog(PLU) puts the item in ePOSApplication.plu and
 * overwrites price1 at once, keeping the old value in previousPrice1. showConfirmPrice then either
 * saves the item through the DAO or puts that old value back.
 */
package me.torvilix.epos.function.funcs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.R;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.utils.MoneyTextWatcher;

public class PriceOverwriteFunction extends AbstractBaseFunction {

    /**
     * Set in the PLU dialog's OK handler before price1 is overwritten, so the confirmation's
     * Cancel can restore it. It stays null until that handler first runs. It is never cleared, so
     * it always holds the value saved by the most recent OK.
     */
    private Double previousPrice1;

    @Override
    public void register(FunctionManager fm) {
        fm.registerFunction(FunctionList.PRICE_OVERWRITE, this);
    }

    @Override
    public void execute(Button button, View view) {
        try {
            // An order line must be selected before this runs; with no selection the user gets an
            // alert and no dialog opens.
            if(ePOSApplication.selectedPositions.size() == 0) {
                UIManager.alert(UIManager.getString(R.string.MSG_SELECT_ITEM));
                return;
            }
            ePOSApplication.resetQty(ePOSApplication.currentActivity);
            // Only the first selected position is edited. Both confirmation buttons clear the
            // whole selection afterwards, so any other selected lines are dropped without being
            // changed.
            int idx = ePOSApplication.selectedPositions.get(0);
            Orderitem oi = ePOSApplication.getCurrentOrder().orderitems.get(idx);
            showInputPriceDialog(oi);
        }catch (Exception e){
        }
    }

    private void showInputPriceDialog(Orderitem oi){
        final BaseActivity sa = ePOSApplication.currentActivity;
        final EditText taskEditText = new EditText(sa);
        // The numeric input class gives a digits-only keypad. MoneyTextWatcher is attached only
        // when the currency has a decimal count above zero, so whole-unit currencies keep the
        // plain digits.
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        taskEditText.setTextSize(30);
        if (ePOSApplication.currency .getDecimal() > 0)
            taskEditText .addTextChangedListener(new MoneyTextWatcher(taskEditText));

        FrameLayout container = new FrameLayout(sa);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
               FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;
        params.rightMargin = 200;
        taskEditText.setLayoutParams(params);
        taskEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        container.addView(taskEditText);


        FrameLayout contPanel = new FrameLayout(sa);
        FrameLayout.LayoutParams contParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contParams.topMargin = 50;
        contParams.leftMargin = 50;

        TextView msgLabel = new TextView(sa);
        msgLabel .setTextSize(30);
        // The label shows the absolute current price, so a refund line priced -4.50 is shown here
        // as 4.50.
        msgLabel.setText("Input new price for " + oi.name + "  Price: "+ ePOSApplication.currency.getDF() .format(Math.abs(oi.price .doubleValue())));
        msgLabel.setLayoutParams (contParams);
        contPanel .addView(msgLabel);

        final AlertDialog dialog = new AlertDialog.Builder(sa)
                .setCustomTitle(contPanel)
                .setView(container)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        double price;
                        try {
                            // Empty or unparsable text, for example "", makes parseDouble throw.
                            // That yields price 0 and resets pioAmount. The confirmation still
                            // opens, so its Cancel is the way back out.
                            price = Double.parseDouble(taskEditText.getText().toString());
                        } catch (Exception e) {
                            price = 0;
                            ePOSApplication.pioAmount = 0;
                        }
                        // The value passed on is unsigned; the line's sign is applied only when
                        // the confirmation's OK is pressed.
                        showConfirmOrderPrice(oi, price);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        // SOFT_INPUT_ADJUST_RESIZE lets the dialog window resize when the soft keyboard opens, so
        // the input and buttons stay on screen.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The text size is set in onShow because AlertDialog's buttons can only be fetched once
        // the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE) .setTextSize(30);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE) .setTextSize(30);
            }
        });

        dialog.show();
    }

    /**
     * The message shows the old price with its sign and the new price without one. For a line at
     * -4.50 with an entry of 3, it reads "from -4.50 to 3.00" (in the currency format), and OK
     * then stores -3.0. Text size and width follow IS_HAND_HELD: 20 and 0.9 on handhelds,
     * otherwise 40 and 0.45.
     */
    private void showConfirmOrderPrice(final Orderitem oi, final double price){
        final ScreenShowActivity sa = (ScreenShowActivity) ePOSApplication.currentActivity;

        final NormalDialog dialog = new NormalDialog(sa);
        dialog.isTitleShow(false)
                .cornerRadius(5)
                .content("\n" + oi.name + " price change from "+ ePOSApplication.currency .getDF().format(oi.price) +
                        " to "+ ePOSApplication.currency .getDF().format(price) +"\n")
                .contentTextSize(ePOSApplication.IS_HAND_HELD ? 20 : 40)
                .contentGravity(Gravity.CENTER)
                .contentTextColor(Color.BLACK)
                .dividerColor(Color.parseColor("#222222"))
                .btnTextSize(ePOSApplication.IS_HAND_HELD ? 20 : 30, ePOSApplication.IS_HAND_HELD ? 20 : 30)
                .btnText("Cancel", "OK")
                .widthScale(ePOSApplication.IS_HAND_HELD ? 0.9f : 0.45f)
                .heightScale(0.8f)
                .show();


        // The listeners follow the btnText order, so the first is the left Cancel button. It
        // clears the selection and leaves the line's price untouched.
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                ePOSApplication.selectedPositions.clear();
                dialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                try {
                    // keep the sign of refund lines; zero-priced items stay positive
                    int sign = (oi.price.doubleValue() < 0 ? -1 :1);
                    oi.price = price * sign;
                    // The line total is recomputed from the new price before updateOrder redraws
                    // the order. Without this, the screen would show the old total.
                    oi.updateLineTotal();
                    ePOSApplication.selectedPositions.clear();
                    sa.updateOrder();
                }catch (Exception e){
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });
    }


    /**
     * This is the public entry for menu items. It stores the item in the shared
     * ePOSApplication.plu, which the OK handler and showConfirmPrice both read, so a later call
     * replaces the item they work on. Unlike the order-line dialog, the label leaves out the
     * current price.
     */
    public void showInputPriceDialog(PLU plu){
        final ScreenShowActivity sa = (ScreenShowActivity) ePOSApplication.currentActivity;
        ePOSApplication.plu = plu;

        final EditText taskEditText = new EditText(sa);
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        taskEditText.setTextSize(30);
        if (ePOSApplication.currency .getDecimal() > 0)
            taskEditText .addTextChangedListener(new MoneyTextWatcher(taskEditText));

        FrameLayout container = new FrameLayout(sa);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;
        params.rightMargin = 200;
        taskEditText.setLayoutParams(params);
        container.addView(taskEditText);


        FrameLayout contPanel = new FrameLayout(sa);
        FrameLayout.LayoutParams contParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contParams.topMargin = 50;
        contParams.leftMargin = 50;

        TextView msgLabel = new TextView(sa);
        msgLabel .setTextSize(30);
        msgLabel.setText("Input new price for " + plu .itemDesc);
        msgLabel.setLayoutParams (contParams);
        contPanel .addView(msgLabel);

        final AlertDialog dialog = new AlertDialog.Builder(sa)
                .setCustomTitle(contPanel)
                .setView(container)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // price1 is changed in memory straight away so the confirmation text
                            // can show it. If parsing fails, price1 keeps its value, and
                            // previousPrice1 already equals it, so Cancel restores the same
                            // number.
                            previousPrice1 = ePOSApplication.plu.price1;
                            ePOSApplication.plu.price1 =  Double.parseDouble(taskEditText.getText().toString());
                        } catch (Exception e) {
                            ePOSApplication.pioAmount = 0;
                        }
                        // The confirmation opens even when parsing failed; in that case it shows
                        // the unchanged price1.
                        showConfirmPrice();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE) .setTextSize(30);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE) .setTextSize(30);
            }
        });

        dialog.show();

    }

    /**
     * This depends on showInputPriceDialog(PLU) having set ePOSApplication.plu. Unlike the
     * order-line confirmation, its text sizes are fixed at 40 and 30 whatever the device; only the
     * width follows IS_HAND_HELD.
     */
    private void showConfirmPrice(){
        final ScreenShowActivity sa = (ScreenShowActivity) ePOSApplication.currentActivity;

        final NormalDialog dialog = new NormalDialog(sa);
        dialog.isTitleShow(false)
                .cornerRadius(5)
                .content("\n" + ePOSApplication.plu .itemDesc + " price change to "+ ePOSApplication.currency .getDF().format(ePOSApplication.plu .price1) +"\n")
                .contentTextSize(40)
                .contentGravity(Gravity.CENTER)
                .contentTextColor(Color.BLACK)
                .dividerColor(Color.parseColor("#222222"))
                .btnTextSize(30, 30)
                .btnText("Cancel", "OK")
                .widthScale(ePOSApplication.IS_HAND_HELD ? 0.9f:0.45f)
                .heightScale(0.8f)
                .show();


        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                // Cancel skips the database write and puts back the previous in-memory price1.
                if (previousPrice1 != null)
                    ePOSApplication.plu.price1 = previousPrice1;
                dialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                try {
                    // createOrUpdate saves the whole PLU row with the new price1. If the save
                    // throws, the exception is only printed, the dialog still closes and the
                    // in-memory price stays changed.
                    DAO.getInstance().getDao(PLU .class) .createOrUpdate(ePOSApplication.plu);
                }catch (Exception e){
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });
    }
}
