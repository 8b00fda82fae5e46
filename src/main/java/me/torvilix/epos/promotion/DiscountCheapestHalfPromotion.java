/*
 * Claims matched order items in their list order up to a fixed six units and discounts every
 * claimed line under a new main line built for the promotion item. setPromotion flags each claimed
 * line PROMOTION_SET and fills the caller's pois list. postProcess then re-parents those lines and
 * discounts them through discOI. The discount comes from the promotion item's linked Discount
 * record. It may be a stored percentage, a keyed-in percentage or a fixed amount, and it can be
 * capped by HALO.
 */
package me.torvilix.epos.promotion;

import android.util.Log;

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

public class DiscountCheapestHalfPromotion extends BasePromotionHandler{


    /**
     * The order's items are walked unsorted, so the earliest matched lines claim the six units.
     * For example, quantities 4 and 3 reach a total of 7: the second line is claimed, and splitOI
     * is called with the excess of 1.
     */
    @Override
    public void setPromotion(Promotion Promotion, List<Orderitem> pois){
        List<Orderitem> ois = ePOSApplication.getCurrentOrder().orderitems;
        int oneqty = Promotion.qty;
        int total=0;
        for(int i=0;i<ois.size();i++){
            Orderitem oi = ois.get(i);
            if(BitUtils.getBit(oi.status, Orderitem.PROMOTION_SET)){
                continue;
            }
            if(oiMatched(Promotion, oi)){
                total+=(int)oi.qty;
                if(total>6){
                    oi.status = BitUtils.setBit(oi.status, Orderitem.PROMOTION_SET, true);
                    oi.promotionIndex = Promotion.sort;
                    pois.add(oi);
                    splitOI(oi, total-6);
                    return;
                }
                oi.status = BitUtils.setBit(oi.status, Orderitem.PROMOTION_SET, true);
                oi.promotionIndex = Promotion.sort;
                pois.add(oi);
                if(total == 6){
                    return;
                }
            }
        }
        
    }
    @Override
    public void postProcess(List<Orderitem> pois, Promotion p){
        PLU free = DataSource.getItem(p.itemID);
        Order o = ePOSApplication.getCurrentOrder();
        Double subtotal  = o.getSubTotal();
        // The main line is one unit of the promotion item, flagged PROMOTION_MAIN. Each claimed
        // line becomes its level-1 child with consecutive itemIndex values and gets its original
        // price appended to its name, or 0 if the lookup throws.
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
            // Every claimed line is discounted, with no price ordering and no quantity cutoff.
            for(int i=0;i<pois.size();i++){
                Orderitem oi = pois.get(i);
                discOI(oi, free);
            }
        }
        setMainTotal(mainoi);


    }

    /**
     * The main line's item total is appended to its name only when that total is positive.
     */
    private void setMainTotal(Orderitem mainoi) {
        double total = mainoi.getItemTotal();
        if(total >0){
            mainoi.name = mainoi.name + " ("+ePOSApplication.currency.getSymbol()+
                    ePOSApplication.currency.getDF().format(total)+")";
        }
    }

    /**
     * discValue takes the record's Amount. How discAmount is worked out depends on Percent, Amount
     * and ItemDiscount.
     */
    private void discOI(Orderitem oi, PLU free) {
        Discount d = DataSource.getDiscount((long) free.discountLink);
        if(d!=null){
            oi.discID = d.recordID;
            oi.discName = d.Name;
            oi.discValue =d.Amount;
            if(d.Percent) {
                // A percent discount whose Amount is zero takes its percentage from
                // ePOSApplication.qty, parsed as an integer. If anything in this block throws,
                // discAmount is recomputed from Amount, which is zero on this branch.
                if(d.Amount ==0D){
                    try{
                        int percent = Integer.parseInt(ePOSApplication.qty);
                        oi.discAmount = BeeScale.getValue(oi.qty*oi.price*percent/100D*-1);
                        // With ItemDiscount set, the names show the percentage. For example, a
                        // parsed 15 appends " 15%" to the discount name on the line and its
                        // modifiers.
                        if(d.ItemDiscount) {
                            oi.discName = d.Name+" "+percent+"%";
                        }else{
                            oi.discName = d.Name;
                        }
                        List<Orderitem> mods = oi.items;
                        if(mods.size()>0) {
                            for (int i = 0; i < mods.size(); i++) {
                                Orderitem modi = mods.get(i);
                                modi.discID = d.recordID;
                                if(d.ItemDiscount) {
                                    modi.discName = d.Name+" "+percent+"%";
                                }else{
                                    modi.discName = d.Name;
                                }
                                modi.discAmount = BeeScale.getValue(modi.qty * modi.price * percent / 100D * -1);
                                modi.updateLineTotal();
                            }
                        }
                    }catch (Exception ex){
                        oi.discAmount = BeeScale.getValue(oi.qty*oi.price*d.Amount/100D*-1);
                    }
                }else {
                    // A non-zero percentage takes Amount percent of qty times price, negated, off
                    // the line and off every modifier.
                    oi.discAmount = BeeScale.getValue(oi.qty * oi.price * d.Amount / 100D * -1);
                    List<Orderitem> mods = oi.items;
                    if (mods.size() > 0) {
                        for (int i = 0; i < mods.size(); i++) {
                            Orderitem modi = mods.get(i);
                            modi.discID = d.recordID;
                            modi.discName = d.Name;
                            modi.discAmount = BeeScale.getValue(modi.qty * modi.price * d.Amount / 100D * -1);
                            modi.updateLineTotal();
                        }
                    }
                }
            }else {
                // A fixed discount is applied as a negative amount, whatever the qty, and modifiers are not
                // changed.
                oi.discAmount = -1*d.Amount;
            }
            // A positive HALO caps the size of the discount: -12 with HALO 10 becomes -10. The
            // line total is refreshed only when a discount record was found.
            if(d.HALO>0 && oi.discAmount<-1*d.HALO){
                oi.discAmount = -1*d.HALO;
            }
            oi.updateLineTotal();
        }
    }
    @Override
    public int getType(){
        return 4;
    }


}
