/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the common part of success and failure responses.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc;

public abstract class FccResponse {
    private final String decision;
    private final String errorCode;
    private final String errorMessage;
    public final FccResult result;

    protected FccResponse(String decision, String errorCode, String errorMessage, FccResult result) {
        this.decision = decision;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.result = result;
    }

    public String decision() {
        return decision;
    }

    public String errorCode() {
        return errorCode;
    }

    public String errorMessage() {
        return errorMessage;
    }
}
