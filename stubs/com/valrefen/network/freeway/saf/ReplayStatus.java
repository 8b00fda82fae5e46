/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the replay state of one stored transaction.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.saf;

public class ReplayStatus {
    private final String responseStatus;

    public ReplayStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getResponseStatus() {
        return responseStatus;
    }
}
