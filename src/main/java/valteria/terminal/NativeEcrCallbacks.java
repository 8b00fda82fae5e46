/*
 * Turns byte-array callbacks into calls on an EcrCallbacks object, through the public cb_ methods.
 * Each text argument is decoded from Cp1250 by convertCp1250bytes, and the callback's answer is
 * returned unchanged. The shared callbacks field must be set through setCallbacks before any cb_
 * method runs, because every cb_ method dereferences it without a null check. register is the only
 * native member here.
 */
package valteria.terminal;

import valteria.api.EcrCallbacks;
import valteria.api.enums.EcrTerminalStatus;

import java.io.UnsupportedEncodingException;

public class NativeEcrCallbacks {

    /**
     * Read by every cb_ method; it stays null until setCallbacks is called, so an earlier cb_ call
     * throws NullPointerException.
     */
    EcrCallbacks callbacks;

    public void setCallbacks(EcrCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The three log methods differ only in the handler they reach; each message is decoded the
     * same way and nothing is returned.
     */
    public void cb_DevLog(byte[] message) {
        callbacks.handleDevLog(convertCp1250bytes(message));
    }

    public void cb_CommLog(byte[] message) {
        callbacks.handleCommLog(convertCp1250bytes(message));
    }

    public void cb_BusLog(byte[] message) {
        callbacks.handleBusLog(convertCp1250bytes(message));
    }

    /**
     * The raw int status goes through EcrTerminalStatus.getInstance before the callback sees it.
     */
    public void cb_StatusChange(int status) {
        callbacks.handleStatusChange(EcrTerminalStatus.getInstance(status));
    }

    /**
     * The callback's boolean decision is returned to the caller unchanged.
     */
    public boolean cb_SignatureRequest(byte[] message) {
        return callbacks.askForSignature(convertCp1250bytes(message));
    }

    public boolean cb_CopyRequest(byte[] message) {
        return callbacks.askForCopy(convertCp1250bytes(message));
    }

    /**
     * The currency names are already Strings, so they are passed on without decoding.
     */
    public int cb_AskForCurrency(String currencies[]) {
        return callbacks.askForCurrency(currencies);
    }

    /**
     * Items are decoded one by one into an array of the same length and order, so a position in
     * strings matches the same position in items. A null items array throws at items.length, and a
     * null element becomes an empty string.
     */
    public int cb_AskForSelection(byte[][] items, byte[] message) {
        String strings[];
        strings = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            strings[i] = convertCp1250bytes(items[i]);
        }
        return callbacks.askForSelection(strings, convertCp1250bytes(message));
    }

    public boolean cb_WaitForCard(byte[] message) {
        return callbacks.waitForCard(convertCp1250bytes(message));
    }

    public void cb_WaitForCardRemoval(byte[] message) {
        callbacks.waitForCardRemoval(convertCp1250bytes(message));
    }

    public boolean cb_WaitForPin(byte[] message) {
        return callbacks.waitForPin(convertCp1250bytes(message));
    }

    public void cb_ShowOkScreen(byte[] message) {
        callbacks.showOkScreen(convertCp1250bytes(message));
    }

    public boolean cb_ShowYesNoScreen(byte[] message) {
        return callbacks.showYesNoScreen(convertCp1250bytes(message));
    }

    public void cb_ShowPromptScreen(byte[] message) {
        callbacks.showPromptScreen(convertCp1250bytes(message));
    }

    /**
     * min and max are forwarded untouched; this layer neither checks them nor checks the returned
     * String against them.
     */
    public String cb_GetCashbackAmount(byte[] message, int min, int max) {
        return callbacks.getCashbackAmount(convertCp1250bytes(message), min, max);
    }

    public String cb_GetAuthorizationCode(byte[] message, int min, int max) {
        return callbacks.getAuthorizationCode(convertCp1250bytes(message), min, max);
    }

    /**
     * A fresh validator is made on each call, and its character checks go to native code.
     */
    public String cb_GetUserData(byte[] message, int min, int max) {
        NativeInputValidator validator = new NativeInputValidator();
        return callbacks.getUserData(convertCp1250bytes(message), min, max, validator);
    }

    public String cb_GetAmount(byte[] message, int min, int max) {
        return callbacks.getAmount(convertCp1250bytes(message), min, max);
    }

    /**
     * Decodes as Cp1250, or with the platform default charset if Cp1250 is unsupported. A null
     * array makes the String constructor throw NullPointerException, which is caught, so null
     * input yields "" rather than an exception.
     */
    private String convertCp1250bytes(byte[] bytes) {
        String result = "";

        try {
            result = new String(bytes, "Cp1250");
        } catch (UnsupportedEncodingException ex) {
            result = new String(bytes);
        } catch (NullPointerException ex) {
            // Returns the initial empty string, so callers never receive null.
            return result;
        }

        return result;
    }

    /**
     * Native with an int result; no Java code here reads that result.
     */
    public native int register();
}
