/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): payment options handed to the card data callback.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.poilib;

public class PaymentOptions {
    public boolean isForceSwipe;
    public java.math.BigDecimal totalAmount;
    public PaymentTransactionType transactionType;
    public com.valrefen.binmap.BinMap binMap;
}
