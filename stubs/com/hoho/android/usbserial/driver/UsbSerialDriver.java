// Stand-in for com.hoho.android.usbserial.driver.UsbSerialDriver (mik3y usb-serial-for-android,
// served from JitPack only, not Maven Central): a USB device and its serial ports.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
