/*
 * Order id, acquirer code and card transaction details nested in a payment response's JSON.
 */
package me.torvilix.epos.hardware.comerciacloud;

public class AdditionalData {
    public String orderId;
    public String acquirerCode;
    public TransactionData transactionData;
}
