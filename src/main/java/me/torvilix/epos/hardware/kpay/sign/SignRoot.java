/*
 * Reply envelope with a numeric code, two message strings and a Data key pair.
 */
package me.torvilix.epos.hardware.kpay.sign;

public class SignRoot {
    public int code;
    public String msg;
    public String message;
    public Data data;
}
