/*
 * Supplies a device's brand, model, serial number and API key as strings.
 */
package com.lanvetra.receipt;

public interface IManufacturerInfo {
    String getBrand();
    String getModel();
    String getSN();
    String getApiKey();
}
