/*
 * Reports how a broadcast ended: completed, timed out, or failed with an error message.
 */
package com.lanvetra.receipt;

import java.io.Serializable;

public interface INfcReceiverCallback extends Serializable {
    void onBroadcastComplete();
    void onBroadcastTimeout();
    void onBroadcastError(String error);
}
