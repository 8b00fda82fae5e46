package me.torvilix.epos.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.R;
import me.torvilix.epos.db.RecallSplitTask;

/**
 * The tabs of a split check, one per split order id; the selected tab is highlighted and a tap
 * recalls that split as the current order.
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
				new RecallSplitTask(ids.get(selecledIdx)).execute();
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
