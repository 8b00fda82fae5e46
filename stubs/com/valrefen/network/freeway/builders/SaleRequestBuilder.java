/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the sale request builder.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.builders;

public class SaleRequestBuilder extends MultiCardTypeRequestBuilder {
    public SaleRequestBuilder() {
        super("sale");
    }
}
