/*
 * Lists items (PLU records) matching a search and adds the tapped one to the current order.
 * updateData fetches matches through DataSource.getItemName. getView renders each match as one
 * monospace line with id, description, price, department and group. A tap finishes the activity,
 * adds the item through OrderManager and refreshes the order display.
 */
package me.torvilix.epos.ui.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.R;
import me.torvilix.epos.StringUtil;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Department;
import me.torvilix.epos.data.MajorGroup;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.UIManager;
import me.torvilix.epos.ui.activity.BaseActivity;
import me.torvilix.epos.utils.LogUtils;

public class SearchListAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Current matches; cleared by reset and rebuilt by each updateData.
	 */
	private List<PLU> datas = new ArrayList();
	public BaseActivity mContext;
	

	public SearchListAdapter(BaseActivity activity) {
		super();
		mContext = activity;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A new row is inflated on every call; the recycled view is not reused.
		View root = LayoutInflater.from(mContext).inflate(R.layout.itemfound, viewGroup, false);
		PLU p = datas.get(i);
		LogUtils.e(SearchListAdapter.this.getClass().toString(),"PLU is:"+p.id);

		Department department = DataSource.getDepartment(p.department);
		MajorGroup majorGroup = DataSource.getMajorGroup(p.majorGroup);

		TextView tvName = (TextView)root.findViewById(R.id.name);
		TextView tvQty = (TextView) root.findViewById(R.id.qty);
		Button btnPrice = (Button) root.findViewById(R.id.checkPrice);
		tvName.setTypeface(Typeface.MONOSPACE);
		// If building the line throws, only the failing id is logged and the name text is left as
		// the layout has it.
		try {
			// The monospace font and the fixed padded widths (6 for id, 30 for description, 11 for
			// price, 10 each for department and group) keep the columns of all rows aligned.
			tvName.setText(
					StringUtil.rightAdjust(p.id + "", 6)+
						"  "+StringUtil.leftAdjust( p.itemDesc,30)
						+StringUtil.rightAdjust(ePOSApplication.currency.getDF().format(p.price1), 11) +
					" " +" "+"D:"+StringUtil.leftAdjust(department.departmentDesc, 10) +
							" "+"G:"+StringUtil.leftAdjust(majorGroup.groupName, 10));
		}catch(Exception e){
			LogUtils.e(SearchListAdapter.this.getClass().toString(),"failed :"+p.id);
		}
		tvName.setOnClickListener(this);
		tvName.setTag(p);
		return root;
	}

	public void reset() {
		datas.clear();
		notifyDataSetChanged();
	}
	public void updateData(String search, boolean isBarcode) {

		datas.clear();
		String[] values = (search.trim()).split(" ");
		String finalSearch = "";
		if (values.length > 1) {
			for (int i = 0; i < values.length; i++) {
				finalSearch = finalSearch + (finalSearch.length() == 0 ? "" : " ") + values[i] + "%";
			}
		}

		// The lookup uses the raw search text, not the joined pattern
		finalSearch = search;
		// With isBarcode, a trailing "q" is dropped before the lookup, so "123q" searches "123".
		if (isBarcode && search.endsWith("q")) {
			finalSearch = search.substring(0, search.length() - 1);
		}

		// A lookup failure is logged and leaves the list empty.
		try {
			List<PLU> data = new ArrayList();
			data = DataSource.getItemName(finalSearch);
			if (data != null) {
				datas.addAll(data);
			}
		} catch (Exception e) {
			LogUtils.e(SearchListAdapter.this.getClass().toString(), "item lookup failed: " + e);
		}

		notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		PLU plu = (PLU) view.getTag();
		// The search screen is closed before the item is added, and the order display is refreshed
		// afterwards.
		mContext.finish();
		OrderManager.getInstance().addItem(plu, 0L, ""+plu.id, null, null,0L);
		UIManager.updateOrder();

	}
}
