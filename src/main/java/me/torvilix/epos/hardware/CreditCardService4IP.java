package me.torvilix.epos.hardware;

/**
 * The older Ingenico IP service, chosen by CreditcardManager and ScreenShowActivity only when
 * their NEW_INGENICO flag is off.
 */
public class CreditCardService4IP extends TerminalCardService {

    private static CreditCardService4IP instance;

    private CreditCardService4IP() {
        super("IGIP");
    }

    public static synchronized CreditCardService4IP getInstance() {
        if (instance == null) instance = new CreditCardService4IP();
        return instance;
    }

    /**
     * Called on every order-screen resume. The terminal link is opened per job, so no listening
     * server is kept here.
     */
    public void startServer() {
    }
}
