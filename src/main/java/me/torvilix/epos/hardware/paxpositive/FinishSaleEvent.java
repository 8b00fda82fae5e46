package me.torvilix.epos.hardware.paxpositive;

/**
 * An approved result from the PAX payment app, posted on the EventBus by PaxPositiveReceiver.
 * amount is the charged total and discount the (negative) discount the terminal applied.
 */
public class FinishSaleEvent {
    public String authCode;
    public String tid;
    public String pan;
    public String json;
    public double amount;
    public double discount;
    public String scheme;
    public String cardToken;
    public String uti;
    public String transType;

    public FinishSaleEvent(String authCode, String tid, String pan, String json, double amount,
                           double discount, String scheme, String cardToken, String uti,
                           String transType) {
        this.authCode = authCode;
        this.tid = tid;
        this.pan = pan;
        this.json = json;
        this.amount = amount;
        this.discount = discount;
        this.scheme = scheme;
        this.cardToken = cardToken;
        this.uti = uti;
        this.transType = transType;
    }
}
