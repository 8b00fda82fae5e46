/*
 * Duplicates the order rows the user has selected, appending fresh copies of each chosen top-level
 * item and its modifiers to the current order. repeatItem() gathers the selected adapter rows and
 * keeps only level-0 items. It lets OIUtils.processAllItem choose the final set against the
 * order's existing items, then clones each one through the private repeatItem, which links every
 * copy to its new parent by itemIndex. On success it clears the shared selection state and
 * refreshes the order display.
 */
package me.torvilix.epos.function.funcs;

import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.ObjectUtils;
import me.torvilix.epos.R;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.Employee;
import me.torvilix.epos.data.OIUtils;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.adapter.OrderListAdapter;

public class RepeatItemsFunction extends AbstractBaseFunction {
    @Override
    public void register(FunctionManager fm) {
        fm.registerFunction(new Integer(FunctionList.REORDER_ITEMS), this);
    }

    @Override
    public void execute(Button button, View view) {
        repeatItem();
    }

    public void repeatItem(){
        try{
            Order curOrder = ePOSApplication.getCurrentOrder();
            ScreenShowActivity a = (ScreenShowActivity) ePOSApplication.currentActivity;
            List<Orderitem> oitems = new ArrayList<Orderitem>();
            List<Orderitem> finalItems = new ArrayList<Orderitem>();
                for (int idx = 0; idx < ePOSApplication.selectedPositions.size(); idx++) {
                    int po = ePOSApplication.selectedPositions.get(idx);
                    // selectedPositions are adapter positions, so rows are read from the current
                    // ScreenShowActivity's list adapter; the cast above throws if another activity
                    // is current.
                    Object oi = ((OrderListAdapter) a.ola).getItem(po);
                    if(oi instanceof Orderitem){
                        Orderitem oio = (Orderitem)oi;

                            // When the selected row's first child item is level 0, that child is
                            // used instead. Only level-0 results are kept.
                            if(oio.items.size()>0 && oio.items.get(0).modifierLevel == 0){
                                oio = oio.items.get(0);
                            }
                            if (oio.modifierLevel == 0)
                                oitems.add(oio);
                    }

                }

            finalItems = OIUtils.INSTANCE.processAllItem(oitems, curOrder.orderitems);
            // An empty result only shows the select-item message, whether nothing was selected or
            // processAllItem kept nothing.
            if (finalItems.size() == 0) {
                UIManager.alert(UIManager.getString(R.string.MSG_SELECT_ITEM));
                return;
            }
            for (int idx = 0; idx < finalItems.size(); idx++) {
                Orderitem oi = finalItems.get(idx);
                // Indices run on from this item's getLastIndex. For example, if it returns 10, the
                // root copy gets 10, its first modifier 11, that modifier's two sub-modifiers 12
                // and 13, and the next modifier 14. Only three levels are copied.
                long index = oi.getLastIndex();
                Orderitem rootItem = repeatItem(oi, index, 0);
                index++;
                for (int j = 0; j < oi.items.size(); j++) {
                    Orderitem mi = oi.items.get(j);
                    // Children point at the new root's itemIndex and grandchildren at their new
                    // parent, never at the originals.
                    Orderitem lrp = repeatItem(mi, index, rootItem.itemIndex);
                    index++;
                    for (int k = 0; k < mi.items.size(); k++) {
                        Orderitem mmi = mi.items.get(k);
                        repeatItem(mmi, index, lrp.itemIndex);
                        index++;
                    }
                }
            }
            // Reached only when the loops complete; any exception jumps to the catch and leaves
            // the selection and lastOI as they were.
            ePOSApplication.selectedPositions.clear();
            ePOSApplication.lastOI = null;
            ePOSApplication.modifierCallingOI.clear();
            UIManager.updateOrder();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one copy of oi with restrictFieldCopy and appends it to oi's order. The id is cleared
     * and isNewItem set, so the copy becomes a new unprinted line stamped with the current time
     * and the logged-in employee. Level-0 items get parent_index -1; deeper ones get pIndex.
     */
    private Orderitem repeatItem(Orderitem oi, long index,long pIndex){
        Orderitem orderitem = new Orderitem();
        ObjectUtils.restrictFieldCopy(oi,orderitem);
        orderitem.itemIndex = index;
        if(oi.modifierLevel>0){
            orderitem.parent_index = pIndex;
        } else {
            orderitem.parent_index = -1L;
        }
        orderitem.id = null;
        orderitem.order = oi.order;
        orderitem.isNewItem = true;
        orderitem.isPrinted = false;
        orderitem.recordTime = new Date();
        Employee e = ePOSApplication.employee;
        orderitem.employee_id = e.recordID;
        orderitem.employee_name = e.FirstName;
        oi.order.orderitems.add(orderitem);
        return orderitem;
    }
}
