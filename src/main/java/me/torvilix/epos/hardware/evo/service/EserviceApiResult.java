package me.torvilix.epos.hardware.evo.service;

/**
 * Outcome of one EVO terminal operation: whether it succeeded and the text to show for it.
 */
public class EserviceApiResult {

    private boolean result;
    private String resultMessage;

    public EserviceApiResult(boolean result, String resultMessage) {
        this.result = result;
        this.resultMessage = resultMessage;
    }

    public boolean getResult() {
        return result;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
