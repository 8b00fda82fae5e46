package me.torvilix.epos.hardware;

import me.torvilix.epos.hardware.ingenico.CreditCardServiceIP;

/**
 * The older Ingenico IP service, chosen by CreditcardManager and ScreenShowActivity only when
 * their NEW_INGENICO flag is off. It makes the same terminal jobs as CreditCardServiceIP.
 */
public class CreditCardService4IP extends CreditCardServiceIP {

    private static CreditCardService4IP instance;

    public static synchronized CreditCardService4IP getInstance() {
        if (instance == null) instance = new CreditCardService4IP();
        return instance;
    }

    /**
     * Called on every order-screen resume. The link of CreditCardServiceIP is opened per job, so
     * no listening server is kept here.
     */
    public void startServer() {
    }
}
