// Stand-in for the RoamReader unified API's LedPairingConfirmationCallback (device SDK, not served): the answer to a shown LED sequence.
package com.valnetia.roamreaderunifiedapi.callback;

public interface LedPairingConfirmationCallback {
    void confirm();

    void redo();

    void cancel();
}
