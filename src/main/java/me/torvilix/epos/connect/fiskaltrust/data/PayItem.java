package me.torvilix.epos.connect.fiskaltrust.data;

/**
 * One payment line of a fiskaltrust receipt request (cbPayItems). ftPayItemCase holds an int
 * placeholder that FiskalTrustManager replaces after serialization.
 */
public class PayItem {
    public double Quantity;
    public String Description;
    public double Amount;
    public long ftPayItemCase;
    public String ftPayItemCaseData;
    public String AccountNumber;
    public String CostCenter;
    public String MoneyGroup;
    public String MoneyNumber;
}
