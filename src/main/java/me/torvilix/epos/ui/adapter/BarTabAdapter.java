package me.torvilix.epos.ui.adapter;

import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import me.torvilix.epos.R;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.RecallActivity;

/**
 * One cell per open bar tab in ePOSApplication.recallOrders (filled by RecallTableSeatTask); a tap
 * returns the tab's order id and name to RecallActivity.
 */
public class BarTabAdapter extends BaseAdapter {
	public RecallActivity context;
	/** The RECALLTYPE the tabs were recalled for. */
	private int type;

	public BarTabAdapter(RecallActivity context, int type) {
		super();
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return ePOSApplication.recallOrders.size();
	}

	@Override
	public Object getItem(int i) {
		return ePOSApplication.recallOrders.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.table_seat_view, parent, false);
		}
		ViewGroup vgButton = (ViewGroup) view.findViewById(R.id.vgButton);
		TextView tvTable = (TextView) view.findViewById(R.id.tvTable);
		TextView tvHeader = (TextView) view.findViewById(R.id.tvHeader);
		TextView tvFooter = (TextView) view.findViewById(R.id.tvFooter);

		final Order o = ePOSApplication.recallOrders.get(i);
		tvTable.setText(o.tabName);
		tvHeader.setText(o.tableID == null ? "" : o.tableID);
		tvFooter.setText(o.id == null ? "" : ("#" + o.id));
		tvTable.setTextColor(Color.BLACK);
		int nColumn = ePOSApplication.IS_HAND_HELD ? 3 : 10;
		vgButton.getLayoutParams().width = (ePOSApplication.WIDTH / nColumn) - 10;
		tvTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.returnResult(new Pair<Long, String>(o.id, o.tabName));
			}
		});
		vgButton.setOnClickListener(v -> tvTable.performClick()); // the whole cell: a check without a tab name shows no tvTable text to tap
		return vgButton;
	}
}
