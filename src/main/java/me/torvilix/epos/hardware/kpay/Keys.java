package me.torvilix.epos.hardware.kpay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA private keys for signing KPay requests, from base64 PKCS#8 text.
 */
public class Keys {

    // the app's own signing key, issued with the app id and secret in Sign
    private static final String APP_PRIVATE_KEY = "YOUR_KPAY_PRIVATE_KEY";

    public static PrivateKey getPrivateKey() throws Exception {
        return getPrivateKey(APP_PRIVATE_KEY);
    }

    public static PrivateKey getPrivateKey(String base64) throws Exception {
        byte[] der = Base64.decode(base64, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }
}
