package me.torvilix.epos.hardware.ingenico.handler;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import me.torvilix.epos.hardware.ingenico.CreditCardService4Ingenico;

/**
 * Commands the service posts to the terminal besides a sale amount. The ticket names are the ones
 * CreditcardManager sends for its reprint and recheck functions.
 * On the wire each is one frame: STX, the fields joined by '|', ETX. A posted amount becomes
 * SALE (or REFUND when negative) with the posted ID, the amount in minor units and MOTO for a
 * mail order; "REV"+ticket becomes REV with the ticket; any other command goes as it is, with
 * the ID of the last sale when there is one (what CHECKTICKET looks for).
 */
public class CreditCardCmd {
    public static final String CMD_CHECK_TICKET = "CHECKTICKET";
    public static final String CMD_REPORT = "REPORT";
    public static final String CMD_LAST_TICKET = "LASTTICKET";
    public static final String CMD_CLOSE_TICKET = "CLOSETICKET";
    public static final String CMD_CANCEL = "CANCEL";

    /**
     * Set by CreditCardMailOrderFunction: the next card payment is taken as a mail order.
     */
    public static AtomicBoolean PAYMENT_MODE_MAIL_ORDER = new AtomicBoolean(false);

    private final CreditCardService4Ingenico service;

    public CreditCardCmd(CreditCardService4Ingenico service) {
        this.service = service;
    }

    /** Whether cmd is a posted amount (a sale or, negative, a refund). */
    public static boolean isAmount(String cmd) {
        return cmd.matches("-?\\d+(\\.\\d+)?(E-?\\d+)?");
    }

    public byte[] build(String cmd) {
        String msg;
        if (isAmount(cmd)) {
            double amount = Double.parseDouble(cmd);
            msg = (amount < 0 ? "REFUND" : "SALE") + "|" + service.creditCardData.postID + "|"
                    + Math.round(Math.abs(amount) * 100) + (PAYMENT_MODE_MAIL_ORDER.getAndSet(false) ? "|MOTO" : "");
        } else if (cmd.startsWith("REV")) {
            msg = "REV|" + cmd.substring(3);
        } else {
            msg = cmd + (service.creditCardData.postID != null ? "|" + service.creditCardData.postID : "");
        }
        return ("\u0002" + msg + "\u0003").getBytes(StandardCharsets.US_ASCII);
    }
}
