/*
 * A lazily created singleton whose behaviour all comes from TerminalCardService; only the vendor
 * code passed to it differs.
 */
package me.torvilix.epos.hardware.igspain;

import me.torvilix.epos.hardware.TerminalCardService;

/**
 * The card service CreditcardManager picks when CARD_VENDOR is "IGSP".
 */
public class CreditCardService4IGSP extends TerminalCardService {
    private static CreditCardService4IGSP instance;

    private CreditCardService4IGSP() {
        super("IGSP");
    }

    /**
     * Synchronized so that two first callers cannot build two instances.
     */
    public static synchronized CreditCardService4IGSP getInstance() {
        if (instance == null) instance = new CreditCardService4IGSP();
        return instance;
    }
}
