/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the reader file updater.
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.fcc.simple;

public class FccFileUpdater {
}
