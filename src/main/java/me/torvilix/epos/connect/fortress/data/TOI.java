/*
 * Holds one transaction line as public members: product codes and description, campaign details,
 * quantity, pricing, discount, margin and tax values.
 */
package me.torvilix.epos.connect.fortress.data;

public class TOI {
    public String ActionType;
    public String Campaign;
    public String CampaignCode;
    public String CampaignEventCode;
    public double ConversionFactor;
    public String Currency;
    public double DiscountValue;
    /**
     * LineNumber and Quantity are ints, so a line cannot hold a fractional quantity. UOM carries
     * the unit as text.
     */
    public int LineNumber;
    public double Margin;
    public String NoteDefinitionName;
    public String PC1;
    public String PC2;
    public String PC3;
    public String PC4;
    public String PC5;
    public String PC6;
    public String ProductCode;
    public String ProductDescription;
    public String ProductSupplier;
    public int Quantity;
    public String SpecificDetail;
    public double TotalPrice; //incl gst
    public String TypeOfTransaction;
    public String UOM;
    public double UnitPrice; //incl gst
    public double VATValue;
}
