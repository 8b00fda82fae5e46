/*
 * Builds a print job from an order. PRINT_CALLNO copies every item. PRINT_BOTH and
 * PRINT_WORK_ORDER copy only items and voids that are not yet printed and whose PLU routes to at
 * least one of eight printers. Any other mode leaves both lists empty. PrintJobManager later hands
 * ToPrint jobs to the handler named by the PJOBH setting.
 */
package me.torvilix.epos.hardware.printing;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderVoidLog;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;

public class ToPrint {
    public PrintMode mode;
    public Order order;
    public boolean isGiftMode=false;
    public List<Orderitem> orderitems;
    public List<OrderVoidLog> orderVoids;
    /**
     * Shortcut for a non-gift job.
     */
    public static ToPrint getToPrint(Order order, PrintMode mode){
        return ToPrint.getToPrint(order,mode,false);
    }
    public static ToPrint getToPrint(Order order, PrintMode mode, boolean isGiftMode){
        ToPrint tp = new ToPrint();
        tp.order = order;
        // Both lists are always non-null, even when nothing is selected.
        tp.orderitems = new ArrayList<>();
        tp.orderVoids = new ArrayList<>();

        tp.mode= mode;
        tp.isGiftMode=isGiftMode;
        // The call-number mode ignores isPrinted and printer routing.
        if(mode == PrintMode.PRINT_CALLNO){
            List<Orderitem> allitems = order.orderitems;
            for(int j=0 ; j < allitems.size(); j++){
                Orderitem oi = allitems.get(j);
                tp.orderitems.add(oi);
            }
        }else if(mode == PrintMode.PRINT_BOTH || mode == PrintMode.PRINT_WORK_ORDER){
            List<Orderitem> allitems = order.orderitems;
            for(int j=0 ; j < allitems.size(); j++){
                Orderitem oi = allitems.get(j);
                Log.e("PJMM","printed ? "+oi.isPrinted+"need print? " + ToPrint.needPrint(oi) );
                // Selection leaves isPrinted untouched; only unprinted items with printer routing
                // are copied.
                if(oi.isPrinted == false && ToPrint.needPrint(oi)==true){
                    tp.orderitems.add(oi);
                }
            }

            // Voids are collected only in the two work-order modes, using the same rule as items.
            List<OrderVoidLog> allvoids = order.voids;
            for(int k=0; k< allvoids.size(); k++){
                OrderVoidLog olog = allvoids.get(k);
                if(olog.isPrinted==false && ToPrint.needPrint(olog)==true){
                    tp.orderVoids.add(olog);
                }
            }
        }
        return tp;
    }
    /**
     * True when any of printerDevice1 to printerDevice8 equals 1; a failed or empty PLU lookup
     * throws, is swallowed, and returns false, so that item is not sent.
     */
    private static boolean needPrint(Orderitem oi){
        try{
            PLU plu = DataSource.getItem(oi.itemID);
            if(plu.printerDevice1==1 || plu.printerDevice2==1 ||plu.printerDevice3==1 ||plu.printerDevice4==1||plu.printerDevice5==1||plu.printerDevice6==1||plu.printerDevice7==1||plu.printerDevice8==1 ){
                return true;
            };
        }catch(Exception e){}
        return false;
    }
    /**
     * Same routing rule as for items, applied to the voided item's PLU.
     */
    private static boolean needPrint(OrderVoidLog olog){
        try{
            PLU plu = DataSource.getItem(olog.itemID);
            if(plu.printerDevice1==1 || plu.printerDevice2==1 ||plu.printerDevice3==1 ||plu.printerDevice4==1||plu.printerDevice5==1||plu.printerDevice6==1||plu.printerDevice7==1||plu.printerDevice8==1 ){
                return true;
            };
        }catch(Exception e){}
        return false;
    }
}
