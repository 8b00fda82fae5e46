/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): offline (store-and-forward) helpers.
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.network.freeway;

public class OfflineUtils {
    /**
     * Whether a request id was issued for a transaction stored offline. This stand-in stores no
     * offline transactions, so it issues no such ids.
     */
    public static boolean isSafRequestId(String requestId) {
        return false;
    }
}
