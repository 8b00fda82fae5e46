/*
 * Holds one lazily built card service that passes the vendor name "PCCW" to TerminalCardService.
 */
package me.torvilix.epos.hardware.pccw;

import me.torvilix.epos.hardware.TerminalCardService;

/**
 * The card service CreditcardManager picks when CARD_VENDOR is "PCCW".
 */
public class CreditCardService4PCCW extends TerminalCardService {
    private static CreditCardService4PCCW instance;

    private CreditCardService4PCCW() {
        super("PCCW");
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized CreditCardService4PCCW getInstance() {
        if (instance == null) instance = new CreditCardService4PCCW();
        return instance;
    }
}
