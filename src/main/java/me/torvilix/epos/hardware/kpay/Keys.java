package me.torvilix.epos.hardware.kpay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import me.torvilix.epos.SettingUtils;

/**
 * RSA private keys for signing KPay requests, from base64 PKCS#8 text.
 */
public class Keys {

    /** The app's own signing key, issued with the app id and secret in Sign (setting KPAYPRIVATEKEY). */
    public static PrivateKey getPrivateKey() throws Exception {
        return getPrivateKey(SettingUtils.getInstance().getSetting("KPAYPRIVATEKEY", ""));
    }

    public static PrivateKey getPrivateKey(String base64) throws Exception {
        byte[] der = Base64.decode(base64, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }
}
