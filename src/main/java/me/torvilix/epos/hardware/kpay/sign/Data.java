/*
 * Holds the app private key and the platform public key carried inside SignRoot.
 */
package me.torvilix.epos.hardware.kpay.sign;

public class Data {
    public String appPrivateKey;
    public String platformPublicKey;
}
