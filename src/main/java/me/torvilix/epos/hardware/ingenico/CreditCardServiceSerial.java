package me.torvilix.epos.hardware.ingenico;

import java.io.File;
import java.io.IOException;

import android_serialport_api.SerialPort;
import me.torvilix.epos.SettingUtils;

/**
 * Ingenico terminal on a serial port (the default when no CARD_VENDOR matches): the device is
 * the IGSERIALPORT setting (default /dev/ttyS) followed by the card media's port, opened at
 * 9600 baud on the first command and kept open; each command writes its frame and reads the
 * reply from it.
 */
public class CreditCardServiceSerial extends CreditCardService4Ingenico {

    private SerialPort port;

    @Override
    public void _post(final String cmd) {
        final String device = SettingUtils.getInstance().getSetting("IGSERIALPORT", "/dev/ttyS")
                + (media != null ? media.getPort() : "");
        lastJob = cardExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                try {
                    if (port == null) port = new SerialPort(new File(device), 9600, 0);
                    reply = creditCardResponeHandler.exchange(cmd, port.getInputStream(), port.getOutputStream());
                } catch (IOException e) {
                    logResult(cmd, e.toString(), -1);
                    if (port != null) port.close();
                    port = null;
                }
                creditCardResponeHandler.handle(cmd, reply, "Card terminal not answering on " + device);
            }
        });
    }
}
