// Stand-in for the RoamReader unified API's LedPairingCallback (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.data.LedSequence;

import java.util.List;

public interface LedPairingCallback {
    void confirmLedSequence(List<LedSequence> ledSequences, LedPairingConfirmationCallback confirmationCallback);

    void success();

    void fail();

    void canceled();
}
