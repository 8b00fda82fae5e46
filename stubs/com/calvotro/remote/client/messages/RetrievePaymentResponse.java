/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): the result of a payment look-up. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client.messages;

import com.calvotro.remote.payments.Payment;

public class RetrievePaymentResponse extends BaseResponse {
    private final Payment payment;

    public RetrievePaymentResponse(boolean success, String reason, String message, Payment payment) {
        super(success, reason, message);
        this.payment = payment;
    }

    public Payment getPayment() {
        return payment;
    }
}
