/*
 * Adds a menu item (PLU) to the current order when an item button is pressed. execute checks the
 * order's line limit, looks the item up and requires its security level to pass; _execute then
 * optionally switches screen and calls addPLU. addPLU applies the auto-menu and size prefixes to
 * the item code and validates the quantity entry, line count and stock. It then either adds the
 * item or first opens name and price dialogs. The quantity entry, the prefixes and the chosen item
 * are static fields on ePOSApplication, AutoMenuManager and SizeItemFunction, which this code
 * reads and resets.
 */
package me.torvilix.epos.function.funcs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.litesuits.common.utils.VibrateUtil;
import com.tapadoo.alerter.Alerter;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.R;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.security.SecListener;
import me.torvilix.epos.stock.StockManager;
import me.torvilix.epos.ui.SecManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.automenu.AutoMenuManager;
import me.torvilix.epos.ui.automenu.AutoModManager;
import me.torvilix.epos.utils.MoneyTextWatcher;

public class PLUTypeFunction extends AbstractBaseFunction{



    @Override
    public void register(FunctionManager functionManager) {
        functionManager.registerFunction("T3",this);
    }


    /**
     * Adds an item with sub-item and modifier IDs of zero.
     */
    public void addPLU(long plu_code) {
        addPLU(plu_code, 0, 0);
    }

