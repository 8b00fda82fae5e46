package me.torvilix.epos.hardware;

import android.content.Context;

/**
 * The card service CreditcardManager uses whenever the currency is JPY, whatever CARD_VENDOR
 * says: yen have no minor unit, so the terminal is sent whole yen.
 */
public class CreditCardService4JAP extends TerminalCardService {

    public CreditCardService4JAP(Context context) {
        super("JAP");
    }
}
