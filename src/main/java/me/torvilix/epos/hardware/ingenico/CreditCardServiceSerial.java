package me.torvilix.epos.hardware.ingenico;

import me.torvilix.epos.ui.UIManager;

/**
 * Ingenico terminal on a serial port (the default when no CARD_VENDOR matches). The terminal's serial link and
 * message protocol are not in the tree, so every command is answered as a terminal that is not
 * connected: the dialog closes and the cashier is told; nothing is paid.
 */
public class CreditCardServiceSerial extends CreditCardService4Ingenico {

    @Override
    public void _post(String cmd) {
        logResult(cmd, "", -1);
        creditCardUI.closeDialog();
        UIManager.alertUI("Card terminal not connected", 5000);
    }
}
