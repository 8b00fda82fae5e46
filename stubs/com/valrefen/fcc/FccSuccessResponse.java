/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): an accepted transaction.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc;

public class FccSuccessResponse extends FccResponse {
    public FccSuccessResponse(String decision, String errorCode, String errorMessage, FccResult result) {
        super(decision, errorCode, errorMessage, result);
    }
}
