package me.torvilix.epos.ui.automenu;

import me.torvilix.epos.OrderManager;
import me.torvilix.epos.data.Orderitem;
import me.torvilix.epos.data.PLU;

/**
 * The automatic modifier panel of the order screen, offered after an item is added.
 */
public class AutoModManager {
	private static AutoModManager instance;

	public static boolean CHANGE_MODE = false;

	public static AutoModManager getInstance() {
		if (instance == null)
			instance = new AutoModManager();
		return instance;
	}

	/** Called after each item is added (outside HK mode). */
	public void checkMod(PLU plu) {
	}

	/** Removes a modifier line chosen on the panel from the current order. */
	public void deleteOI(Orderitem oi) {
		OrderManager.getInstance().removeItem(oi);
	}

	public void release() {
		instance = null;
	}
}
