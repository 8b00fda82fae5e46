// Stand-in for the RoamReader unified API's Command enum (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.constants;

public enum Command {
    EMVStartTransaction, EMVTransactionData, EMVCompleteTransaction, EMVTransactionStop,
    WaitForCardRemoval, DisplayText,
    InternalUseOnly_StartLedSequence, InternalUseOnly_ConfirmLedSequence,
    InternalUseOnly_CancelLedSequence, InternalUseOnly_RestartLedSequence
}
