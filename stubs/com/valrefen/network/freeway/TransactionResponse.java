/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the gateway reply to a transaction.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway;

import com.valrefen.network.freeway.models.AuthorizationData;

public class TransactionResponse {
    private final String requestId;
    private final String merchantReferenceCode;
    private final AuthorizationData authResponseData;
    private final AuthorizationData creditResponseData;

    public TransactionResponse(String requestId, String merchantReferenceCode, AuthorizationData authResponseData,
                               AuthorizationData creditResponseData) {
        this.requestId = requestId;
        this.merchantReferenceCode = merchantReferenceCode;
        this.authResponseData = authResponseData;
        this.creditResponseData = creditResponseData;
    }

    public String requestId() {
        return requestId;
    }

    public String merchantReferenceCode() {
        return merchantReferenceCode;
    }

    /** the sale authorisation */
    public AuthorizationData authResponseData() {
        return authResponseData;
    }

    /** the refund (credit) authorisation */
    public AuthorizationData creditResponseData() {
        return creditResponseData;
    }
}
