/*
 * Applies a configured discount or service charge, looked up by the pressed button's itemLink,
 * either to the selected order lines or to the whole current order. execute runs the
 * security-level check and, once it passes, _execute checks the typed value in ePOSApplication.qty
 * and the order state, then branches: item discounts go to discountItem and order discounts go to
 * discOrder, each optionally through a remark dialog first. discountItem writes discount fields
 * onto each selected Orderitem and its child items, while discOrder builds one OrderFinancial,
 * whose total comes from getTotal for percentages, and appends it to the order. Both finish by
 * refreshing the order display through UIManager.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.R;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Department;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.security.SecListener;
import me.torvilix.epos.ui.SecManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.adapter.OrderListAdapter;
import me.torvilix.epos.utils.BitUtils;

public class DiscountTypeFunction extends AbstractBaseFunction {
    /**
     * When true, getTotal limits a percentage discount to items in departments that share the
     * discount's single tax table (see getMJControl); when false it uses the order subtotal.
     */
    private boolean TAX_CONTROL = true;

    @Override
    public void register(FunctionManager fm) {
        // Registers this handler under the function key "T4", so buttons carrying that function
        // reach execute.
        fm.registerFunction("T4", this);
    }

    @Override
    public void execute(final Button bInfo, final View v) {
        Discount disc = DataSource.getDiscount(new Long(bInfo.itemLink));
        // The discount runs only after SecManager accepts the current user for the discount's
        // SecurityLevel. _execute looks the discount up again itself, so it can also be called
        // directly without this check.
        SecManager.getInstance().checkSecuirtyLevel(disc.SecurityLevel, new SecListener() {
            @Override
            public void ok() {
                _execute(bInfo, v);
            }
        });
    }

    /**
     * Guards run in order, and the first failure alerts and stops: a discount with no preset
     * Amount needs a typed value, a sale with a zero balance cannot be discounted, and the
     * discount whose record ID is 2050 needs a balance of at least 50. Refund orders skip the
     * zero-balance check.
     */
    public void _execute(Button bInfo, View v) {
        Discount disc = DataSource.getDiscount(new Long(bInfo.itemLink));
        if((disc==null || disc.Amount == null || disc.Amount==0) &&
                ePOSApplication.qty.length()==0) {
            UIManager.alert("Please Input Value First!", 5000);
            return;
        }
        Order order = ePOSApplication.getCurrentOrder();
        if(!order.is_refund && order.getBalance()==0) {
            UIManager.alert("Total Is Zero Already!");
            return;
        }
        if(order.getBalance()<50 && disc!=null && disc.recordID.longValue()==2050) {
            UIManager.alert("Not applicable, Check is less then 50!");
            return;
        }
        // Resets the shared ePOSApplication.authorized flag on every attempt that passes the
        // guards above, including attempts that are rejected further down.
        ePOSApplication.authorized = false;
        if(disc.ItemDiscount) {
            // A set RecipientID means the cashier must type a remark first; the dialog then calls
            // discountItem or discOrder, and cancelling it applies nothing.
            if(disc.RecipientID != null && disc.RecipientID) {
                showInputRemarkDialog(disc, true);
            }else {
                discountItem(disc, null);
            }

        }else {
            // Order-level path: a department discount or a ResetTotalizer discount that is already
            // present in the order is rejected before anything is built.
            if(OrderManager.getInstance().isDepartmentDiscountAlreadyApplied(order, disc.recordID)) {
                UIManager.alertUI("Department discount can only be applied once per transaction", 5000);
                return;
            }

            if(hasResetTotalizer(order, disc)) {
                UIManager.alertUI("This discount can only be applied once per transaction", 5000);
                return;
            }

            // For an open percentage the typed value is the percent, and anything above 100 is
            // refused unless the discount is a service charge, e.g. "120" alerts for a discount
            // but passes for a service charge. discOrder repeats this check.
            if(disc.Percent == true && (disc.Amount == null || disc.Amount == 0)) {
                double percent = 0;
                percent = Double.parseDouble(ePOSApplication.qty);
                if(!disc.ServiceCharge && percent>100) {
                    UIManager.alert("Discount Percent Too Large!");
                    return;
                }
            }
            if(disc.RecipientID != null && disc.RecipientID) {
                showInputRemarkDialog(disc, false);
            }else {
                discOrder(disc, null);
            }
        }
    }

    /**
     * Builds a dialog with a large text field under an input_remark title. OK passes the typed
     * text as the remark to discountItem when _forItem is true and to discOrder otherwise; Cancel
     * just closes the dialog without applying the discount.
     */
    private void showInputRemarkDialog(final Discount disc, final boolean _forItem) {
        BaseActivity activity = ePOSApplication.currentActivity;
        final AlertDialog dialog;
        final EditText taskEditText = new EditText(activity);
        taskEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        taskEditText.setTextSize(30);

        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = 50;
        taskEditText.setLayoutParams(params);
        container.addView(taskEditText);

        FrameLayout container2 = new FrameLayout(activity);
        params = new  FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.topMargin=50;
        params.leftMargin = 50;
        TextView textView = new TextView(activity);
        textView.setTextSize(30);
        textView.setText(UIManager.getString(R.string.input_remark));
        textView.setLayoutParams(params);
        container2.addView(textView);

        dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(container2)
                .setView(container)
                .setPositiveButton(UIManager.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(_forItem)
                            discountItem(disc, taskEditText.getText().toString());
                        else
                            discOrder(disc, taskEditText.getText().toString());
                    }
                }).setNegativeButton(UIManager.getString(R.string.CANCEL), null).create();
        // Resizing the window for the soft keyboard keeps the field and the buttons visible while
        // typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog
                .setOnShowListener( new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // Button text sizes are set in onShow because the dialog's buttons can
                        // only be fetched once it is shown.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(30);
                    }
                });


        taskEditText.requestFocus();
        dialog.show();

    }

    /**
     * Applies the discount to each order line selected in the ScreenShowActivity order list, in
     * selection order. Amounts are negative for sales and positive for refunds, as set by sign.
     * Each touched line gets the discount ID, name and value, and percent discounts are also
     * pushed onto the line's child items; every changed line recomputes its line total. Any
     * exception is only printed, so lines already changed keep their discount.
     */
    public void discountItem(Discount disc, String remark) {
        try {
            List<Orderitem> items = new ArrayList<Orderitem>(0);
            int sign = -1;
            if(ePOSApplication.getCurrentOrder().is_refund) {
                sign = 1;
            }else
                sign = -1;

            // The cast requires the current activity to be the order screen, and selectedPositions
            // index into its adapter.
            ScreenShowActivity ssa = (ScreenShowActivity)ePOSApplication.currentActivity;
            for(int i=0; i<ePOSApplication.selectedPositions.size(); i++) {
                int p = ePOSApplication.selectedPositions.get(i).intValue();
                Object o = ((OrderListAdapter) ssa.ola).getItem(p);
                // Rows that are not an Orderitem are skipped without an alert.
                if(!(o instanceof Orderitem))
                    continue;
                final Orderitem oi = (Orderitem) o;
                if(BitUtils.getBit(oi.status, Orderitem.PLU_NOT_DISCOUNTABLE)) {
                    UIManager.alert(oi.name + " Not Discountable!");
                    // a non-discountable item stops processing the remaining selection
                    break;
                } else {
                    Log.e("DISCDISC", "oi qty " + oi.qty + ": size" + oi.items.size());
                    oi.discID = disc.recordID;
                    oi.discName = disc.Name;
                    oi.discValue = disc.Amount;
                    // An empty or null remark leaves any existing remark on the line.
                    if (remark != null && remark.length() > 0) {
                        oi.remark = remark;
                    }
                    if (disc.Percent) {
                        // Open percentage: the typed value is the percent, as for an order. Example:
                        // qty "10", item qty 2 at 5.00 gives 10*(2*5.00)/100*-1 = -1.00 before
                        // BeeScale.getValue.
                        if (disc.Amount == null || disc.Amount == 0) {
                            double percent = 0;
                            try {
                                percent = Double.parseDouble(ePOSApplication.qty);

                                oi.discAmount = BeeScale.getValue(percent * (oi.qty * oi.price) / 100 * sign);
                                if (disc.ItemDiscount) {
                                    oi.discName = disc.Name + " " + new DecimalFormat("0.##").format(percent) + "%";
                                } else {
                                    oi.discName = disc.Name;
                                }
                                // Child items get the same percent applied to their own qty times
                                // price, and each updates its own line total.
                                items = oi.items;
                                if (items.size() > 0) {
                                    for (int j = 0; j < items.size(); j++) {
                                        Orderitem item = items.get(j);
                                        item.discID = disc.recordID;
                                        if (disc.ItemDiscount) {
                                            item.discName = disc.Name + " " + new DecimalFormat("0.##").format(percent) + "%";
                                        } else {
                                            item.discName = disc.Name;
                                        }
                                        item.discAmount = BeeScale.getValue(percent * (item.qty * item.price) / 100 * sign);
                                        item.updateLineTotal();
                                    }
                                }
                            } catch (Exception e) {
                                // If the typed value does not parse, the preset-amount formula is
                                // used instead.
                                oi.discAmount = BeeScale.getValue(oi.qty * oi.price * disc.Amount / 100 * sign);
                            }
                        } else {
                            // Preset percent: e.g. Amount 15 on qty 1 at 20.00 in a sale gives
                            // 1*20.00*15/100*-1 = -3.00, and each child item is discounted the
                            // same way.
                            oi.discAmount = BeeScale.getValue(oi.qty * oi.price * disc.Amount / 100 * sign);
                            items = oi.items;
                            for (int j = 0; j < items.size(); j++) {
                                Orderitem item = items.get(j);
                                item.discID = disc.recordID;
                                item.discName = disc.Name;
                                item.discAmount = BeeScale.getValue(item.qty * item.price * disc.Amount / 100 * sign);
                                item.updateLineTotal();
                            }
                        }
                    } else {
                        // Fixed discount: the preset Amount is taken off once per line, not per
                        // unit, e.g. an Amount of 2.00 gives -2.00 whatever the qty. sign is not
                        // applied on this path.
                        oi.discAmount = BeeScale.getValue(-1 * disc.Amount);
                    }
                    // A HALO above zero caps the size of the discount: with HALO 5, a computed
                    // -8.00 becomes -5.00, while -3.00 is kept.
                    if(disc.HALO > 0) {
                        if(oi.discAmount<disc.HALO*-1)
                            oi.discAmount = disc.HALO*-1;
                    }
                    oi.updateLineTotal();
                }

            }
            // Clears the selection and the last and modifier-calling item references so the next
            // action starts with nothing selected, then redraws the order.
            ePOSApplication.selectedPositions.clear();
            ePOSApplication.lastOI=null;
            ePOSApplication.modifierCallingOI.clear();
            UIManager.updateOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the number (1 to 8) of the discount's tax table when exactly one TaxTable flag is
     * set, otherwise 0. E.g. only TaxTable3 gives cnt 1 and returns 3, while TaxTable2 plus
     * TaxTable5 gives cnt 2 and returns 0, as does no flag at all.
     */
    private long getMJControl(Discount disc) {
        int cnt = 0;
        long mjc = 0;
        if(disc.TaxTable1) {cnt = 1; mjc = 1;}
        if(disc.TaxTable2) {cnt++; mjc = 2;}
        if(disc.TaxTable3) {cnt++; mjc = 3;}
        if(disc.TaxTable4) {cnt++; mjc = 4;}
        if(disc.TaxTable5) {cnt++; mjc = 5;}
        if(disc.TaxTable6) {cnt++; mjc = 6;}
        if(disc.TaxTable7) {cnt++; mjc = 7;}
        if(disc.TaxTable8) {cnt++; mjc = 8;}
        Log.e("DISCDISC", "cnt " + cnt + " mjg " + mjc);
        return cnt==1?mjc:0;
    }

    /**
     * True only for a discount flagged ResetTotalizer that already has an OrderFinancial in this
     * order with its record ID as payID. discOrder sets payID to the record ID, so this catches a
     * second use.
     */
    public boolean hasResetTotalizer(Order order, Discount disc) {
        if(disc==null || disc.ResetTotalizer == null ||  disc.ResetTotalizer != true)
            return false;
        List<OrderFinancial> ofs = order.orderFinancials;
        for(int i=0; i<ofs.size(); i++) {
            OrderFinancial of = ofs.get(i);
            if(of.payID == disc.recordID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a tax table number from getMJControl onto the department's matching flag; 0 or any
     * other number gives false.
     */
    private boolean match(Department dept, long mjc) {
        if(mjc==1) {
            return dept.TaxTable1;
        }else if(mjc==2) {
            return dept.TaxTable2;
        }else if(mjc==3) {
            return dept.TaxTable3;
        }else if(mjc==4) {
            return dept.TaxTable4;
        }else if(mjc==5) {
            return dept.TaxTable5;
        }else if(mjc==6) {
            return dept.TaxTable6;
        }else if(mjc==7) {
            return dept.TaxTable7;
        }else if(mjc==8) {
            return dept.TaxTable8;
        }else {
            return false;
        }
    }

    /**
     * Uses the discount's preset Amount as the percent.
     */
    public double getTotal(Order order, Discount disc, int sign) {
        return getTotal(order, disc, sign, disc.Amount);
    }

    /**
     * With a single tax table, the percent applies only to the line totals of items whose
     * department has that table, and HALO caps the result for discounts that are not service
     * charges: items totalling 40.00 at 10 percent give 4.00, and with HALO 3 the result is
     * 3*sign. Without a single table, the percent applies to the order subtotal with no cap.
     */
    private double getTotal(Order order, Discount disc, int sign, double percent) {
        long mjc = TAX_CONTROL?this.getMJControl(disc):0;
        double total = 0;
        if(mjc!=0) {
            List<Orderitem> ois = order.orderitems;
            double itemTotal = 0;
            for(int i=0; i<ois.size(); i++) {
                Orderitem oi = ois.get(i);
                Department dept = DataSource.getDepartment(oi.department_id);
                if(match(dept, mjc)) {
                    itemTotal += oi.linetotal;
                }
            }
            total = itemTotal * percent / 100;
            total = BeeScale.getValue(total);

            if(disc.ServiceCharge || disc.HALO<=0)
                total = total * sign;
            else if(total>disc.HALO)
                total = disc.HALO*sign;
            else
                total = total * sign;
        }else {

            total = order.getSubTotal() * percent / 100 * sign;
            total = BeeScale.getValue(total);
        }
        Log.e("WEI", "discount  " + disc.Name + " " +sign + " why " + total);
        return total;
    }

    /**
     * Builds one OrderFinancial for an order-level discount or service charge and appends it to
     * the current order unless it would push a positive balance below zero. It records the
     * employee and, when getAuthorized() returns someone, that person as void_by, otherwise the
     * employee again; an exception while filling these is printed and processing continues.
     */
    public void discOrder(final Discount disc, String remark) {
        final Order order = ePOSApplication.getCurrentOrder();
        int sign = -1;
        if(order.is_refund) {
            sign = 1;
        }else
            sign = -1;
        final OrderFinancial of = new OrderFinancial();
        of.name = disc.Name;
        of.payID = disc.recordID;
        of.isPercent = disc.Percent;
        of.reportGroup = disc.recordID;
        try {
            of.employee_id = ePOSApplication.employee.recordID;
            of.employee_name = ePOSApplication.employee.FirstName + " " + ePOSApplication.employee.LastName;
            if(this.getAuthorized()!=null) {
                of.void_by_id = this.getAuthorized().recordID;
                of.void_by_name = this.getAuthorized().FirstName + " " + this.getAuthorized().LastName;
            } else {
                of.void_by_id = of.employee_id;
                of.void_by_name = of.employee_name;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if(remark != null && remark.length()>0) {
            of.sn = remark;
        }
        // A service charge has its sign flipped unless VerifyRecipientID is set, and it is given
        // the type FINANCIAL_SERVICE_CHARGE.
        if(disc.ServiceCharge!=null && disc.ServiceCharge) {
            if(disc.VerifyRecipientID==null || !disc.VerifyRecipientID)
                sign = -1*sign;
            of.type = OrderFinancial.FINANCIAL_SERVICE_CHARGE;
        }

        Log.e("WEI", "discount  " + disc.Name + " " +sign);

        if(disc.Percent) {
            // The percent is the preset Amount, or the typed qty when no Amount is set, and the
            // name gains a suffix such as " 10.0%".
            double value = disc.Amount == null ? 0 : disc.Amount;
            if(disc.Amount == null || disc.Amount == 0) {
                value = Double.parseDouble(ePOSApplication.qty);
                if(!disc.ServiceCharge && value>100) {
                    UIManager.alert("Discount Too Large!");
                    return;
                }
            }
            of.value = value;
            of.name = of.name + " " + value + "%";
            of.total = getTotal(order, disc, sign, value);
        }else {
            // Open amount: the typed qty is in minor units, e.g. "500" with a 2-decimal currency
            // becomes 5.00. An amount above the balance is rejected and the typed value cleared,
            // except for a service charge.
            if(disc.Amount == null || disc.Amount == 0) {
                int decimal = ePOSApplication.currency.getDecimal();
                double disca = Double.parseDouble(ePOSApplication.qty);
                disca = disca / Math.pow(10, decimal);
                if(!disc.ServiceCharge && Math.abs(disca) > Math.abs(order.getBalance())) {
                    ePOSApplication.qty = "";
                    UIManager.alert("Discount Too Large!");
                    return;
                }
                of.total = BeeScale.getValue(disca * sign);
            }else {
                // A preset amount larger than the balance is reduced to the balance.
                if(Math.abs(disc.Amount) > Math.abs(order.getBalance())) {
                    of.total = BeeScale.getValue(order.getBalance() * sign);
                }else
                    of.total = BeeScale.getValue(disc.Amount * sign);
            }

        }

        // When sign is still -1, the total is negated once more, e.g. a 5.00 amount first computed
        // as -5.00 is stored as 5.00.
        if(sign == -1) {
            of.total = BeeScale.getValue(-1*of.total);
        }
        double oldBalance = order.getBalance();
        // The financial is added only if a positive balance stays at zero or above after adding
        // of.total, e.g. a balance of 10.00 with a total of -12.00 is rejected.
        if(oldBalance>0 && (of.total+oldBalance)<0) {

            UIManager.alertUI("Discount exceed check total!", 5000);
        }else {
            order.orderFinancials.add(of);
            UIManager.updateOrder();
        }

    }

}
