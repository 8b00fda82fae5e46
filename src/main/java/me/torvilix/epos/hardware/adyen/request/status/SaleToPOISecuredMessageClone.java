package me.torvilix.epos.hardware.adyen.request.status;

import com.adyen.model.nexo.MessageHeader;
import com.adyen.model.nexo.TransactionStatusRequest;
import com.adyen.model.terminal.security.SecurityTrailer;
import com.google.gson.annotations.SerializedName;

/**
 * The fields of the SDK's SaleToPOISecuredMessage (header, encrypted blob, trailer), plus the
 * plain TransactionStatusRequest sent beside them.
 */
public class SaleToPOISecuredMessageClone {
    @SerializedName("MessageHeader")
    public MessageHeader messageHeader;

    @SerializedName("NexoBlob")
    public String nexoBlob;

    @SerializedName("SecurityTrailer")
    public SecurityTrailer securityTrailer;

    @SerializedName("TransactionStatusRequest")
    public TransactionStatusRequest transactionStatusRequest;
}
