/*
 * Card fields of a transaction as the terminal reports them.
 */
package me.torvilix.epos.hardware.newcastles.data.data;

public class Payment {
    public String cardType;
    public String maskedPan;
    public String cardAcquisition;
    public String cardGroup;
}
