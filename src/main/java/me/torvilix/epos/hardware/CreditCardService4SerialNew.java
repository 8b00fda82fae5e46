package me.torvilix.epos.hardware;

import android.content.Context;

import me.torvilix.epos.hardware.ingenico.CreditCardServiceSerial;

/**
 * The older Ingenico serial service, chosen by CreditcardManager only when its NEW_INGENICO flag
 * is off. It makes the same terminal jobs as CreditCardServiceSerial.
 */
public class CreditCardService4SerialNew extends CreditCardServiceSerial {

    private final Context context;

    public CreditCardService4SerialNew(Context context) {
        this.context = context;
    }
}
