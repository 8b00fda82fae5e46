/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the PAL update callbacks (both optional).
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.fcc.pal.engine;

public interface PalUpdateCallbacks {
    default void onSuccess(PalUpdateSuccessResponse response) {
    }

    default void onFailure(PalUpdateFailureResponse response) {
    }
}
