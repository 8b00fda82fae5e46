/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the gateway error callbacks of offline transactions.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.callbacks;

public class SafFreewayErrorCallbacks {
}
