/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the callbacks handed to a transaction.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc;

import com.valrefen.network.freeway.callbacks.SafFreewayErrorCallbacks;

public class FccCallbacks {
    public final FccResponseCallback responseCallback;
    public final SafFreewayErrorCallbacks safErrorCallbacks;
    public final CardDataReceivedCallback cardDataReceivedCallback;

    public FccCallbacks(FccResponseCallback responseCallback, SafFreewayErrorCallbacks safErrorCallbacks,
                        CardDataReceivedCallback cardDataReceivedCallback) {
        this.responseCallback = responseCallback;
        this.safErrorCallbacks = safErrorCallbacks;
        this.cardDataReceivedCallback = cardDataReceivedCallback;
    }
}
