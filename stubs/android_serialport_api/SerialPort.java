package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for android_serialport_api.SerialPort (the native serial port library): the device
 * is opened as a plain file, so what is written lands in that file (on a device, the tty). What
 * the device answers is read from the file of the same path plus ".in" (nothing when there is
 * none), e.g. a printer's paper status. Baud rate and flags cannot be set on a plain file and
 * are only kept.
 */
public class SerialPort {
    private final int baudrate;
    private final int flags;
    private InputStream in;
    private FileOutputStream out;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        this.baudrate = baudrate;
        this.flags = flags;
        out = new FileOutputStream(device, true);
        File answers = new File(device.getPath() + ".in");
        in = answers.exists() ? new FileInputStream(answers) : new java.io.ByteArrayInputStream(new byte[0]);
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
