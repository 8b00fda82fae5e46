/*
 * Declares the host-platform services the receipt code relies on: manufacturer and HCE queries,
 * user messages, file and key-value storage, NFC receipt broadcast, discovery service broadcast,
 * and a serial link. Incoming serial data arrives through IPlatformSerialCallback.
 */
package com.lanvetra.receipt;

import java.io.IOException;

public interface IPlatform {
    void setApiKeyFromManufacturerInfo();
    String getManufacturerId();
    boolean isHceSupported();
    void showMessage(final String message);

    /**
     * The file methods and the serial connect and send methods report failures as the checked
     * IOException.
     */
    void saveFile(String path, String filename, byte[] contents) throws IOException;
    byte[] loadFile(String path, String filename) throws IOException;

    void save(String key, String value);
    String load(String key);
    void remove(String key);

    void setInternalNFCBroadcastCallback(INfcReceiverCallback callback);
    void setReceiptBroadcastCallback(INfcReceiverCallback callback);

    void startReceiptBroadcast(String identifier, int timeout);
    void stopReceiptBroadcast();

    void startPlatformDiscoveryServiceBroadcast(String serviceName, int port, String serviceType);
    void stopPlatformDiscoveryServiceBroadcast();

    void setPlatformSerialReadCallback(IPlatformSerialCallback callback);

    void platformSerialConnect() throws IOException;
    void platformSerialSend(String text) throws IOException;
    void platformSerialDisconnect();
}
