/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): offline (store-and-forward) helpers.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway;

public class OfflineUtils {
    /**
     * Whether a request id was issued for a transaction stored offline (FccHost gives those a
     * "SAF" prefix).
     */
    public static boolean isSafRequestId(String requestId) {
        return requestId != null && requestId.startsWith("SAF");
    }
}
