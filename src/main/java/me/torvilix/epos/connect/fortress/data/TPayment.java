/*
 * One payment line of TDetails.tPayments, with its amount as a float and its line number.
 */
package me.torvilix.epos.connect.fortress.data;

public class TPayment {
    public String SupplierTransactionID;
    public String SourceSystemID;
    public String Currency;
    public String PaymentMethod;
    public String FGBMemberID;
    public String FGBTransRef;
    public String CreditCardType;
    public float Amount;
    public int PaymentLineNumber;
}
