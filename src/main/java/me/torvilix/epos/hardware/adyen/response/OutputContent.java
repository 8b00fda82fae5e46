package me.torvilix.epos.hardware.adyen.response;

import java.util.List;

/**
 * The OutputContent of a receipt: its text lines.
 */
public class OutputContent {
    private List<OutputText> outputText;

    public List<OutputText> getOutputText() {
        return outputText;
    }

    public void setOutputText(List<OutputText> outputText) {
        this.outputText = outputText;
    }
}
