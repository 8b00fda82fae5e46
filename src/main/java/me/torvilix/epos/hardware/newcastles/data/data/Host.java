/*
 * Host reply details: reference and transaction numbers, approval, amounts and response code and
 * text. tipAmount keeps "0" unless the reply sets it.
 */
package me.torvilix.epos.hardware.newcastles.data.data;

public class Host {
    public String referenceNumber;
    public String tranNo;
    public String approvalCode;
    public String amount;
    public String totalAmount;
    public String baseAmount;
    public String respDateTime;
    public String responseCode;
    public String responseText;
    public String tipAmount = "0";
}
