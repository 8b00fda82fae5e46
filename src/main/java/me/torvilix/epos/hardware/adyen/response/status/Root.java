package me.torvilix.epos.hardware.adyen.response.status;

/**
 * Decrypted reply to a TransactionStatusRequest:
 * {"SaleToPOIResponse":{"TransactionStatusResponse":{"RepeatedMessageResponse":
 * {"RepeatedResponseMessageBody":{"PaymentResponse":{...}}}}}}. Read with fastjson.
 */
public class Root {
    public SaleToPOIResponse saleToPOIResponse;
}
