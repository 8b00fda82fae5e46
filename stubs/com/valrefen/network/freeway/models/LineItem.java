/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): an item line of a request.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.models;

import java.math.BigDecimal;

public class LineItem {
    public BigDecimal discountAmount;
    public BigDecimal unitPrice;
    public String productCode;
    public String productDescription;
    public String productName;
    public YesNoParam taxIncludedFlag;
    public String unitOfMeasure;
    public String saleCode;
    public BigDecimal quantity;
    public BigDecimal totalAmount;
    public BigDecimal taxAmount;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final LineItem i = new LineItem();

        public Builder discountAmount(BigDecimal v) { i.discountAmount = v; return this; }
        public Builder unitPrice(BigDecimal v) { i.unitPrice = v; return this; }
        public Builder productCode(String v) { i.productCode = v; return this; }
        public Builder productDescription(String v) { i.productDescription = v; return this; }
        public Builder productName(String v) { i.productName = v; return this; }
        public Builder taxIncludedFlag(YesNoParam v) { i.taxIncludedFlag = v; return this; }
        public Builder unitOfMeasure(String v) { i.unitOfMeasure = v; return this; }
        public Builder saleCode(String v) { i.saleCode = v; return this; }
        public Builder quantity(BigDecimal v) { i.quantity = v; return this; }
        public Builder totalAmount(BigDecimal v) { i.totalAmount = v; return this; }
        public Builder taxAmount(BigDecimal v) { i.taxAmount = v; return this; }

        public LineItem build() {
            return i;
        }
    }
}
