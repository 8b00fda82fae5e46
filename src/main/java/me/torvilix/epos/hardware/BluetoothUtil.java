package me.torvilix.epos.hardware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * The Bluetooth receipt printer (printer port "BT..."): the paired printer, reached over the
 * serial port profile.
 */
public class BluetoothUtil {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static BluetoothAdapter getBTAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The paired device that is a printer (imaging class), else the first paired device; null if none. */
    public static BluetoothDevice getDevice(BluetoothAdapter adapter) {
        if (adapter == null)
            return null;
        BluetoothDevice first = null;
        for (BluetoothDevice d : adapter.getBondedDevices()) {
            if (d.getBluetoothClass() != null
                    && d.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING)
                return d;
            if (first == null)
                first = d;
        }
        return first;
    }

    /** A connected socket to the device; throws when it cannot be reached. */
    public static BluetoothSocket getSocket(BluetoothDevice device) throws IOException {
        if (device == null)
            throw new IOException("no paired Bluetooth printer");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            socket.connect();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return socket;
    }
}
