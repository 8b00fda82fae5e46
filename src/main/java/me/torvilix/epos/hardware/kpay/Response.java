package me.torvilix.epos.hardware.kpay;

/**
 * Reply to a KPay sale request; code 10000 means accepted.
 */
public class Response {
    public int code;
    public String message;
}
