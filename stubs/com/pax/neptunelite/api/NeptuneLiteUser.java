/* Stand-in for the PAX NeptuneLite API (the PAX terminal SDK jar, not served by any registry):
   the entry to a PAX terminal's device layer. Own code with only the members the app calls. It
   plays the terminal's device layer: the navigation bar and keys keep the state they are set to,
   and the printer keeps each printed page (its bitmaps and paper feed) in pages. */
package com.pax.neptunelite.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.pax.dal.IDAL;
import com.pax.dal.IPrinter;
import com.pax.dal.ISys;
import com.pax.dal.entity.ENavigationKey;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class NeptuneLiteUser {
    private static NeptuneLiteUser instance;

    /** The printed pages, in order: each its bitmaps (copies) and the dot lines fed after them. */
    public static final List<Page> pages = new ArrayList<>();

    public static class Page {
        public final List<Bitmap> bitmaps = new ArrayList<>();
        public int fed;
    }

    private final Set<ENavigationKey> enabledKeys = EnumSet.allOf(ENavigationKey.class);
    private boolean barEnabled = true, barShown = true;
    private Page page;

    private final ISys sys = new ISys() {
        public boolean isNavigationKeyEnabled(ENavigationKey key) { return enabledKeys.contains(key); }

        public void enableNavigationKey(ENavigationKey key, boolean enable) {
            if (enable) enabledKeys.add(key); else enabledKeys.remove(key);
        }

        public void enableNavigationBar(boolean enable) { barEnabled = enable; }

        public void showNavigationBar(boolean show) { barShown = show; }

        public boolean isNavigationBarVisible() { return barEnabled && barShown; }
    };

    private final IPrinter printer = new IPrinter() {
        public void init() { page = new Page(); }

        public void printBitmap(Bitmap bitmap) {
            if (page == null) init();
            page.bitmaps.add(bitmap.copy(bitmap.getConfig(), false));
        }

        public void step(int lines) {
            if (page == null) init();
            page.fed += lines;
        }

        public int start() {
            if (page == null) return 1;
            synchronized (pages) { pages.add(page); }
            page = null;
            return 0;
        }
    };

    private final IDAL dal = new IDAL() {
        public ISys getSys() { return sys; }

        public IPrinter getPrinter() { return printer; }
    };

    public static synchronized NeptuneLiteUser getInstance() {
        if (instance == null) {
            instance = new NeptuneLiteUser();
        }
        return instance;
    }

    public IDAL getDal(Context context) throws Exception {
        return dal;
    }
}
