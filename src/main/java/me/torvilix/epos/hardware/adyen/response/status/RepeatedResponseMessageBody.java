package me.torvilix.epos.hardware.adyen.response.status;

import me.torvilix.epos.hardware.adyen.response.sale.PaymentResponse;

/**
 * The repeated reply of the payment that the status request refers to.
 */
public class RepeatedResponseMessageBody {
    public PaymentResponse paymentResponse;
}
