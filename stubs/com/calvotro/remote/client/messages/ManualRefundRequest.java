/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): a refund not tied to an earlier payment. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client.messages;

public class ManualRefundRequest extends TransactionRequest {
    public ManualRefundRequest(long amount, String externalId) {
        super(amount, externalId);
    }
}
