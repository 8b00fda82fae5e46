/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): a card sale. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client.messages;

public class SaleRequest extends TransactionRequest {
    private Integer cardEntryMethods;
    private Boolean autoAcceptPaymentConfirmations;
    private Boolean disableDuplicateChecking;
    private Boolean autoAcceptSignature;
    private Boolean disableCashback;

    public SaleRequest(long amount, String externalId) {
        super(amount, externalId);
    }

    public void setCardEntryMethods(int v) {
        cardEntryMethods = v;
    }

    public void setAutoAcceptPaymentConfirmations(boolean v) {
        autoAcceptPaymentConfirmations = v;
    }

    public void setDisableDuplicateChecking(boolean v) {
        disableDuplicateChecking = v;
    }

    public void setAutoAcceptSignature(boolean v) {
        autoAcceptSignature = v;
    }

    public void setDisableCashback(boolean v) {
        disableCashback = v;
    }
}
