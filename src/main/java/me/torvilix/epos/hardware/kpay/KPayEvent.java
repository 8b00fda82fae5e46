package me.torvilix.epos.hardware.kpay;

/**
 * A result the KPay terminal posted to the local callback server; json is the posted body.
 */
public class KPayEvent {
    public String json;
    public String type;

    public KPayEvent(String json, String type) {
        this.json = json;
        this.type = type;
    }
}
