package me.torvilix.epos.hardware.newcastles.data.data;

/**
 * One transaction of a batch. toString is the line shown in the payment detail list.
 */
public class BatchDetailRecord {
    public String tranNo;
    public String transactionTime;
    public String cardType;
    public String maskedPan;
    public String totalAmount;
    public String approvalCode;

    @Override
    public String toString() {
        return tranNo + " " + transactionTime + " " + cardType + " " + maskedPan + " " + totalAmount + " AC:" + approvalCode;
    }
}
