// Stand-in for the CDC-ACM driver of mik3y usb-serial-for-android (served from JitPack only, not
// Maven Central): a port on a device's CDC data interface (class 0x0A, one bulk endpoint each way),
// line coding set with the CDC SET_LINE_CODING request. Other chip families are not covered.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Wraps a device in one port, which claims the CDC data interface in open and then sends line
 * coding and moves bulk data over the connection stored there.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {

    private final UsbDevice device;
    private final UsbSerialPort port;

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new CdcAcmPort();
    }

    /** The device's CDC data interface, or null. */
    static UsbInterface dataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return intf;
            }
        }
        return null;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class CdcAcmPort implements UsbSerialPort {
        private UsbDeviceConnection connection;
        private UsbInterface data;
        private UsbEndpoint in;
        private UsbEndpoint out;
        private int controlIndex;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            data = dataInterface(device);
            if (data == null || !connection.claimInterface(data, true)) {
                throw new IOException("No CDC data interface to claim");
            }
            for (int i = 0; i < data.getEndpointCount(); i++) {
                UsbEndpoint ep = data.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = ep;
                    } else {
                        out = ep;
                    }
                }
            }
            if (in == null || out == null) {
                throw new IOException("No bulk endpoints");
            }
            // the communication interface is the one before the data interface
            controlIndex = Math.max(0, data.getId() - 1);
            this.connection = connection;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Any stopBits other than STOPBITS_1 becomes line-coding code 2 (two stop bits) here,
            // whereas the library sends code 1 for one and a half stop bits.
            byte stop = (byte) (stopBits == STOPBITS_1 ? 0 : 2);
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                    (byte) (baudRate >> 24), stop, (byte) parity, (byte) dataBits};
            // 0x21: class request to an interface; 0x20: SET_LINE_CODING
            if (connection.controlTransfer(0x21, 0x20, 0, controlIndex, coding, coding.length, 5000) < 0) {
                throw new IOException("SET_LINE_CODING failed");
            }
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            if (connection == null) {
                throw new IOException("Port not open");
            }
            int n = connection.bulkTransfer(in, dest, dest.length, timeout);
            return Math.max(0, n);
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            if (connection == null) {
                throw new IOException("Port not open");
            }
            int offset = 0;
            while (offset < src.length) {
                int n = connection.bulkTransfer(out, src, offset, src.length - offset, timeout);
                if (n <= 0) {
                    throw new IOException("Write failed after " + offset + " bytes");
                }
                offset += n;
            }
        }

        @Override
        public void close() throws IOException {
            if (connection == null) {
                throw new IOException("Port not open");
            }
            connection.releaseInterface(data);
            connection.close();
            connection = null;
        }
    }
}
