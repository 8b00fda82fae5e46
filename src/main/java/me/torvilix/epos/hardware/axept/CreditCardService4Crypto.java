// Stand-in for the app's CRYPTO card service (package axept), whose terminal link is not in the
// tree. CreditcardManager picks it when CARD_VENDOR is "CRYPTO". With no terminal to talk to it
// behaves as an unconnected terminal: every post is declined with a message and no tender is
// added to the order.
package me.torvilix.epos.hardware.axept;

import me.torvilix.epos.hardware.UnconnectedCreditCardService;

public class CreditCardService4Crypto extends UnconnectedCreditCardService {
    private static CreditCardService4Crypto instance;

    private CreditCardService4Crypto() {
        super("CRYPTO");
    }

    public static synchronized CreditCardService4Crypto getInstance() {
        if (instance == null) instance = new CreditCardService4Crypto();
        return instance;
    }
}
