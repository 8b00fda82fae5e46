/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the card data callback.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc;

import com.valrefen.poilib.BasicCardData;
import com.valrefen.poilib.ModifiedPaymentData;
import com.valrefen.poilib.PaymentOptions;

public interface CardDataReceivedCallback {
    ModifiedPaymentData getModifiedPaymentData(PaymentOptions paymentOptions, BasicCardData basicCardData);
}
