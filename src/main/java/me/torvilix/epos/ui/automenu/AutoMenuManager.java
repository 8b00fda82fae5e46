package me.torvilix.epos.ui.automenu;

import android.view.View;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.ui.activity.ScreenShowActivity;

/**
 * The automatic menu of the order screen (setting SCREENAUTOMENU or the job code's auto menu):
 * a panel over the button screen, shown for screen id -1, with a size choice whose prefix
 * (selected_prefix) applies to the next item picked from it (fromAUTOMenu).
 */
public class AutoMenuManager {
	private static AutoMenuManager instance;

	public static int WIDTH = ePOSApplication.WIDTH;
	public static boolean fromAUTOMenu = false;
	public static String selected_prefix = "";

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

	public void showMenu() {
		WIDTH = ePOSApplication.WIDTH;
		if (ePOSApplication.currentActivity instanceof ScreenShowActivity) {
			ScreenShowActivity sa = (ScreenShowActivity) ePOSApplication.currentActivity;
			if (sa.vAutoMenu != null)
				sa.vAutoMenu.setVisibility(View.VISIBLE);
		}
	}

	/** The size choice lasts for one item. */
	public void resetSize() {
		selected_prefix = "";
	}

	public void reset() {
		selected_prefix = "";
		fromAUTOMenu = false;
	}

	public void release() {
		instance = null;
	}
}
