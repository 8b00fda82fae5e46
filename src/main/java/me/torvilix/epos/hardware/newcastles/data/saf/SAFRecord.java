/*
 * One stored transaction in a SAF category. SAFReportManager prints every declared field by
 * reflection, so each field added here adds a printed row.
 */
package me.torvilix.epos.hardware.newcastles.data.saf;

public class SAFRecord {
    public String tranNo;
    public String baseAmount;
    public String tipAmount;
    public String totalAmount;
    public String responseCode;
    public String responseText;
    public String transactionType;
    public String transactionTime;
    public String cardType;
    public String maskedPan;
    public String cardAcquisition;
    public String safReferenceNumber;
}
