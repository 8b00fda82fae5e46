package me.torvilix.epos.hardware.printing;

/**
 * Posted by the print queue after repeated errors on a printer; screens show an alert.
 */
public class PrinterErrorEvent {
    public int code;

    public PrinterErrorEvent(int code) {
        this.code = code;
    }
}
