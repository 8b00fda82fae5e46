package me.torvilix.epos.hardware.ingenico;

import me.torvilix.epos.ui.UIManager;

/**
 * Ingenico terminal on the network (CARD_VENDOR "IGIP"). The terminal's network link and
 * message protocol are not in the tree, so every command is answered as a terminal that is not
 * connected: the dialog closes and the cashier is told; nothing is paid.
 */
public class CreditCardServiceIP extends CreditCardService4Ingenico {

    private static CreditCardServiceIP instance;

    public static synchronized CreditCardServiceIP getInstance() {
        if (instance == null) instance = new CreditCardServiceIP();
        return instance;
    }

    @Override
    public void _post(String cmd) {
        logResult(cmd, "", -1);
        creditCardUI.closeDialog();
        UIManager.alertUI("Card terminal not connected", 5000);
    }
}
