/*
 * Response payload with payment, host, EMV and batch sections, plus merchant, terminal and total
 * fields.
 */
package me.torvilix.epos.hardware.newcastles.data.data;

public class Data {
    public Payment payment;
    public Host host;
    public String merchantName;
    public String terminalId;
    public String merchantId;
    public String totalAmount;
    public Emv emv;
    public String multipleMessage;
    public BatchRecord batchRecord;
}
