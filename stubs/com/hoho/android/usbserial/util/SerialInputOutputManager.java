// Stand-in for com.hoho.android.usbserial.util.SerialInputOutputManager (mik3y
// usb-serial-for-android, served from JitPack only, not Maven Central): a thread that reads the
// port and hands each chunk to the listener until stop() or an error.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

/**
 * Runs its read loop on its own thread from start; a second start while running is ignored here,
 * whereas the library's start throws IllegalStateException.
 */
public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort port;
    private volatile Listener listener;
    private volatile boolean running;
    private Thread thread;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this, "SerialInputOutputManager");
        thread.start();
    }

    public synchronized void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (running) {
                int n = port.read(buffer, 200);
                Listener l = listener;
                if (n > 0 && l != null) {
                    l.onNewData(Arrays.copyOf(buffer, n));
                }
            }
        } catch (Exception e) {
            running = false;
            Listener l = listener;
            if (l != null) {
                l.onRunError(e);
            }
        }
    }
}
