/*
 * updateList rebuilds rows from an Order: the top-level lines (modifierLevel 0) sorted by pc, each
 * followed depth-first by its sub-lines, then the financials and the tenders. onBindViewHolder
 * formats each row by its type and highlights it when its position is in the shared
 * ePOSApplication.selectedPositions. A tap toggles that position. Because selections are stored as
 * positions, they point at whatever row sits at that index after a rebuild.
 */
package me.torvilix.epos.ui.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.torvilix.epos.R;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderFinancial;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.ePOSApplication;

/**
 * The order panel's list: each top-level line (in pc order) followed by its modifiers, then the
 * order's financials and tenders. A tap selects or deselects a row; the selected row positions are
 * kept in ePOSApplication.selectedPositions and getItem maps them back to the row objects.
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.Holder> {

	/** Order of the top-level lines; promotions may replace it. */
	public static Comparator<Orderitem> pc = new Comparator<Orderitem>() {
		@Override
		public int compare(Orderitem o1, Orderitem o2) {
			// Sorts ascending by itemIndex.
			return o1.itemIndex.compareTo(o2.itemIndex);
		}
	};

	/**
	 * Holds Orderitem, OrderFinancial and OrderTender objects together. Subclasses read it
	 * directly.
	 */
	protected List<Object> rows = new ArrayList<Object>();

	public OrderListAdapter() {
	}

	public void updateList() {
		updateList(ePOSApplication.getCurrentOrder());
	}

	public void updateList(Order order) {
		// Neither overload calls notifyDataSetChanged, so the screen changes only when the caller
		// notifies the adapter. A null order leaves the list empty.
		rows.clear();
		if (order == null)
			return;
		List<Orderitem> tops = new ArrayList<Orderitem>();
		for (Orderitem oi : order.orderitems) {
			// Only level-0 lines are collected here. Deeper lines reach rows through addSubitems
			// under their parent.
			if (oi.modifierLevel == 0L)
				tops.add(oi);
		}
		Collections.sort(tops, pc);
		for (Orderitem oi : tops) {
			rows.add(oi);
			addSubitems(oi, order.orderitems);
		}
		rows.addAll(order.orderFinancials);
		rows.addAll(order.orderTenders);
	}

	private void addSubitems(Orderitem parent, List<Orderitem> all) {
		// Recursion puts each sub-line's own sub-lines right after it, before the parent's next
		// sub-line.
		for (Orderitem sub : parent.getSubitem(all)) {
			rows.add(sub);
			addSubitems(sub, all);
		}
	}

	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public int getItemCount() {
		return rows.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_order_line, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder h, int position) {
		Object o = rows.get(position);
		String qty = "", name = "", amount = "";
		if (o instanceof Orderitem) {
			Orderitem oi = (Orderitem) o;
			// Modifier lines show no quantity. Whole quantities drop the decimal part, so 2.0
			// shows as "2", while 1.5 shows as "1.5".
			qty = oi.modifierLevel != 0L ? "" : oi.qty == (long) oi.qty ? "" + (long) oi.qty : "" + oi.qty;
			// Two leading spaces indent modifier names under their line.
			name = oi.modifierLevel == 0L ? oi.name : "  " + oi.name;
			amount = ePOSApplication.currency.getDF().format(oi.linetotal);
		} else if (o instanceof OrderFinancial) {
			name = ((OrderFinancial) o).name;
			amount = ePOSApplication.currency.getDF().format(((OrderFinancial) o).total);
		} else if (o instanceof OrderTender) {
			name = ((OrderTender) o).name;
			amount = ePOSApplication.currency.getDF().format(((OrderTender) o).total);
		}
		h.tvQty.setText(qty);
		h.tvName.setText(name);
		h.tvAmount.setText(amount);
		// The highlight is read from the shared set on every bind, so a selection stays visible
		// when the row is redrawn.
		h.itemView.setBackgroundColor(ePOSApplication.selectedPositions.contains(position) ? Color.LTGRAY : Color.TRANSPARENT);
		h.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getAdapterPosition gives the row's position at tap time, which may differ from
				// the position it was bound at. It is boxed so that remove matches the value: if
				// the position was selected it is removed, otherwise it is added.
				Integer p = h.getAdapterPosition();
				if (!ePOSApplication.selectedPositions.remove(p))
					ePOSApplication.selectedPositions.add(p);
				notifyItemChanged(p);
			}
		});
	}

	public static class Holder extends RecyclerView.ViewHolder {
		TextView tvQty, tvName, tvAmount;

		public Holder(View v) {
			super(v);
			tvQty = (TextView) v.findViewById(R.id.tvQty);
			tvName = (TextView) v.findViewById(R.id.tvItemName);
			tvAmount = (TextView) v.findViewById(R.id.tvAmount);
		}
	}
}
