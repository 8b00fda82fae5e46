/*
 * Binds each PLU to a button in the auto menu grid, labelled with its name and, for stock-tracked
 * items, the remaining quantity or an out-of-stock note, and sized by device type from
 * AutoMenuManager.WIDTH. A tap sets AutoMenuManager.fromAUTOMenu and adds the PLU through one
 * PLUTypeFunction shared by all instances. Holding the button for more than 3000 ms opens allergy
 * details or the stock choice instead. Rows are recycled, so convert resets its listeners on every
 * bind.
 */
package me.torvilix.epos.ui.automenu;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.R;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.function.funcs.PLUTypeFunction;
import me.torvilix.epos.stock.StockManager;
import me.torvilix.epos.utils.UID;

public class PLUAdapter extends BaseQuickAdapter<PLU, BaseViewHolder> {

	/**
	 * Static, so every adapter and every row adds PLUs through this one object.
	 */
	private static PLUTypeFunction function = new PLUTypeFunction();

	public PLUAdapter(int layoutResId, List data) {
		super(layoutResId, data);
	}

	public String getItemName(PLU plu){
		String itemDesc = plu.itemDesc;
		if(plu.hasAllergy){
			itemDesc = "Ⓐ "+plu.itemDesc;
		}
		return itemDesc;
	}


	@Override
	protected void convert(BaseViewHolder helper, final PLU item) {
		boolean enable = true;
		Button b = ((Button) helper.getView(R.id.tvPLU));
		if(StockManager.getInstance().isStock(item.id)){
			double qty = StockManager.getInstance().getQty(item.id);
			Log.e("WEI", "stock for "+item.id+" qty is  "+(long)qty);
			// Out of stock means a quantity of zero or less that is not the STOCK_TRACK_NO_MORE
			// marker. For example, qty 0 shows "Name\nOut of Stock" and clears enable.
			if (!(qty > 0) && !(qty == StockManager.STOCK_TRACK_NO_MORE)) {
				helper.setText(R.id.tvPLU, getItemName(item)+"\nOut of Stock");
				enable = false;
			}else{
				// Above 999999, or at the marker, only the name shows; otherwise the count is cast
				// to int, so qty 5 shows "Name\n5" and 2.7 shows 2.
				if( (qty > 999999) ||
					qty == StockManager.STOCK_TRACK_NO_MORE)
					helper.setText(R.id.tvPLU, getItemName(item));
				else
					helper.setText(R.id.tvPLU, getItemName(item)+"\n"+(int)qty);
			}
		}else{
			helper.setText(R.id.tvPLU, getItemName(item));
		}


		if(ePOSApplication.IS_HAND_HELD) {
			// Integer arithmetic runs left to right, so WIDTH 1080 gives 7560, then 756, then 378.
			helper.getView(R.id.holder).getLayoutParams().width = AutoMenuManager.WIDTH * 7 / 10 / 2;
			helper.getView(R.id.holder).getLayoutParams().height = 100;
		}else if(UID.isTablet()) {
			helper.getView(R.id.holder).getLayoutParams().width = AutoMenuManager.WIDTH / 6;
			helper.getView(R.id.holder).getLayoutParams().height = 80;
		}else{
			helper.getView(R.id.holder).getLayoutParams().width = AutoMenuManager.WIDTH / 6;
			helper.getView(R.id.holder).getLayoutParams().height = 100;
		}
		if(enable) {
			b.setEnabled(true);
			b.setClickable(true);
			// with local stock the click is handled by the touch listener below
			if(!StockManager.HAS_LOCAL_STOCK) {
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AutoMenuManager.fromAUTOMenu = true;
						function.addPLU(item.id,0L,0L);
					}
				});
			}
		}else{
			// The button stays enabled but loses any click listener a recycled view carried over
			// from an earlier row, so a tap adds nothing.
			helper.getView(R.id.tvPLU).setEnabled(true);
			helper.getView(R.id.tvPLU).setClickable(false);
			helper.getView(R.id.tvPLU).setOnClickListener(null);
		}

		// Clears a touch listener left over from a previous bind.
		b.setOnTouchListener(null);
		if(item.hasAllergy){
			b.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						// Turning the release into ACTION_CANCEL means the button's own handling
						// sees a cancel, so its click listener does not also add the PLU.
						// Returning false passes the event on to that handling.
						if((event.getEventTime() - event.getDownTime())>3000){

							v.setTag(false);
							OrderManager.getInstance().showAllergy(item.id);
							event.setAction(MotionEvent.ACTION_CANCEL);
						}
					}
					return false;
				}
			});
		}

		if(StockManager.getInstance().isStock(item.id) ||
			StockManager.HAS_LOCAL_STOCK){
			// A view holds one touch listener, so for stock-tracked items, or with local stock,
			// this replaces the allergy listener set above.
			b.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Log.e("WEIWEI",event.toString());
					Log.e("WEIWEI",v.isPressed()+" "+v.isActivated());
					if(event.getAction() == MotionEvent.ACTION_UP){
						// Holding for more than 3000 ms opens the stock choice; a shorter release
						// adds the PLU here when stock is local, otherwise the click listener adds it.
						if((event.getEventTime() - event.getDownTime())>3000){

							v.setTag(false);
							StockManager.getInstance().chooseStockChoice(item.id);
							event.setAction(MotionEvent.ACTION_CANCEL);
						}else{
                            Log.e("WEIWEIWEI", "should run click");
							if(StockManager.HAS_LOCAL_STOCK) {
								AutoMenuManager.fromAUTOMenu = true;
								function.addPLU(item.id);
							}
						}
					}
					return false;
				}
			});
		}

	}


}
