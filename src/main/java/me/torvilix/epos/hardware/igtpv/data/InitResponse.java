package me.torvilix.epos.hardware.igtpv.data;

/**
 * Reply to init; resultCode 1000 means the terminal is ready.
 */
public class InitResponse {
    public int resultCode;
    public String resultMessage;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
