package me.torvilix.epos.hardware.ingenico.handler;

import java.util.concurrent.atomic.AtomicBoolean;

import me.torvilix.epos.hardware.ingenico.CreditCardService4Ingenico;

/**
 * Commands the service posts to the terminal besides a sale amount. The ticket names are the ones
 * CreditcardManager sends for its reprint and recheck functions.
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
}
