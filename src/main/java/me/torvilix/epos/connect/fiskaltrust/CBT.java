package me.torvilix.epos.connect.fiskaltrust;

/**
 * A fiskaltrust cashbox: its id and the access token that goes with it.
 */
public class CBT {
    public String token;
    public String cbox;

    public CBT(String token, String cbox) {
        this.token = token;
        this.cbox = cbox;
    }
}
