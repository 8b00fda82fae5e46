// Stand-in for the app's IGSP card service (Ingenico Spain, package igspain), whose terminal link is not in the
// tree. CreditcardManager picks it when CARD_VENDOR is "IGSP". With no terminal to talk to it
// behaves as an unconnected terminal: every post is declined with a message and no tender is
// added to the order.
package me.torvilix.epos.hardware.igspain;

import me.torvilix.epos.hardware.UnconnectedCreditCardService;

public class CreditCardService4IGSP extends UnconnectedCreditCardService {
    private static CreditCardService4IGSP instance;

    private CreditCardService4IGSP() {
        super("IGSP");
    }

    public static synchronized CreditCardService4IGSP getInstance() {
        if (instance == null) instance = new CreditCardService4IGSP();
        return instance;
    }
}
