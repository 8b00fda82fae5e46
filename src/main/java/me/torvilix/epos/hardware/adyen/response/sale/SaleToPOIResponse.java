/*
 * Wraps the PaymentResponse; it stays null when the reply carries none.
 */
package me.torvilix.epos.hardware.adyen.response.sale;

public class SaleToPOIResponse {
    public PaymentResponse paymentResponse;
}
