// Stand-in for the RoamReader unified API's ErrorCode enum (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.constants;

public enum ErrorCode {
    CardReaderNotConnected, CardReaderBusy, CardRemoved, TimeoutExpired,
    RevertedContactlessTransactionHasFailedButMayBeAttemptedOverAContactInterface
}
