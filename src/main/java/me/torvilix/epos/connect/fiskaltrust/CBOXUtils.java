package me.torvilix.epos.connect.fiskaltrust;

import me.torvilix.epos.utils.SettingsUtils;

/**
 * The fiskaltrust cashbox this till signs with: its access token and id from the store's
 * fiskaltrust account, kept in the settings FTRSTTOKEN and FTRSTCBOX. Until they are filled in,
 * the service refuses the requests.
 */
public class CBOXUtils {
    public static CBT TWO = new CBT(SettingsUtils.getString("FTRSTTOKEN", ""), SettingsUtils.getString("FTRSTCBOX", ""));
}
