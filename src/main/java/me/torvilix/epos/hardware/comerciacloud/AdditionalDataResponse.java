/*
 * Top-level wrapper that fastjson fills from the additional-data JSON string of a payment
 * response.
 */
package me.torvilix.epos.hardware.comerciacloud;

public class AdditionalDataResponse {
    public AdditionalData additionalData;
}