    public void addPLU(long plu_code_long,long subid,long modid) {
        try {
            BaseActivity ta = ePOSApplication.currentActivity;
            long qty_long;

            // An empty or "0" quantity is normalised to empty. Parsing it below then fails, and
            // the quantity becomes 1.
            if(ePOSApplication.qty.length() == 0 || "0".equalsIgnoreCase(ePOSApplication.qty)) {
                ePOSApplication.qty = "";
            }

            Double pio_amount = 0d;

            Log.e("AUTO",AutoMenuManager.selected_prefix);
            // The auto-menu prefix applies only when one is set and the tap came from the auto
            // menu. A prefix of "0000" leaves the code unchanged.
            if(AutoMenuManager.selected_prefix.length() > 0 && AutoMenuManager.fromAUTOMenu) {
                if(!AutoMenuManager.selected_prefix.equalsIgnoreCase("0000")){
                    try {
                        // The prefix is prepended as decimal digits, so prefix "12" and code 345
                        // give item 12345.
                        plu_code_long = Long.parseLong(AutoMenuManager.selected_prefix+plu_code_long);
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                    // Clearing the flag means the prefix is used for only this one item.
                    AutoMenuManager.fromAUTOMenu = false;
                    if(DataSource.getItem(new Long(plu_code_long)) == null){
                        VibrateUtil.vibrate(400);
                        Alerter.create(ta).setTitle("Not available in this size!").setBackgroundColorRes(R.color.material_red_600).setIcon(R.drawable.ic_error_white_24dp).show();
                        return;
                    }
                    Log.e("AUTO", "to use itemid " + plu_code_long);
                }
            }

            // A pending size prefix is prepended the same way, after any auto-menu prefix, and is
            // cleared once the sized code has been looked up.
            if (SizeItemFunction.PREFIX.length() > 0 ) {
                try {
                    plu_code_long = Long.parseLong(SizeItemFunction.PREFIX + plu_code_long);
                    PLU pluItem = DataSource.getItem(new Long(plu_code_long));
                    SizeItemFunction.PREFIX = "";
                    if(pluItem == null){
                        VibrateUtil.vibrate(400);
                        Alerter.create(ta).setTitle("Not available in this size!").setBackgroundColorRes(R.color.material_red_600).setIcon(R.drawable.ic_error_white_24dp).show();
                        return;
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
                Log.e("AUTO", "to use itemid " + plu_code_long);
            }
            PLU mItem = DataSource.getItem(new Long(plu_code_long));



            // An unknown item or a code of zero or less ends the call silently.
            if (mItem==null || plu_code_long <= 0) {
                return;
            }

            try {
                // If parsing fails, for example on an empty entry, control jumps to the catch with
                // quantity 1, and the two limit checks below are skipped.
                qty_long = Long.parseLong(ePOSApplication.qty);

                int oiSize =  ePOSApplication.getCurrentOrder().orderitems.size();
                // This blocks only when the order already has more lines than MAX_OI_LINE_CNT, and
                // the quantity entry is reset to "1".
                if((oiSize) > ePOSApplication.MAX_OI_LINE_CNT) {
                    ePOSApplication.qty = "1";
                    VibrateUtil.vibrate(400);
                    Alerter.create(ta).setTitle("Exceed Maximum Item Count "+ePOSApplication.MAX_OI_LINE_CNT+" !").setBackgroundColorRes(R.color.material_red_600).setIcon(R.drawable.ic_error_white_24dp).show();
                    return;
                }
                // A quantity above MAX_QTY is refused, and the entry is reset to "1" for the next
                // try.
                if(qty_long > ePOSApplication.MAX_QTY) {
                    ePOSApplication.qty = "1";
                    VibrateUtil.vibrate(400);
                    Alerter.create(ta).setTitle("Exceed Maximum Qty!").setBackgroundColorRes(R.color.material_red_600).setIcon(R.drawable.ic_error_white_24dp).show();
                    return;
                }
            } catch (Exception e) {
                qty_long = 1;
            }
            // a quantity that is not positive falls back to one
            if (qty_long <= 0) {
                qty_long = 1;
            }
            try {
                double onhand_qty = StockManager.getInstance().getQty(mItem.id);
                // Only stock-tracked items are checked. For example, 2 on hand with a quantity of
                // 3 is refused with an Out of Stock alert.
                if(StockManager.getInstance().isStock(mItem.id) && onhand_qty < qty_long) {
                    UIManager.alert("Out of Stock", 5000);
                    return;
                }

                // A name-entry item asks for a name first and an open-price item asks for a price;
                // both paths narrow the quantity to int.
                if (mItem.spellIt != null && mItem.spellIt) {
                    showInputOpenNameDialog(mItem, (int) qty_long, "" + plu_code_long);
                } else if (mItem.openPrice != null && mItem.openPrice)
                    showInputOpenPriceDialog(mItem, (int) qty_long, "" + plu_code_long, null);
                else {
                    // A plain item is added at once with the given sub-item and modifier IDs, and
                    // pio_amount is still zero here.
                    addPLUItem(mItem, (int)qty_long, "" + plu_code_long, pio_amount, null,subid,modid);
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void execute(Button data, View v) {

        // This limit uses getItemCount, while addPLU counts orderitems, and both must pass.
        // Checking here first means a full order never reaches the security prompt.
        if (ePOSApplication.getCurrentOrder().getItemCount() > ePOSApplication.MAX_OI_LINE_CNT) {
            UIManager.alert("Exceed maximum "+ePOSApplication.MAX_OI_LINE_CNT+" lines allowed!", 5000);
            return;
        }

        PLU plu = null;
        try {
            // A failed lookup is swallowed, which leaves plu null so the tap is ignored.
            plu = DataSource.getItem(new Long(data.itemLink));
        }catch (Exception e){

        }
        if (plu == null) {
            return;
        }
        // _execute runs only from the ok callback, so the item is added only after the security
        // level passes.
        SecManager.getInstance().checkSecuirtyLevel(plu.securityLevel, new SecListener() {
            @Override
            public void ok() {
                _execute(data, v);
            }
        });


    }

    public void _execute(Button data, View v) {
        // The current activity is cast, so this path needs a ScreenShowActivity in front.
        ScreenShowActivity ta = (ScreenShowActivity) ePOSApplication.currentActivity;

        int _screenID = 0;

        if(data.screenLink>0){
            _screenID = data.screenLink;
        }

        // A positive screenLink switches screen before the item is added. Zero or a negative value
        // stays on the current screen.
        if(_screenID > 0 )
            ta.showScreen(new Long(_screenID));
        ePOSApplication.getCurrentOrder();
        addPLU(new Long(data.itemLink),0,0);
    }




    /**
     * _openname carries a name already entered in the name dialog, so the name and the price both
     * reach addPLUItem.
     */
    private void showInputOpenPriceDialog(final PLU plu, final int qty, final String itemID, final String _openname) {
        final ScreenShowActivity ta = (ScreenShowActivity) ePOSApplication.currentActivity;
        // Records the item being priced in shared application state.
        ePOSApplication.plu = plu;



        final EditText taskEditText = new EditText(ta);
        taskEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        taskEditText.setTextSize(30);
        // The money watcher is attached only when the currency has decimal places.
        if(ePOSApplication.currency.getDecimal() > 0 ) {
            taskEditText.addTextChangedListener(new MoneyTextWatcher(taskEditText));
        }
        ViewGroup fl = new FrameLayout(ta);
        FrameLayout.LayoutParams flparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flparam.leftMargin = 50;
        flparam.rightMargin = 200;
        taskEditText.setLayoutParams(flparam);

        fl.addView(taskEditText);
        ViewGroup title1 = new FrameLayout(ta);
        FrameLayout.LayoutParams tflparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tflparam.topMargin = 50;
        tflparam.leftMargin = 50;
        TextView t = new TextView(ta);
        t.setTextSize(30);
        t.setText("Input Price For "+plu.itemDesc+" x "+qty);
        t.setLayoutParams(tflparam);
        title1.addView(t);
        final AlertDialog dialog = new AlertDialog.Builder(ta)
                .setCustomTitle(title1)
                .setView(fl)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A non-numeric or empty entry throws here. Nothing is then added, and
                            // pioAmount is reset to zero.
                            double amount = Double.parseDouble(taskEditText
                                    .getText().toString());
                            // An amount of 0 sends addPLUItem back to this dialog for an
                            // open-price item, so a zero price is never saved.
                            addPLUItem(plu, qty, itemID, amount, _openname);
                        } catch (Exception e) {
                            ePOSApplication.pioAmount = 0d;
                        }
                    }
                }).setNegativeButton("Cancel", null)
                .create();


        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface di) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
            }
        });

