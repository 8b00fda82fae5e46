/*
 * Discounts the cheaper half of the unclaimed matched items without creating a main line.
 * hasPromotion needs only two matched units. setPromotion claims an even quantity of matched
 * items, cheapest first, flagging each one PROMOTION_SET and adding it to pois. postProcess
 * appends original prices to the claimed names, discounts the cheapest half of the claimed
 * quantity, and installs a line-total comparator on OrderListAdapter.
 */
package me.torvilix.epos.promotion;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Discount;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.PriceLevelManager;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.adapter.OrderListAdapter;
import me.torvilix.epos.utils.BitUtils;

public class HalfDepartNoMainPromotion extends BasePromotionHandler{
    /**
     * Returns true once at least two truncated units of matching items are found that are flagged
     * neither PROMOTION_SET nor PROMOTION_CHECKED.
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
                if(qty>=2){
                    return true;
                }
            }
        }
        if(qty>=2){
            return true;
        }
        return haspromotion;
    };

    // unclaimed matched quantity in the order, rounded down to an even number
    protected int getItemaCount(Promotion p){
        List<Orderitem> ois = ePOSApplication.getCurrentOrder().orderitems;
        int count = 0;
        for(int i=0;i<ois.size();i++){
            Orderitem oi = ois.get(i);
            if(BitUtils.getBit(oi.status, Orderitem.PROMOTION_SET)){
                continue;
            }
            if(oiMatched(p, oi)){
                count+=(int)oi.qty;
            }
        }
        // For example, 5 matched units give 4, so one odd unit stays unclaimed.
        if(count%2!=0){
            count--;
        }
        Log.e("PPP","get item count "+ count);
        return count;
    };
    /**
     * Half of the integer quantity in pois, rounded down: 4 gives 2, and 5 also gives 2.
     */
    protected int getHalfPromoted(List<Orderitem> pois){
        int count = 0;
        for(int i=0;i<pois.size();i++){
            Orderitem oi = pois.get(i);
            count+=(int)oi.qty;
        }
        return count/2;
    };
    @Override
    protected boolean oiMatched(Promotion p, Orderitem oi){
        return (!p.isMenuitem && oi.department_id==p.departmentID)||(p.isMenuitem && oi.itemID==p.departmentID);
    }
    /**
     * Claims from the lowest price upward until the even target from getItemaCount is reached.
     * Each matched line is flagged before the overshoot test, so a line that crosses the target is
     * flagged, split by the excess and added. For example, with target 4 and quantities 3 then 2,
     * the second line is split by 1.
     */
    @Override
    public void setPromotion(Promotion Promotion, List<Orderitem> pois){
        List<Orderitem> ois = ePOSApplication.getCurrentOrder().orderitems;
        List<Orderitem> sortedois =new ArrayList<>() ;
        sortedois.addAll(ois);
        Collections.sort(sortedois, new Comparator<Orderitem>() {
            @Override
            public int compare(Orderitem orderitem, Orderitem t1) {
                return orderitem.price.compareTo(t1.price);
            }
        });
        int needed =  getItemaCount(Promotion);
        Log.e("PPP","needed is "+ needed);
        int total=0;
        for(int i=0;i<sortedois.size();i++){
            Orderitem oi = sortedois.get(i);
            if(BitUtils.getBit(oi.status, Orderitem.PROMOTION_SET)){
                continue;
            }
            if(oiMatched(Promotion, oi)){
                oi.status = BitUtils.setBit(oi.status, Orderitem.PROMOTION_SET, true);
                oi.promotionIndex = Promotion.sort;
                total+=(int)oi.qty;
                if(total>needed){
                    int oneqty = total-needed;
                    splitOI(oi, oneqty);
                    pois.add(oi);
                    break;
                }
                pois.add(oi);
                if(total == needed){
                    break;
                }
            }
        }
        Log.e("PPP",pois.size()+" added to promotion");
        
    }
    /**
     * No main line is made, and the claimed lines keep their own parent_index and itemIndex.
     */
    @Override
    public void postProcess(List<Orderitem> pois, Promotion p){
        PLU free = DataSource.getItem(p.itemID);
        ePOSApplication.getCurrentOrder().getSubTotal();

        double orgprice = 0;
        int half = getHalfPromoted(pois);
        for(int j=0;j<pois.size();j++){
            Orderitem poi =pois.get(j);
            try{
                PLU mitem = DataSource.getItem(poi.itemID);
                orgprice = PriceLevelManager.getInstance().getPrice(mitem);
            }catch (Exception ex){
                orgprice = 0;
            }
            poi.name=poi.name+" ("+ePOSApplication.currency.getSymbol()+ePOSApplication.currency.getDF().format(orgprice)+")";

        }

        // Sorting by price and discounting until the running quantity reaches half reduces the
        // cheapest half. For example, with half 2 and sorted lines of 1 and 3, the second line
        // brings the total to 4, so splitOI is called with 2 and the returned piece is discounted.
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
            if(total>half){
                int o0 = total-half;
                Log.e("PPP","over over "+oi.name+ oi.qty+" total set "+total+" split "+o0);
                oi = splitOI(oi, o0);
                discOI(oi, free);
                Log.e("PPP","why r  one "+oi.qty);
                break;
            }else {
                discOI(oi, free);
                if(total == half){
                    break;
                }
            }
        }
        // Replaces the adapter's static comparator, so order lines sort by line total with ties
        // broken by itemID. It stays set until something assigns pc again.
        OrderListAdapter.pc = new Comparator<Orderitem>() {
            @Override
            public int compare(Orderitem orderitem, Orderitem t1) {
                if(Objects.equals(orderitem.linetotal, t1.linetotal)){
                    return orderitem.itemID.compareTo(t1.itemID);
                }
                return orderitem.linetotal.compareTo(t1.linetotal);
            }
        };
    }

    /**
     * The discount is Amount percent of qty times price, negated, on the line and each modifier,
     * and discValue is recorded as 100. For example, qty 1, price 8.00 and Amount 50 give -4.00
     * before BeeScale.getValue.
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
