package me.torvilix.epos.ui.adapter;

import android.view.View;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;

/**
 * The kiosk's order list: the same rows as the order panel. A customer cannot select rows; in the
 * supervisor's void mode (ePOSApplication.KIOSK_MODE_EMPLOYEE) a tap on an item voids it.
 */
public class KioskOrderListAdapter extends OrderListAdapter {

	@Override
	public void onBindViewHolder(final Holder h, int position) {
		super.onBindViewHolder(h, position);
		h.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object o = getItem(h.getAdapterPosition());
				if (ePOSApplication.KIOSK_MODE_EMPLOYEE && o instanceof Orderitem) {
					OrderManager.getInstance().removeItem((Orderitem) o);
					UIManager.updateOrder();
				}
			}
		});
	}
}
