package me.torvilix.epos.ui.automenu;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.FunctionList;
import me.torvilix.epos.R;
import me.torvilix.epos.data.DataSource;
import me.torvilix.epos.data.Function;
import me.torvilix.epos.data.PLU;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * The automatic menu of the order screen (setting SCREENAUTOMENU or the job code's auto menu):
 * a panel over the button screen, shown for screen id -1, with a row of sizes (SizeAdapter) over a
 * grid of the menu's items (PLUAdapter). The sizes are the size keys of the menu (function rows
 * 8101-8109, named as the back office calls them, prefix as SizeItemFunction makes it); the size
 * chosen (selected_prefix) applies to the next item picked from the panel (fromAUTOMenu).
 */
public class AutoMenuManager {
	private static AutoMenuManager instance;

	public static int WIDTH = ePOSApplication.WIDTH;
	public static boolean fromAUTOMenu = false;
	public static String selected_prefix = "";

	private SizeAdapter sizeAdapter;
	private PLUAdapter pluAdapter;

	public static class Size {
		public String prefix;
		public String sizename;

		public Size(String prefix, String sizename) {
			this.prefix = prefix;
			this.sizename = sizename;
		}
	}

	public static AutoMenuManager getInstance() {
		if (instance == null)
			instance = new AutoMenuManager();
		return instance;
	}

	/** Builds the panel once per screen (the screen clears the tag when it pauses), then shows it. */
	public void showMenu() {
		WIDTH = ePOSApplication.WIDTH;
		if (!(ePOSApplication.currentActivity instanceof ScreenShowActivity))
			return;
		ScreenShowActivity sa = (ScreenShowActivity) ePOSApplication.currentActivity;
		LinearLayout panel = sa.vAutoMenu;
		if (panel == null)
			return;
		if (panel.getTag() == null || pluAdapter == null) {
			panel.removeAllViews();
			List<Size> sizes = getSizes();
			if (!sizes.isEmpty()) {
				RecyclerView rvSize = new RecyclerView(sa);
				rvSize.setLayoutManager(new LinearLayoutManager(sa, LinearLayoutManager.HORIZONTAL, false));
				rvSize.setAdapter(sizeAdapter = new SizeAdapter(R.layout.view_auto_plu, sizes));
				panel.addView(rvSize, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			RecyclerView rvPLU = new RecyclerView(sa);
			rvPLU.setLayoutManager(new GridLayoutManager(sa, ePOSApplication.IS_HAND_HELD ? 2 : 6));
			rvPLU.setAdapter(pluAdapter = new PLUAdapter(R.layout.view_auto_plu, getPLUs(sizes)));
			panel.addView(rvPLU, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			panel.setTag(Boolean.TRUE);
		} else {
			// stock counts and the size highlight may have changed since it was last shown
			pluAdapter.notifyDataSetChanged();
			if (sizeAdapter != null)
				sizeAdapter.notifyDataSetChanged();
		}
		panel.setVisibility(View.VISIBLE);
	}

	/** The size keys of the menu: 8103 is prefix "3333" (SizeItemFunction). */
	private List<Size> getSizes() {
		List<Size> sizes = new ArrayList<Size>();
		for (int code = FunctionList.SIZE_1111; code <= FunctionList.SIZE_9999; code++) {
			try {
				Function f = (Function) DAO.getInstance().getDao(Function.class).queryForId((long) code);
				if (f != null) {
					String d = "" + (code - 8100);
					sizes.add(new Size(d + d + d + d, f.Name));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sizes;
	}

	/** The menu's items, leaving out the sized ones (a size prefix before another item's code). */
	private List<PLU> getPLUs(List<Size> sizes) {
		List<PLU> plus = new ArrayList<PLU>();
		try {
			List<PLU> all = DAO.getInstance().getDao(PLU.class).queryBuilder().orderBy("id", true).query();
			for (PLU p : all) {
				if (p.disabled != null && p.disabled)
					continue;
				if (!isSized(p, sizes))
					plus.add(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plus;
	}

	private boolean isSized(PLU p, List<Size> sizes) {
		String code = "" + p.id;
		for (Size s : sizes) {
			if (code.length() > s.prefix.length() && code.startsWith(s.prefix)
					&& DataSource.getItem(Long.valueOf(code.substring(s.prefix.length()))) != null)
				return true;
		}
		return false;
	}

	/** The size choice lasts for one item. */
	public void resetSize() {
		selected_prefix = "";
		if (sizeAdapter != null)
			sizeAdapter.notifyDataSetChanged();
	}

	public void reset() {
		selected_prefix = "";
		fromAUTOMenu = false;
	}

	public void release() {
		instance = null;
	}
}
