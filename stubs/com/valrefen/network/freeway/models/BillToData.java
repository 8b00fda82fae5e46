/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the customer of a request.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.models;

public class BillToData {
    public String customerID;
    public String company;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final BillToData b = new BillToData();

        public Builder customerID(String v) { b.customerID = v; return this; }
        public Builder company(String v) { b.company = v; return this; }

        public BillToData build() {
            return b;
        }
    }
}
