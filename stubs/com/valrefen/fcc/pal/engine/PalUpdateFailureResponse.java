/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): a failed PAL (reader software) update.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.pal.engine;

public class PalUpdateFailureResponse {
    private final String errorMessage;

    public PalUpdateFailureResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String errorMessage() {
        return errorMessage;
    }
}
