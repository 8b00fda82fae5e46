/*
 * Holds the header fields of a transaction as public members, with the price and tax totals kept
 * as doubles.
 */
package me.torvilix.epos.connect.fortress.data;

public class THeader {
    public String FGBMemberID;
    public String Agent;
    public String SaleLocation;
    public String SourceCustomerID;
    public String SourceRecordType;
    public String SourceSystemID;
    public String SourceTillIdentifier;
    public String SupplierTransactionID;
    public String TransactionDateTime;
    public double TransactionDiscountValue;
    public double TransactionMargin;
    public double TransactionPrice; //excl gst
    public double TransactionTotalPrice;//order total
    public double TransactionVATValue;

    /**
     * Only FGBMemberID is set here. Every other field keeps its Java default: null for strings and
     * zero for doubles.
     */
    public THeader(){
        FGBMemberID = null;
    }
}
