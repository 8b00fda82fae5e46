/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): payment options handed to the card data callback.
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.poilib;

public class PaymentOptions {
    public boolean isForceSwipe;
    public java.math.BigDecimal totalAmount;
    public PaymentTransactionType transactionType;
    public com.valrefen.binmap.BinMap binMap;
}
