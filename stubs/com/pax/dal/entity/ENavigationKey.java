/* Stand-in for the PAX NeptuneLite API (the PAX terminal SDK jar, not served by any registry):
   the navigation keys of a PAX terminal. Own code with only the members the app calls. */
package com.pax.dal.entity;

public enum ENavigationKey {
    BACK, HOME, RECENT
}
