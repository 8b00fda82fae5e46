/*
 * Discounts matched order items, matched by department or by menu item, working from the cheapest
 * up. hasPromotion checks that enough unclaimed matched quantity exists in the current order.
 * setPromotion claims items into the caller's pois list and flags each one PROMOTION_SET so that
 * later passes skip it. postProcess then groups the claimed items under a new main line and
 * discounts them. setPromotion must fill pois before postProcess reads it.
 */
package me.torvilix.epos.promotion;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.PriceLevelManager;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.BitUtils;

public class DiscountAllHalfPromotion extends BasePromotionHandler{
    /**
     * Adds up the truncated integer quantity of matching items that are flagged neither
     * PROMOTION_SET nor PROMOTION_CHECKED, and returns true as soon as the sum reaches p.qty. For
     * example, with p.qty 4, lines of 1 and 3 return true on the second line.
     */
    @Override
    protected boolean hasPromotion(Promotion p){
        List<Orderitem> ois = ePOSApplication.getCurrentOrder().orderitems;
        boolean haspromotion = false;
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
                if(qty>=getNeed(p)){
                    return true;
                }
            }
        }
        if(qty>=getNeed(p)){
            return true;
        }
        return haspromotion;
    };
    /**
     * A department promotion compares the item's department_id with p.departmentID. A menu-item
     * promotion compares the item's itemID with that same departmentID field.
     */
    @Override
    protected boolean oiMatched(Promotion p, Orderitem oi){
        return (!p.isMenuitem && oi.department_id==p.departmentID)||(p.isMenuitem && oi.itemID==p.departmentID);
    }
    @Override
    public void setPromotion(Promotion Promotion, List<Orderitem> pois){
        List<Orderitem> ois = ePOSApplication.getCurrentOrder().orderitems;
        List<Orderitem> sortedois =new ArrayList<>() ;
        sortedois.addAll(ois);
        // Sorting a copy leaves the order's own list in its sequence while claiming runs from the
        // lowest price upward.
        Collections.sort(sortedois, new Comparator<Orderitem>() {
            @Override
            public int compare(Orderitem orderitem, Orderitem t1) {
                return orderitem.price.compareTo(t1.price);
            }
        });
        int total=0;
        for(int i=0;i<sortedois.size();i++){
            Orderitem oi = sortedois.get(i);
            if(BitUtils.getBit(oi.status, Orderitem.PROMOTION_SET)){
                continue;
            }
            if(oiMatched(Promotion, oi)){
                total+=(int)oi.qty;
                // Once the running total passes the needed quantity, the line is split again and
                // again by half the needed quantity, and each piece goes into pois. The loop
                // returns when the piece's integer quantity equals 189, after adding it, or falls
                // below 189, without adding it.
                if(total>getNeed(Promotion)){
                    oi.status = BitUtils.setBit(oi.status, Orderitem.PROMOTION_SET, true);
                    oi.promotionIndex = Promotion.sort;
                    do{
                        Orderitem one = splitOI(oi, getNeed(Promotion)/2);
                        Log.e("PPP","adding "+oi.name+" "+oi.qty);
                        pois.add(oi);
                        oi =one;
                        if((int)oi.qty-189 ==0){
                            Log.e("PPP","adding "+oi.name+" "+oi.qty);
                            pois.add(one);
                            return;
                        }else if((int) oi.qty-189<0){
                            return;
                        }
                    }while(true);
                }
                oi.status = BitUtils.setBit(oi.status, Orderitem.PROMOTION_SET, true);
                oi.promotionIndex = Promotion.sort;
                // A line larger than half the needed quantity is split by that half, and both it
                // and the returned piece are claimed. For example, with need 4, a line of qty 3 is
                // split by 2.
                if(oi.qty> getNeed(Promotion)/2){
                    Orderitem one = splitOI(oi, getNeed(Promotion)/2);
                    pois.add(oi);
                    pois.add(one);
                }else {
                    pois.add(oi);
                }
                // With need 4 and cheapest lines of 1, 2 and 1, the third line brings the total to
                // 4 and ends the walk.
                if(total == getNeed(Promotion)){
                    return;
                }
            }
        }
        
    }

    public int getNeed(Promotion p){
        return p.qty;
    }

    @Override
    public void postProcess(List<Orderitem> pois, Promotion p){
        PLU free = DataSource.getItem(p.itemID);
        Order o = ePOSApplication.getCurrentOrder();
        Double subtotal  = o.getSubTotal();
        // The main line holds one unit of the promotion item and is flagged PROMOTION_MAIN. Each
        // claimed item is attached to it as a level-1 child, takes the next itemIndex after it,
        // and gets its PriceLevelManager price appended to its name (0 if the lookup throws).
        Orderitem mainoi = createMain(o, free, 1.0, getFirstDate(pois));
        mainoi.setStatus(Orderitem.PROMOTION_MAIN, true);
        long mel = 1;
        long me = mainoi.itemIndex+1;
        Log.e("PRP","mainoi "+mainoi.itemIndex +" next "+me);

        if(free!=null){
            double orgprice = 0;
            for(int j=0;j<pois.size();j++){
                Orderitem poi =pois.get(j);
                double myprice = poi.linetotal;
                poi.modifierLevel = mel;
                poi.parent_index = mainoi.itemIndex;
                poi.itemIndex = me++;

                Log.e("PRP","grupdic "+ poi.name+" "+poi.parent_index+" me "+poi.itemIndex);

                try{
                    PLU mitem = DataSource.getItem(poi.itemID);
                    orgprice = PriceLevelManager.getInstance().getPrice(mitem);
                }catch (Exception ex){
                    orgprice = 0;
                }
                poi.name=poi.name+" ("+ePOSApplication.currency.getSymbol()+ePOSApplication.currency.getDF().format(orgprice)+")";
            }

            // Discounting runs cheapest first until the cumulative quantity reaches 189. A line
            // that overshoots is split by the excess, and discOI is applied to the piece that
            // splitOI returns.
            Collections.sort(pois, new Comparator<Orderitem>() {
                @Override
                public int compare(Orderitem orderitem, Orderitem t1) {
                    return orderitem.price.compareTo(t1.price);
                }
            });
            int total=0;
            for(int i=0;i<pois.size();i++){
                Orderitem oi = pois.get(i);
                Log.e("PPP","each promo "+oi.name+ oi.qty+" total set "+total);
                total+=oi.qty;
                if(total>189){
                    Log.e("PPP","over over "+oi.name+ oi.qty+" total set "+total);
                    int o0 = total-189;
                    oi = splitOI(oi, o0);
                    discOI(oi, free);
                    break;
                }else {
                    discOI(oi, free);
                    if(total == 189){
                        break;
                    }
                }
            }
        }
        // This runs even when free is null.
        setMainTotal(mainoi);


    }

    private void setMainTotal(Orderitem mainoi) {
        double total = mainoi.getItemTotal();
        if(total >0){
            mainoi.name = mainoi.name + " ("+ePOSApplication.currency.getSymbol()+
                    ePOSApplication.currency.getDF().format(total)+")";
        }
    }
    /**
     * The discount is Amount percent of qty times price, negated, applied to the line and to each
     * modifier. For example, qty 2, price 3.50 and Amount 50 give -3.50 before BeeScale.getValue.
     * discValue is always recorded as 100, and when no discount is linked only the line total is
     * refreshed.
     */
    private void discOI(Orderitem oi, PLU free) {
        Discount d = DataSource.getDiscount((long) free.discountLink);
        if(d!=null){
            oi.discID = d.recordID;
            oi.discName = d.Name;
            oi.discValue = 100D;
            oi.discAmount = BeeScale.getValue(oi.qty*oi.price*d.Amount/100D*-1);
            List<Orderitem> mods = oi.items;
            if(mods.size()>0) {
                for (int i = 0; i < mods.size(); i++) {
                    Orderitem modi = mods.get(i);
                    modi.discID = d.recordID;
                    modi.discName = d.Name;
                    modi.discAmount = BeeScale.getValue(modi.qty * modi.price * d.Amount / 100D * -1);
                    modi.updateLineTotal();
                }
            }
        }
        oi.updateLineTotal();
    }
    @Override
    public int getType(){
        return 4;
    }


}
