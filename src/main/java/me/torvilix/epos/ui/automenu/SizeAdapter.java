/*
 * Shows each size of the current auto menu item as a toggle button and keeps the chosen size in
 * the static AutoMenuManager.selected_prefix, where an empty string means none. A tap sets or
 * clears that prefix and rebinds the whole list, so the highlight moves to the new choice.
 */
package me.torvilix.epos.ui.automenu;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import me.torvilix.epos.R;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.UID;

public class SizeAdapter extends BaseQuickAdapter<AutoMenuManager.Size, BaseViewHolder> {

	public SizeAdapter(int layoutResId, List data) {
		super(layoutResId, data);
	}


	@Override
	protected void convert(BaseViewHolder helper, final AutoMenuManager.Size item) {
		TextView tv = ((TextView) helper.getView(R.id.tvPLU));
		// Nothing is bound when the layout has no tvPLU view.
		if(tv != null) {

			tv.setText(item.sizename);


			if(ePOSApplication.IS_HAND_HELD) {
				// On hand-held devices the width is split among the sizes, but never into fewer
				// than three parts. With WIDTH 1080, two sizes get 360 each and four get 270.
				int s = getData().size();
				if(s<3){
					s = 3;
				}
				helper.getView(R.id.holder).getLayoutParams().width = AutoMenuManager.WIDTH / s;
				helper.getView(R.id.holder).getLayoutParams().height = 100;
			}else if(UID.isTablet()) {
				helper.getView(R.id.holder).getLayoutParams().width = AutoMenuManager.WIDTH / 6;
				helper.getView(R.id.holder).getLayoutParams().height = 80;
			}else{
				helper.getView(R.id.holder).getLayoutParams().width = AutoMenuManager.WIDTH / 6;
				helper.getView(R.id.holder).getLayoutParams().height = 100;
			}

			Log.e("HKHKHK", " size is " + item.prefix + " " + item.sizename + " selected " + AutoMenuManager.selected_prefix );
			// The highlight uses an exact, case-sensitive match, while the click below compares
			// ignoring case.
			if(item.prefix.equals(AutoMenuManager.selected_prefix)){
				Log.e("HKHKHK", " selected " + item.prefix + " " + item.sizename + " check equal " + AutoMenuManager.selected_prefix );
				tv.setBackgroundResource(R.drawable.btn_size_selected);
				tv.setTextColor(Color.BLACK);
			}else{
				tv.setBackgroundResource(R.drawable.btn_size_idle);
				tv.setTextColor(Color.WHITE);
			}

			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tapping the selected size again clears the selection
					if (AutoMenuManager.selected_prefix.equalsIgnoreCase(item.prefix)){
						AutoMenuManager.selected_prefix = "";}
					else{
						AutoMenuManager.selected_prefix = item.prefix;
					}
					// Rebinds every row so each button's colours follow the new selected_prefix.
					notifyDataSetChanged();
				}
			});
		}

	}


}
