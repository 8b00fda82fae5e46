/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the PAL update callbacks (both optional).
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.pal.engine;

public interface PalUpdateCallbacks {
    default void onSuccess(PalUpdateSuccessResponse response) {
    }

    default void onFailure(PalUpdateFailureResponse response) {
    }
}
