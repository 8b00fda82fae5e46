/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the transaction result callback.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc;

public interface FccResponseCallback {
    void onSuccess(FccSuccessResponse response);

    void onFailure(FccFailureResponse response);
}
