/*
 * Holds the repeated message; it is null when the reply lacks one.
 */
package me.torvilix.epos.hardware.adyen.response.status;

public class TransactionStatusResponse {
    public RepeatedMessageResponse repeatedMessageResponse;
}
