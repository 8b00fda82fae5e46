/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): a transaction ready to send.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway;

import com.valrefen.network.freeway.models.BillToData;
import com.valrefen.network.freeway.models.InvoiceHeader;
import com.valrefen.network.freeway.models.LineItem;
import com.valrefen.network.freeway.models.PurchaseTotals;

import java.util.List;

public class TransactionRequest {
    /** "sale", "refund" or "void" */
    public final String type;
    public final String storeID;
    public final String terminalID;
    public final String merchantReferenceCode;
    public final String requestId;
    public final String clerkId;
    public final Integer registerNumber;
    public final InvoiceHeader invoiceHeader;
    public final PurchaseTotals purchaseTotals;
    public final BillToData billTo;
    public final List<LineItem> items;

    public TransactionRequest(String type, FreewayConfig config, String merchantReferenceCode, String requestId,
                              String clerkId, Integer registerNumber, InvoiceHeader invoiceHeader,
                              PurchaseTotals purchaseTotals, BillToData billTo, List<LineItem> items) {
        this.type = type;
        this.storeID = config == null ? null : config.storeID;
        this.terminalID = config == null ? null : config.terminalID;
        this.merchantReferenceCode = merchantReferenceCode;
        this.requestId = requestId;
        this.clerkId = clerkId;
        this.registerNumber = registerNumber;
        this.invoiceHeader = invoiceHeader;
        this.purchaseTotals = purchaseTotals;
        this.billTo = billTo;
        this.items = items;
    }
}
