package me.torvilix.epos.hardware.ingenico.logger;

import me.torvilix.epos.hardware.ingenico.data.CreditCardData;
import me.torvilix.epos.utils.LogUtils;

/**
 * Writes each terminal exchange (what was posted, the response and its error code) to the log.
 */
public class CmdResponseLogger {

    public void logResult(CreditCardData data, String action, String response, int ec) {
        String s = "action " + action + "\n";
        if (data != null) {
            s += "order " + (data.order != null ? data.order.id : null)
                    + " postID " + data.postID + " total " + data.postTotal + "\n";
        }
        s += "ec " + ec + "\nresponse " + response;
        LogUtils.r10log("Ingenico-" + action, s);
    }
}
