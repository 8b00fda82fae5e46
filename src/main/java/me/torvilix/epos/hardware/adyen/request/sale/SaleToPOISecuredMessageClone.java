package me.torvilix.epos.hardware.adyen.request.sale;

import com.adyen.model.nexo.MessageHeader;
import com.adyen.model.nexo.PaymentRequest;
import com.adyen.model.terminal.security.SecurityTrailer;
import com.google.gson.annotations.SerializedName;

/**
 * The fields of the SDK's SaleToPOISecuredMessage (header, encrypted blob, trailer), plus the
 * plain PaymentRequest sent beside them.
 */
public class SaleToPOISecuredMessageClone {
    @SerializedName("MessageHeader")
    public MessageHeader messageHeader;

    @SerializedName("NexoBlob")
    public String nexoBlob;

    @SerializedName("SecurityTrailer")
    public SecurityTrailer securityTrailer;

    @SerializedName("PaymentRequest")
    public PaymentRequest paymentRequest;
}
