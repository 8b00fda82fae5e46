package me.torvilix.epos.hardware.adyen.response.sale;

/**
 * Decrypted reply to a payment: {"SaleToPOIResponse":{"PaymentResponse":{...}}}. Read with fastjson,
 * which matches the capitalised keys to these fields.
 */
public class Root {
    public SaleToPOIResponse saleToPOIResponse;
}
