/*
 * The field keeps the JSON key's capitalised name, unlike its sibling classes.
 */
package me.torvilix.epos.hardware.adyen.response.status;

public class SaleToPOIResponse {
    public TransactionStatusResponse TransactionStatusResponse;
}
