package me.torvilix.epos.hardware.newcastles.data.data;

/**
 * Totals of one card type in a batch.
 */
public class BatchTransaction {
    public String cardType;
    public String creditCnt;
    public String creditAmt;
    public String debitCnt;
    public String debitAmt;
    public String returnCnt;
    public String returnAmt;
    public String totalCount;
    public String totalAmount;
}
