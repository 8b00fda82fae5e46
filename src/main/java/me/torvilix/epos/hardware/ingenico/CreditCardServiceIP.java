package me.torvilix.epos.hardware.ingenico;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import me.torvilix.epos.SettingUtils;

/**
 * Ingenico terminal on the network (CARD_VENDOR "IGIP"): each command is one TCP connection to
 * the CREDITCARDIP setting ("host" or "host:port", port 9100 when none is given) that carries the
 * command frame and its reply.
 */
public class CreditCardServiceIP extends CreditCardService4Ingenico {

    private static CreditCardServiceIP instance;

    public static synchronized CreditCardServiceIP getInstance() {
        if (instance == null) instance = new CreditCardServiceIP();
        return instance;
    }

    @Override
    public void _post(final String cmd) {
        final String[] ip = SettingUtils.getInstance().getSetting("CREDITCARDIP", "127.0.0.1").split(":");
        lastJob = cardExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String reply = null, noReply = "Card terminal not answering";
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress(ip[0], ip.length > 1 ? Integer.parseInt(ip[1]) : 9100), 5000);
                    reply = creditCardResponeHandler.exchange(cmd, s.getInputStream(), s.getOutputStream());
                } catch (IOException e) {
                    logResult(cmd, e.toString(), -1);
                    noReply = "Card terminal not connected";
                }
                creditCardResponeHandler.handle(cmd, reply, noReply);
            }
        });
    }
}
