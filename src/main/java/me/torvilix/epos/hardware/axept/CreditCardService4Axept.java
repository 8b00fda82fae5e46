/*
 * A lazily created singleton whose behaviour all comes from TerminalCardService; only the vendor
 * code passed to it differs.
 */
package me.torvilix.epos.hardware.axept;

import me.torvilix.epos.hardware.TerminalCardService;

/**
 * The card service CreditcardManager picks when CARD_VENDOR is "AXEPT".
 */
public class CreditCardService4Axept extends TerminalCardService {
    private static CreditCardService4Axept instance;

    private CreditCardService4Axept() {
        super("AXEPT");
    }

    /**
     * Synchronized so that two first callers cannot build two instances.
     */
    public static synchronized CreditCardService4Axept getInstance() {
        if (instance == null) instance = new CreditCardService4Axept();
        return instance;
    }
}
