// Stand-in for the app's PCCW card service (package pccw), whose terminal link is not in the
// tree. CreditcardManager picks it when CARD_VENDOR is "PCCW". With no terminal to talk to it
// behaves as an unconnected terminal: every post is declined with a message and no tender is
// added to the order.
package me.torvilix.epos.hardware.pccw;

import me.torvilix.epos.hardware.UnconnectedCreditCardService;

public class CreditCardService4PCCW extends UnconnectedCreditCardService {
    private static CreditCardService4PCCW instance;

    private CreditCardService4PCCW() {
        super("PCCW");
    }

    public static synchronized CreditCardService4PCCW getInstance() {
        if (instance == null) instance = new CreditCardService4PCCW();
        return instance;
    }
}
