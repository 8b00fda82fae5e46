package me.torvilix.epos.ui.automenu;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Mod;
import me.torvilix.epos.data.ModItem;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.modifier.ModifierManager;
import me.torvilix.epos.modifier.OrderItemModListAdapter;
import me.torvilix.epos.ui.activity.ModDialog;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * The automatic modifier panel of the order screen, offered after an item is added from the auto
 * menu (outside HK mode, where the modifier dialog does it): the line with its modifier lines
 * (OrderItemModListAdapter, deletes come back here) over the modifier items of the menu; a tap
 * adds one as a sub-line of the line, "Done" goes back to the auto menu.
 */
public class AutoModManager {
	private static AutoModManager instance;

	public static boolean CHANGE_MODE = false;

	private OrderItemModListAdapter listAdapter;

	public static AutoModManager getInstance() {
		if (instance == null)
			instance = new AutoModManager();
		return instance;
	}

	/** Called after each item is added (outside HK mode). */
	public void checkMod(PLU plu) {
		if (!(ePOSApplication.currentActivity instanceof ScreenShowActivity))
			return;
		final ScreenShowActivity sa = (ScreenShowActivity) ePOSApplication.currentActivity;
		Orderitem oi = ePOSApplication.lastOI;
		if (!sa.IS_AUTO_MENU || sa.vAutoMod == null || oi == null || oi.itemID == null || oi.itemID != plu.id)
			return;
		GridLayout grid = new GridLayout(sa);
		grid.setColumnCount(ePOSApplication.IS_HAND_HELD ? 2 : 6);
		for (Mod mod : ModDialog.loadMods()) {
			for (final ModItem item : mod.modItems) {
				PLU p = DataSource.getItem(item.itemID);
				if (p == null)
					continue;
				Button b = new Button(sa);
				b.setText(p.itemDesc);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ModifierManager.getInstance().addItem(item);
						refresh();
					}
				});
				grid.addView(b);
			}
		}
		if (grid.getChildCount() == 0)
			return;
		ModifierManager.getInstance().setCurrentState(new ModifierManager.State(ePOSApplication.getCurrentOrder(), oi));
		listAdapter = new OrderItemModListAdapter();
		listAdapter.setCoi(oi);
		RecyclerView rv = new RecyclerView(sa);
		rv.setLayoutManager(new LinearLayoutManager(sa));
		rv.setAdapter(listAdapter);
		Button done = new Button(sa);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sa.vAutoMod.setVisibility(View.INVISIBLE);
			}
		});
		sa.vAutoMod.removeAllViews();
		sa.vAutoMod.addView(rv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		sa.vAutoMod.addView(grid);
		sa.vAutoMod.addView(done);
		sa.vAutoMod.setTag(oi);
		sa.vAutoMod.setVisibility(View.VISIBLE);
	}

	private void refresh() {
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
		me.torvilix.epos.ui.UIManager.updateOrder();
	}

	/** Removes a modifier line chosen on the panel from the current order. */
	public void deleteOI(Orderitem oi) {
		OrderManager.getInstance().removeItem(oi);
		refresh();
	}

	public void release() {
		instance = null;
	}
}
