package me.torvilix.epos.connect.fiskaltrust;

/**
 * The fiskaltrust cashboxes this till signs with. The store's cashbox id and access token come
 * from its fiskaltrust account and are not part of the code; until they are filled in, the
 * service refuses the requests.
 */
public class CBOXUtils {
    public static CBT TWO = new CBT("", "");
}