        dialog.show();

    }

    private void showInputOpenNameDialog(final PLU plu, final int qty, final String itemID) {
        final ScreenShowActivity ta = (ScreenShowActivity) ePOSApplication.currentActivity;
        ePOSApplication.plu = plu;



        final EditText taskEditText = new EditText(ta);
        // Free text input, because this dialog collects a name rather than a number.
        taskEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        taskEditText.setTextSize(30);
        ViewGroup fl = new FrameLayout(ta);
        FrameLayout.LayoutParams flparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flparam.leftMargin = 50;
        flparam.rightMargin = 200;
        taskEditText.setLayoutParams(flparam);

        fl.addView(taskEditText);
        ViewGroup title1 = new FrameLayout(ta);
        FrameLayout.LayoutParams tflparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tflparam.topMargin = 50;
        tflparam.leftMargin = 50;
        TextView t = new TextView(ta);
        t.setTextSize(30);
        t.setText("Input Name For "+plu.itemDesc+" x "+qty);
        t.setLayoutParams(tflparam);
        title1.addView(t);
        final AlertDialog dialog = new AlertDialog.Builder(ta)
                .setCustomTitle(title1)
                .setView(fl)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Passing amount 0 means that an item which is also open-price shows
                            // the price dialog next, carrying this name.
                            addPLUItem(plu, qty, itemID, 0, taskEditText.getText().toString());
                        } catch (Exception e) {
                            ePOSApplication.pioAmount = 0d;
                        }
                    }
                }).setNegativeButton("Cancel", null)
                .create();


        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface di) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
            }
        });

        dialog.show();

    }

    private void addPLUItem(PLU plu, int qty, String itemID, double amount, String _openname) {
        Log.e("HKHK","plu "+amount+" "+_openname);
        // An open-price item with a zero amount reopens the price dialog. Otherwise the item is
        // added with no sub-item or modifier.
        if (plu.openPrice != null
                && plu.openPrice && amount == 0d)
            showInputOpenPriceDialog(plu, qty, "" + itemID, _openname);
        else {
                addPLUItem(plu, qty, itemID, amount, _openname,0,0);
        }
    }

    private void addPLUItem(PLU plu, int qty, String itemID, double amount, String openname,long subid,long modifierid){

        try {

            ScreenShowActivity ta = (ScreenShowActivity) ePOSApplication.currentActivity;
                // addItem takes the modifier ID before the sub-item ID, the reverse of this
                // method's parameter order.
                OrderManager.getInstance().addItem(plu, qty, itemID, Double.valueOf(amount), openname, modifierid, subid);
                // The quantity entry is cleared after each add, so the next item starts again from
                // a quantity of 1.
                ePOSApplication.qty = "";
            // The automatic modifier check is skipped whenever isHK() is true.
            if(!ePOSApplication.isHK()) {
                AutoModManager.getInstance().checkMod(plu);
            }
            // Refreshes the order display after the item has been added and any modifier check has
            // run.
            ta.updateOrder();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
