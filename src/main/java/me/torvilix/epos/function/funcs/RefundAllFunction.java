/*
 * Turns the current order into a refund in one step, for any button whose id falls in the
 * refund-all range. execute passes the button's itemLink to refundAll. refundAll first rejects
 * orders that hold any record with an id. It then negates positive item quantities, tickets and
 * taxes, recomputes every financial line and posts an OrderUIUpdateEvent so the order screen
 * redraws. The static instance, set in register, is how refundAll reaches the authorizing
 * employee.
 */
package me.torvilix.epos.function.funcs;

import android.util.Log;
import android.view.View;

import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.Orderticket;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.OrderUIUpdateEvent;

import org.greenrobot.eventbus.EventBus;

public class RefundAllFunction extends AbstractBaseFunction{
    /**
     * Set by register; refundAll reads getAuthorized through it to decide who the refunded items
     * are voided by.
     */
    public static RefundAllFunction instance;

    @Override
    public void register(FunctionManager fm) {
        for(int i = FunctionList.REFUND_ALL_START; i<=FunctionList.REFUND_ALL_END; i++){
            fm.registerFunction( new Integer(i), this);
        }
        RefundAllFunction.instance = this;
    }

    @Override
    public void execute(Button button, View view) {
        refundAll(button.itemLink);
    }

    /**
     * Reports whether the order already holds stored records. It returns true as soon as any item,
     * any financial line other than a service charge, or any tender has a non-null id, and false
     * only when none does. An id on a service charge alone does not block a refund.
     */
    private boolean isOldOrder(Order order) {
        List<Orderitem> ois = order.orderitems;
        Log.e("WEI", "check now ");
        for(int i = 0;i<ois.size();i++){
            Orderitem oi = ois.get(i);
            Log.e("WEI", "oi " + oi.id);
            if(oi.id!= null)
                return true;
        }

        List<OrderFinancial> ofs = order.orderFinancials;

        for(int i = 0;i<ofs.size();i++){
            OrderFinancial of = ofs.get(i);
            Log.e("WEI", "of " + of.id);
            if(of.type != of.FINANCIAL_SERVICE_CHARGE && of.id!= null)
                return true;
        }

        List<OrderTender> otfs = order.orderTenders;

        for(int i = 0;i<otfs.size();i++){
            OrderTender ot = otfs.get(i);
            Log.e("WEI", "ot " + ot.id);
            if(ot.id!= null)
                return true;
        }

        return false;
    }


    // negates the current order's items, tickets and taxes and marks the items as refunded
    private void refundAll(int serviceType) {
        Order order = ePOSApplication.getCurrentOrder();
        if(isOldOrder(order)){
            UIManager.alert("Not Allowed On Held Order!");
            return;
        }

        for(int i = 0;i<order.orderitems.size();i++){
            Orderitem oi = order.orderitems.get(i);
            // Only positive quantities are flipped, so items already negative are skipped and keep
            // their earlier void fields.
            if(oi.qty>0){
                oi.qty = -oi.qty;
                oi.setStatus(oi.STATUS_REFUND, true);
                oi.discAmount = - oi.discAmount;
                // serviceType is the pressed button's itemLink, passed through unchanged from
                // execute.
                oi.serviceRound = serviceType;
                oi.isPrinted = true;
                oi.updateLineTotal();
                // An authorizing employee takes precedence; otherwise the item's own employee is
                // recorded as the voider. An id of 0 is still stored, but the name lookup is
                // skipped.
                if(instance.getAuthorized()!=null){
                    oi.void_by_id = instance.getAuthorized().recordID;
                    if(oi.void_by_id != 0){
                        Employee e = DataSource.getUserByID(oi.void_by_id);
                        oi.void_by_name = e.FirstName + " "+ e.LastName;
                    }
                }
                else{
                    oi.void_by_id = oi.employee_id;
                    if(oi.void_by_id != 0){
                        Employee e = DataSource.getUserByID(oi.employee_id);
                        oi.void_by_name = e.FirstName + " "+ e.LastName;
                    }
                }
            }
        }
        // Tickets and taxes are negated only when positive, so a repeated run leaves them negative.
        for(int i = 0;i<order.ordertickets.size();i++){
            Orderticket ot = order.ordertickets.get(i);
            if(ot.qty>0)
                ot.qty = -ot.qty;
        }
        for(int i = 0;i<order.ordertaxs.size();i++){
            OrderTax otax = order.ordertaxs.get(i);
            if(otax.total>0)
                otax.total = -otax.total;
        }
        // Each financial total is recalculated from the order only after all the negations above;
        // a null financial list is skipped.
        if(order.orderFinancials!=null)
            for(int i = 0;i<order.orderFinancials.size();i++){
                OrderFinancial of = order.orderFinancials.get(i);
                of.total = of.calcTotal(order);
            }
        EventBus.getDefault().post(new OrderUIUpdateEvent());
    }

}
