/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): a look-up of an earlier payment. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client.messages;

public class RetrievePaymentRequest {
    private final String externalPaymentId;

    public RetrievePaymentRequest(String externalPaymentId) {
        this.externalPaymentId = externalPaymentId;
    }

    public String getExternalPaymentId() {
        return externalPaymentId;
    }
}
