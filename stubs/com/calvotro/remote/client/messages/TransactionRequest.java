/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): the options shared by sale and refund requests. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client.messages;

public abstract class TransactionRequest {
    private final long amount;
    private final String externalId;
    private Boolean disableReceiptSelection;
    private Boolean disablePrinting;

    protected TransactionRequest(long amount, String externalId) {
        this.amount = amount;
        this.externalId = externalId;
    }

    /** in minor units (cents) */
    public long getAmount() {
        return amount;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setDisableReceiptSelection(boolean v) {
        disableReceiptSelection = v;
    }

    public void setDisablePrinting(boolean v) {
        disablePrinting = v;
    }

    public boolean isPrintingDisabled() {
        return Boolean.TRUE.equals(disablePrinting);
    }
}
