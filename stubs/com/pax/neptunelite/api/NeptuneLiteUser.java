/* Stand-in for the PAX NeptuneLite API (the PAX terminal SDK jar, not served by any registry):
   the entry to a PAX terminal's device layer. Own code with only the members the app calls; it behaves as if
   the app does not run on a PAX terminal, so getDal throws. */
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;

public class NeptuneLiteUser {
    private static NeptuneLiteUser instance;

    public static synchronized NeptuneLiteUser getInstance() {
        if (instance == null) {
            instance = new NeptuneLiteUser();
        }
        return instance;
    }

    public IDAL getDal(Context context) throws Exception {
        throw new Exception("no PAX device layer on this device");
    }
}
