/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): a yes/no request flag.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.models;

public enum YesNoParam {
    YES, NO
}
