package me.torvilix.epos.hardware.ingenico.handler;

import me.torvilix.epos.hardware.ingenico.CreditCardService4Ingenico;

/**
 * Handles the terminal's responses for the service it was made for.
 */
public class CreditCardResonseHandler {

    private final CreditCardService4Ingenico service;

    public CreditCardResonseHandler(CreditCardService4Ingenico service) {
        this.service = service;
    }
}
