/*
 * Adds department taxes to the current order and decides whether a tax's minimum base sale
 * applies. The constructor reads "tax_config" Config rows into a static map keyed by tax and
 * department ID, and meetMBT consults that map. checkTax and addTax work on the order from
 * ePOSApplication.getCurrentOrder(). They keep one OrderTax per tax ID by recalculating an
 * existing entry instead of adding another.
 */
package me.torvilix.epos;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.data.Config;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTax;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.Tax;
import me.torvilix.epos.db.DAO;

public class TaxManager {
    private HashMap<Long,List<Tax>> taxMaps = new HashMap<Long,List<Tax>>();
    private static final String TAG = "TAXX";
    private static TaxManager instance;
    /**
     * Keys come from getKey; a true value means the tax's BaseSale threshold is enforced for that
     * department. The map is static, so every instance shares it.
     */
    private static HashMap<String, Boolean> mbtMaps = new HashMap<String, Boolean>();

    public TaxManager(){
        parseConfig();
    }

    /**
     * Returns false only when the tax has a positive BaseSale, its tax and department pair is
     * configured as true, and subTotal is below BaseSale. For example, BaseSale 50 with subTotal
     * 40 gives false, while subTotal 50 gives true. Pairs absent from the config always pass.
     */
    public boolean meetMBT(final Tax t, Long dptID, double subTotal){
        boolean result = true;
        if(t!=null && t.BaseSale.doubleValue() > 0) {
            Boolean b = mbtMaps.get(getKey(t.recordID + "", dptID + ""));
            if(b==null) // no need to take care
                return result;

            if (b && !(t.BaseSale.doubleValue() <= subTotal)) {
                return false;
            }
        }
        return result;
    }

    private void parseConfig(){

        try {
            // Each matching row maps value2 (tax ID) and value3 (department ID) to a flag that is
            // true when value4 is "1". A failure is logged and leaves the map with whatever was
            // loaded up to that point.
            List<Config> r = DAO.getInstance().getDao(Config.class).queryForEq("value1","tax_config");
            for(int i=0;i<r.size();i++){
                Config c = r.get(i);
                String key = getKey(c.value2,c.value3);
                Boolean value = "1".equalsIgnoreCase(c.value4)?true:false;
                Log.e(TAG,"put tax config " + key + " result " + value);
                mbtMaps.put(key, value);
            }

        }catch(Exception e){
            Log.e(TAG,"init error " + e.getMessage());
        }

    }

    /**
     * For example, tax "3" and department "7" give "TAX:3DEPT:7".
     */
    private String getKey(String taxID, String deptID){
        return "TAX:"+taxID+"DEPT:"+deptID;
    }

    public static TaxManager getInstance() {
        if(instance==null) {
            instance = new TaxManager();
        }
        return instance;
    }

    public void checkTax(PLU plu){
        if(ePOSApplication.USE_TAX) {
            List<Tax> taxs = DataSource.getDepartmentTaxes(DataSource.getDepartment(plu.department).id);
            addTax(taxs);
        }
    }

    public void addTax(final List<Tax> taxs){
        Order order = ePOSApplication.getCurrentOrder();
        for(int i=0;i<taxs.size();i++){
            Tax taxOrder = taxs.get(i);
            // An existing entry for the same tax ID is recalculated rather than duplicated, so
            // calling this for every PLU added still leaves one line per tax.
            OrderTax dbOrderTax = hasOrderTaxAlready(taxOrder);

            if(dbOrderTax == null) {
                OrderTax orderTax = new OrderTax();
                orderTax.order = order;
                orderTax.taxID = taxOrder.recordID;
                orderTax.isTender = true;
                orderTax.name = taxOrder.Name;
                orderTax.orderTime = new Date();
                orderTax.value = taxOrder.Rate.doubleValue();
                orderTax.calcTotalAlsoUpdate();
                order.ordertaxs.add(orderTax);
            }else{
                dbOrderTax.calcTotalAlsoUpdate();
            }

        }
    }

    private OrderTax hasOrderTaxAlready(final Tax tax){
        Order order = ePOSApplication.getCurrentOrder();
        for(int i=0 ,size = order.ordertaxs.size();i<size;i++){
            OrderTax ot = order.ordertaxs.get(i);
            if(ot.taxID == tax.recordID)
                return ot;
        }
        return null;
    }
}
