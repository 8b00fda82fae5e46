/*
 * Moves the selected order lines to the service area chosen by the pressed button and reprices
 * them at that area's price level. One instance is registered for every id from SERVICE_AREA_START
 * to SERVICE_AREA_END inclusive, and the button's itemLink picks the area. Exceptions are
 * swallowed, and the order view is refreshed once at the end.
 */
package me.torvilix.epos.function.funcs;

import android.util.Log;
import android.view.View;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.area.AreaManager;
import me.torvilix.epos.data.Button;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.PriceLevelManager;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.AbstractBaseFunction;
import me.torvilix.epos.function.FunctionManager;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.ScreenShowActivity;
import me.torvilix.epos.ui.adapter.OrderListAdapter;

public class ChangeServiceAreaFunction extends AbstractBaseFunction {

	@Override
	public void register(FunctionManager fm) {
		for(int i=FunctionList.SERVICE_AREA_START; i<=FunctionList.SERVICE_AREA_END; i++) {
			fm.registerFunction(new Integer(i), this);
		}
	}

	@Override
	public void execute(Button bInfo, View v) {
		try {
			Order order = ePOSApplication.getCurrentOrder();
			ScreenShowActivity sa = ((ScreenShowActivity)ePOSApplication.currentActivity);
			// Areas are numbered from 1, so itemLink equal to SERVICE_AREA_START gives area 1, and
			// START plus 2 gives area 3.
			int area_id = bInfo.itemLink - FunctionList.SERVICE_AREA_START + 1;

			if(AreaManager.getInstance().getArea(area_id)==null) {
				UIManager.alert("Area "+area_id+" not defined!", 5000);
				return;
			}

			for(int i=0; i<ePOSApplication.selectedPositions.size(); i++) {
				int pos = ePOSApplication.selectedPositions.get(i);
				Log.e("HKHK", "pos "+pos);
				Object selectedItem = ((OrderListAdapter)sa.ola).getItem(pos);

				if(selectedItem instanceof Orderitem) {
					Orderitem oi = (Orderitem)selectedItem;

					// The change is made on the line that getActualOI returns for the displayed
					// item; a null result skips that line.
					Orderitem oiOri  = order.getActualOI(oi);

					if(oiOri!=null) {

						oiOri.areaID = area_id;
						int newPriceLevel = AreaManager.getInstance().getPriceLevel(area_id);
						// A level of zero or below leaves price and line total untouched. A
						// pricing error is ignored for that line only.
						if(newPriceLevel>0) {
							try {
								oiOri.priceLevel = (long)newPriceLevel;
								PLU plu = DataSource.getItem(oiOri.itemID) ;
								oiOri.price = PriceLevelManager.getInstance().getPrice(plu, newPriceLevel);
								oiOri.updateLineTotal();
							} catch (Exception e1) {
							}							
						}
					}
				}
			}
			UIManager.updateOrder();
		} catch (Exception e) {
		}
	}
}
