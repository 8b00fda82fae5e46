/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the totals of a request.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.models;

import java.math.BigDecimal;

public class PurchaseTotals {
    public BigDecimal chargeAmount;
    public BigDecimal taxTotal;
    public BigDecimal discountTotal;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final PurchaseTotals t = new PurchaseTotals();

        public Builder chargeAmount(BigDecimal v) { t.chargeAmount = v; return this; }
        public Builder taxTotal(BigDecimal v) { t.taxTotal = v; return this; }
        public Builder discountTotal(BigDecimal v) { t.discountTotal = v; return this; }

        public PurchaseTotals build() {
            return t;
        }
    }
}
