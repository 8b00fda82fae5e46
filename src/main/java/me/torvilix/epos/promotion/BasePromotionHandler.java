package me.torvilix.epos.promotion;

import java.util.Date;
import java.util.List;

import me.torvilix.epos.ObjectUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.BitUtils;

/**
 * A promotion rule's handler: hasPromotion decides whether the current order qualifies,
 * setPromotion claims the lines into pois, and postProcess discounts and groups them.
 */
public abstract class BasePromotionHandler {

    /** True when the unclaimed, unchecked matched lines of the current order reach the promotion's qty. */
    protected boolean hasPromotion(Promotion p){
        List<Orderitem> ois = ePOSApplication.getCurrentOrder().orderitems;
        int qty = 0;
        for(int i=0;i<ois.size();i++){
            Orderitem oi = ois.get(i);
            if(BitUtils.getBit(oi.status, Orderitem.PROMOTION_SET)){
                continue;
            }
            if(BitUtils.getBit(oi.status, Orderitem.PROMOTION_CHECKED)){
                continue;
            }
            if(oiMatched(p, oi)){
                qty+=(int)oi.qty;
            }
        }
        return qty>=p.qty;
    }

    protected boolean oiMatched(Promotion p, Orderitem oi){
        if(p.isMenuitem){
            return oi.itemID==p.departmentID;
        }
        return oi.department_id==p.departmentID;
    }

    public abstract void setPromotion(Promotion p, List<Orderitem> pois);

    public abstract void postProcess(List<Orderitem> pois, Promotion p);

    public abstract int getType();

    /**
     * Moves qty units of oi onto a copy placed after it in the order and returns the copy, e.g. a
     * line of 5 split by 2 leaves 3 and returns a line of 2.
     */
    protected Orderitem splitOI(Orderitem oi, int qty){
        Order o = ePOSApplication.getCurrentOrder();
        Orderitem one = new Orderitem();
        ObjectUtils.restrictFieldCopy(oi, one);
        one.id = null;
        one.items = new java.util.ArrayList<Orderitem>();
        one.itemIndex = o.getLastIndex();
        one.qty = qty;
        oi.qty -= qty;
        oi.updateLineTotal();
        one.updateLineTotal();
        o.orderitems.add(o.orderitems.indexOf(oi)+1, one);
        return one;
    }

    /** The earliest recordTime of the lines. */
    protected Date getFirstDate(List<Orderitem> pois){
        Date first = null;
        for(int i=0;i<pois.size();i++){
            Date d = pois.get(i).recordTime;
            if(d!=null && (first==null || d.before(first))){
                first = d;
            }
        }
        return first;
    }

    /**
     * Adds the promotion's main line for the PLU (which may be missing) at no price; the claimed
     * lines become its children.
     */
    protected Orderitem createMain(Order o, PLU plu, double qty, Date date){
        Orderitem mainoi = new Orderitem();
        mainoi.order = o;
        mainoi.itemIndex = o.getLastIndex();
        if(plu!=null){
            mainoi.itemID = plu.id;
            mainoi.name = plu.itemDesc;
            mainoi.department_id = plu.department;
            mainoi.majorgroup_id = plu.majorGroup;
        }
        mainoi.qty = qty;
        mainoi.price = 0D;
        mainoi.isNewItem = true;
        if(date!=null){
            mainoi.recordTime = date;
        }
        mainoi.updateLineTotal();
        o.orderitems.add(mainoi);
        return mainoi;
    }
}
