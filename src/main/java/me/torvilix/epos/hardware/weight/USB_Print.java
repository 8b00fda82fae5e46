/*
 * Sends raw bytes to a USB printer through one shared instance that opens its connection lazily.
 * sendMessageToPoint calls open() when no connection is held; open() scans attached devices for a
 * printer-class interface the app has permission for, claims it and keeps its bulk OUT endpoint. A
 * failed write closes and forgets the connection, so the next send scans again. Both fields are
 * set together and are used only while holding the instance lock.
 */
package me.torvilix.epos.hardware.weight;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.utils.LogUtils;

/**
 * The receipt printer on the USB host port (printer port "usb..."): bytes go to the bulk OUT
 * endpoint of the first attached USB printer-class device the app may use.
 */
public class USB_Print {
    private static final String TAG = "USBPRINT";
    private static USB_Print instance;
    private UsbDeviceConnection connection;
    private UsbEndpoint out;

    public static synchronized USB_Print getInstance() {
        if (instance == null)
            instance = new USB_Print();
        return instance;
    }

    public synchronized void sendMessageToPoint(byte[] data) {
        // When open() finds nothing, the data is dropped after logging; this call does not retry.
        if (connection == null && !open()) {
            LogUtils.e(TAG, "no USB printer");
            return;
        }
        // bulkTransfer returns a negative count on failure or after the 5000 ms timeout.
        if (connection.bulkTransfer(out, data, data.length, 5000) < 0) {
            LogUtils.e(TAG, "USB printer write failed");
            connection.close();
            connection = null;
        }
    }

    private boolean open() {
        UsbManager um = (UsbManager) ePOSApplication.context.getSystemService(Context.USB_SERVICE);
        if (um == null)
            return false;
        for (UsbDevice d : um.getDeviceList().values()) {
            for (int i = 0; i < d.getInterfaceCount(); i++) {
                UsbInterface ui = d.getInterface(i);
                // hasPermission only checks permission and never asks for it, so a device not yet
                // granted is passed over.
                if (ui.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER || !um.hasPermission(d))
                    continue;
                for (int e = 0; e < ui.getEndpointCount(); e++) {
                    UsbEndpoint ep = ui.getEndpoint(e);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        UsbDeviceConnection c = um.openDevice(d);
                        if (c == null)
                            continue;
                        // Passing true forces the kernel driver off the interface; on failure the
                        // connection is closed before trying the next endpoint.
                        if (!c.claimInterface(ui, true)) {
                            c.close();
                            continue;
                        }
                        connection = c;
                        out = ep;
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
