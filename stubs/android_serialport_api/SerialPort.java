package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for android_serialport_api.SerialPort (the native serial port library): the device
 * is opened as a plain file, so what is written lands in that file (on a device, the tty). Baud
 * rate and flags cannot be set on a plain file and are only kept.
 */
public class SerialPort {
    private final int baudrate;
    private final int flags;
    private FileInputStream in;
    private FileOutputStream out;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        this.baudrate = baudrate;
        this.flags = flags;
        out = new FileOutputStream(device, true);
        in = new FileInputStream(device);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            in.close();
        } catch (IOException e) {
        }
        try {
            out.close();
        } catch (IOException e) {
        }
    }
}
