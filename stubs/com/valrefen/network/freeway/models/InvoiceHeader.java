/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the invoice part of a request.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.models;

public class InvoiceHeader {
    public String invoiceNumber;
    public String purchaserOrderDate;
    public String customerPurchaseOrderNumber;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final InvoiceHeader h = new InvoiceHeader();

        public Builder invoiceNumber(String v) { h.invoiceNumber = v; return this; }
        public Builder purchaserOrderDate(String v) { h.purchaserOrderDate = v; return this; }
        public Builder customerPurchaseOrderNumber(String v) { h.customerPurchaseOrderNumber = v; return this; }

        public InvoiceHeader build() {
            return h;
        }
    }
}
