/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the request, gateway reply and receipt of a transaction.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc;

import com.valrefen.network.freeway.TransactionRequest;
import com.valrefen.network.freeway.TransactionResponse;

public class FccResult {
    public final TransactionRequest req;
    /** null when the gateway was not reached */
    public final TransactionResponse res;
    /** null when nothing is to be printed */
    public final Receipt receipt;

    public FccResult(TransactionRequest req, TransactionResponse res, Receipt receipt) {
        this.req = req;
        this.res = res;
        this.receipt = receipt;
    }
}
