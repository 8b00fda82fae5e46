package me.torvilix.epos.hardware;

import android.content.Context;

/**
 * The older serial card service, chosen by CreditcardManager only when its NEW_INGENICO flag is
 * off; CREDITCARDIP names the terminal's serial device.
 */
public class CreditCardService4SerialNew extends TerminalCardService {

    public CreditCardService4SerialNew(Context context) {
        super("SERIAL");
    }
}
