/* Stand-in for the PAX NeptuneLite API (the PAX terminal SDK jar, not served by any registry):
   the system part of a PAX terminal's device layer (navigation bar and keys). Own code with only the members the
   app calls. */
package com.pax.dal;

import com.pax.dal.entity.ENavigationKey;

public interface ISys {
    boolean isNavigationKeyEnabled(ENavigationKey key);

    void enableNavigationKey(ENavigationKey key, boolean enable);

    void enableNavigationBar(boolean enable);

    void showNavigationBar(boolean show);

    boolean isNavigationBarVisible();
}
