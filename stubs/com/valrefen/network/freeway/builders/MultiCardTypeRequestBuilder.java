/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the base of the transaction builders.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.builders;

import com.valrefen.network.freeway.FreewayConfig;
import com.valrefen.network.freeway.TransactionRequest;
import com.valrefen.network.freeway.models.BillToData;
import com.valrefen.network.freeway.models.InvoiceHeader;
import com.valrefen.network.freeway.models.LineItem;
import com.valrefen.network.freeway.models.PurchaseTotals;

import java.util.List;

public abstract class MultiCardTypeRequestBuilder {
    private final String type;
    private FreewayConfig config;
    private String merchantReferenceCode;
    private String requestId;
    private String clerkId;
    private Integer registerNumber;
    private InvoiceHeader invoiceHeader;
    private PurchaseTotals purchaseTotals;
    private BillToData billTo;
    private List<LineItem> items;

    protected MultiCardTypeRequestBuilder(String type) {
        this.type = type;
    }

    public void config(FreewayConfig config) { this.config = config; }
    public void merchantReferenceCode(String v) { merchantReferenceCode = v; }
    public void requestId(String v) { requestId = v; }
    public void clerkId(String v) { clerkId = v; }
    public void registerNumber(int v) { registerNumber = v; }
    public void invoiceHeader(InvoiceHeader v) { invoiceHeader = v; }
    public void purchaseTotals(PurchaseTotals v) { purchaseTotals = v; }
    public void billTo(BillToData v) { billTo = v; }
    public void items(List<LineItem> v) { items = v; }

    public TransactionRequest build() {
        return new TransactionRequest(type, config, merchantReferenceCode, requestId, clerkId, registerNumber,
                invoiceHeader, purchaseTotals, billTo, items);
    }

    /**
     * The gateway address from the configuration.
     */
    public String url() {
        return config == null || config.freewayServiceUrl == null ? null : config.freewayServiceUrl.toString();
    }
}
