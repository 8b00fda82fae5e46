package me.torvilix.epos.hardware.adyen.response.sale;

import java.util.List;

import me.torvilix.epos.hardware.adyen.response.PaymentReceipt;

public class PaymentResponse {
    public Response response;
    public List<PaymentReceipt> paymentReceipt;
    /**
     * Kept as parsed JSON; it is stored on the tender as text.
     */
    public Object paymentResult;
}
