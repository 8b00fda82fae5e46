package me.torvilix.epos.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.R;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.db.RecallSplitTask;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * The tabs of a split check, one per split order id; the selected tab is highlighted and a tap
 * recalls that split as the current order, or moves the lines selected on the check shown into it.
 */
public class OrderSplitListAdapter extends RecyclerView.Adapter<OrderSplitListAdapter.Holder> {

	public int selecledIdx = 0;
	private List<Long> ids = new ArrayList<Long>();

	public OrderSplitListAdapter() {
	}

	public void updateList(List<Long> ids) {
		this.ids = new ArrayList<Long>(ids);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return ids.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_split_tab, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder h, int position) {
		h.tv.setText("" + ids.get(position));
		h.tv.setBackgroundColor(position == selecledIdx ? Color.LTGRAY : Color.TRANSPARENT);
		h.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selecledIdx = h.getAdapterPosition();
				notifyDataSetChanged();
				// lines selected on the check shown move to the split tapped (split by item)
				List<Orderitem> move = new ArrayList<Orderitem>();
				ScreenShowActivity sa = (ScreenShowActivity) ePOSApplication.currentActivity;
				for (Integer p : ePOSApplication.selectedPositions) {
					Object o = ((OrderListAdapter) sa.ola).getItem(p);
					if (o instanceof Orderitem && !ids.get(selecledIdx).equals(ePOSApplication.getCurrentOrder().id)) {
						((Orderitem) o).splitQty = ((Orderitem) o).qty;
						move.add((Orderitem) o);
					}
				}
				ePOSApplication.selectedPositions.clear();
				if (move.isEmpty())
					new RecallSplitTask(ids.get(selecledIdx)).execute();
				else
					OrderManager.getInstance().splitByItem(ids.get(selecledIdx), move);
			}
		});
	}

	public static class Holder extends RecyclerView.ViewHolder {
		TextView tv;

		public Holder(View v) {
			super(v);
			tv = (TextView) v;
		}
	}
}
