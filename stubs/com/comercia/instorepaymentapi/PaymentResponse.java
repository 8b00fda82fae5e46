/* Stand-in for the Comercia In-Store Payment API (the payment app's AIDL client, not served by any registry):
   the result of a payment: amount in cents, transaction number and the JSON additional data. Own code with only
   the members the app calls. */
package com.comercia.instorepaymentapi;

public class PaymentResponse {
    private int amount;
    private String transactionNumber = "";
    private String additionalData;

    public PaymentResponse(int amount, String transactionNumber, String additionalData) {
        this.amount = amount;
        this.transactionNumber = transactionNumber;
        this.additionalData = additionalData;
    }

    public int getAmount() {
        return amount;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public String getAdditionalData() {
        return additionalData;
    }
}
