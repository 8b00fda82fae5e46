/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the reader file updater.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.simple;

public class FccFileUpdater {
}
