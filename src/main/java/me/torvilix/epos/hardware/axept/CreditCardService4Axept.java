// Stand-in for the app's AXEPT card service (package axept), whose terminal link is not in the
// tree. CreditcardManager picks it when CARD_VENDOR is "AXEPT". With no terminal to talk to it
// behaves as an unconnected terminal: every post is declined with a message and no tender is
// added to the order.
package me.torvilix.epos.hardware.axept;

import me.torvilix.epos.hardware.UnconnectedCreditCardService;

public class CreditCardService4Axept extends UnconnectedCreditCardService {
    private static CreditCardService4Axept instance;

    private CreditCardService4Axept() {
        super("AXEPT");
    }

    public static synchronized CreditCardService4Axept getInstance() {
        if (instance == null) instance = new CreditCardService4Axept();
        return instance;
    }
}
