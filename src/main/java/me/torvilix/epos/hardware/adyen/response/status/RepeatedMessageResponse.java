/*
 * The step between TransactionStatusResponse and the repeated reply's body.
 */
package me.torvilix.epos.hardware.adyen.response.status;

public class RepeatedMessageResponse {
    public RepeatedResponseMessageBody repeatedResponseMessageBody;
}
