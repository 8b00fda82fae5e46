package me.torvilix.epos.hardware.newcastles.data.data;

import java.util.List;

/**
 * Batch report of the terminal: totals per card type and, for the detail request, one record per
 * transaction.
 */
public class BatchRecord {
    public String batchId;
    public String batchSeqNbr;
    public String batchStatus;
    public String openTnxId;
    public String openUtcDateTime;
    public String saleCnt;
    public String saleAmt;
    public String totalCount;
    public String totalAmount;
    public List<BatchTransaction> batchTransactions;
    public List<BatchDetailRecord> batchDetailRecords;
}
