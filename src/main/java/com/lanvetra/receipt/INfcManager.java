/*
 * Controls NFC receipt broadcasting: register callbacks, broadcast an identifier with a timeout,
 * stop, and query HCE support.
 */
package com.lanvetra.receipt;

public interface INfcManager {
    void setInternalNFCBroadcastCallback(INfcReceiverCallback callback);
    void setReceiptBroadcastCallback(INfcReceiverCallback callback);

    void startReceiptBroadcast(String identifier, int timeout);
    void stopReceiptBroadcast();

    boolean isHceSupported();
}
