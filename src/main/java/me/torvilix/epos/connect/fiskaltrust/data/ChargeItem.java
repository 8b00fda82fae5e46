package me.torvilix.epos.connect.fiskaltrust.data;

/**
 * One sold line of a fiskaltrust receipt request (cbChargeItems). ftChargeItemCase holds an int
 * placeholder that FiskalTrustManager replaces after serialization.
 */
public class ChargeItem {
    public double Quantity;
    public String Description;
    public double Amount;
    public double VATRate;
    public double VATAmount;
    public long ftChargeItemCase;
    public String ftChargeItemCaseData;
    public String AccountNumber;
    public String CostCenter;
    public String ProductGroup;
    public String ProductNumber;
    public String ProductBarcode;
    public String Unit;
    public double UnitPrice;
}
