/*
 * Each setData call replaces the shown list with the locked entries of the list passed in. Each
 * entry is drawn in a table_seat_view cell, labelled as a tab or a table, with its opened time.
 */
package me.torvilix.epos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.R;
import me.torvilix.epos.data.TableStatus;

/**
 * One cell per locked table or tab among the statuses that ListAllLockedTableStatusTask and
 * ListAllLockedTabStatusTask load.
 */
public class LockedTableAdapter extends BaseAdapter {
	private Context context;
	private List<TableStatus> tss = new ArrayList<>();

	public LockedTableAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<TableStatus> all) {
		// The list is cleared first, so the data is replaced, not added to. An empty input leaves
		// the grid empty.
		tss.clear();
		for (TableStatus ts : all) {
			if (ts.isLocked())
				tss.add(ts);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tss.size();
	}

	@Override
	public Object getItem(int i) {
		return tss.get(i);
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
		TableStatus ts = tss.get(i);
		// A non-empty tab name takes priority. For example, tab "" and tableID "12" give the
		// header "Table" and the text "12".
		boolean isTab = ts.tab != null && ts.tab.length() > 0;
		((TextView) view.findViewById(R.id.tvHeader)).setText(isTab ? "Tab" : "Table");
		((TextView) view.findViewById(R.id.tvTable)).setText(isTab ? ts.tab : ts.tableID);
		((TextView) view.findViewById(R.id.tvFooter)).setText(ts.openedTime());
		return view;
	}
}
