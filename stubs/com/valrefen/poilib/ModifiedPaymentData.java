/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): payment data a POS may return for a read card.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.poilib;

public class ModifiedPaymentData {
    public DeviceBehavior deviceBehavior;
}
