package me.torvilix.epos.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.flyco.dialog.widget.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.R;
import me.torvilix.epos.data.Mod;
import me.torvilix.epos.data.ModItem;
import me.torvilix.epos.data.Modifier;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.modifier.ModItemAdapter;
import me.torvilix.epos.modifier.ModifierAdapter;
import me.torvilix.epos.modifier.ModifierManager;
import me.torvilix.epos.modifier.OrderItemListAdapter;
import me.torvilix.epos.modifier.PrefixAdapter;

/**
 * The modifier dialog of ModifierManager: the line being modified and the order's lines, the
 * modifier groups of the menu, the items of the selected group and the prefixes. Tapping an item
 * adds it as a sub-line of the line (ModifierManager.addItem); OK closes it.
 */
public class ModDialog extends BaseDialog<ModDialog> {

	/** The items of the selected group; ModItemAdapter.setPLU and ModifierManager.showModItem fill it. */
	public static ModItemAdapter itemAdapter = new ModItemAdapter(0);

	private ModifierAdapter modAdapter;
	private PrefixAdapter prefixAdapter;
	private OrderItemListAdapter orderAdapter;

	public ModDialog(Context context) {
		super(context);
	}

	/** The modifier groups of the menu ("modifier" table); Items holds the PLU ids of a group. */
	public static List<Mod> loadMods() {
		List<Mod> mods = new ArrayList<Mod>();
		try {
			List<Modifier> rows = DAO.getInstance().getDao(Modifier.class).queryForAll();
			for (Modifier m : rows) {
				Mod mod = new Mod();
				mod.id = m.recordID;
				mod.name = m.Name;
				if (m.Items != null)
					for (String s : m.Items.split("[,; ]+")) {
						if (s.trim().isEmpty())
							continue;
						ModItem item = new ModItem();
						item.itemID = Long.parseLong(s.trim());
						mod.modItems.add(item);
					}
				mods.add(mod);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mods;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mod);
		Context ctx = getContext();

		List<Mod> mods = loadMods();
		modAdapter = new ModifierAdapter(0);
		modAdapter.setMod(mods);
		itemAdapter = new ModItemAdapter(0);
		if (!mods.isEmpty())
			itemAdapter.setModItem(mods.get(0).modItems);
		prefixAdapter = new PrefixAdapter();
		orderAdapter = new OrderItemListAdapter();

		setList(R.id.rvModGroups, modAdapter, new LinearLayoutManager(ctx));
		setList(R.id.rvModItems, itemAdapter, new GridLayoutManager(ctx, 3));
		setList(R.id.rvModPrefix, prefixAdapter, new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
		setList(R.id.rvModOrderItems, orderAdapter, new LinearLayoutManager(ctx));

		findViewById(R.id.btnModOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				prefixAdapter.resetPrefix();
				ModifierManager.getInstance().dismissed();
			}
		});
	}

	private void setList(int id, RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager lm) {
		RecyclerView rv = (RecyclerView) findViewById(id);
		rv.setLayoutManager(lm);
		rv.setAdapter(adapter);
	}

	/** Redraws the counts and the order's lines after a modifier is added or deleted. */
	public void refresh() {
		itemAdapter.notifyDataSetChanged();
		if (orderAdapter != null)
			orderAdapter.notifyDataSetChanged();
	}
}
