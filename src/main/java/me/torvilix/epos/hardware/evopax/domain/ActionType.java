/*
 * Lists the transaction actions, each pairing a numeric id with the DataType inputs it asks for
 * and an optional Bundle of fixed extras. fromId maps an id back to a constant, getActionName
 * builds a display name and adds a reversal suffix for ids above REVERSAL_FLAG_VALUE, and
 * getIdForName maps a constant name to its id, with TR_UNKNOWN as the fallback for the last two.
 */
package me.torvilix.epos.hardware.evopax.domain;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import static me.torvilix.epos.hardware.evopax.domain.Constants.COPY_TYPE_EOD;
import static me.torvilix.epos.hardware.evopax.domain.Constants.COPY_TYPE_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.COPY_TYPE_TRANSACTION;
import static me.torvilix.epos.hardware.evopax.domain.Constants.REVERSAL_FLAG_VALUE;
import static me.torvilix.epos.hardware.evopax.domain.Constants.REVERSAL_SUFFIX;
import static me.torvilix.epos.hardware.evopax.domain.DataType.*;

public enum ActionType {

    TR_UNKNOWN					(0x00, null, null),
    TR_PURCHASE					(0x01, Arrays.asList(AMOUNT, TRANSACTION_TITLE, BLIK_CODE, TIP_AMOUNT, CASHBACK_AMOUNT, REFERENCE_ID), null),
    TR_PREAUTH					(0x04, Arrays.asList(AMOUNT, TRANSACTION_TITLE, REFERENCE_ID), null),
    TR_COMPLETION				(0x05, Arrays.asList(AMOUNT, SLIP_NUMBER, AUTHORIZATION_CODE, TRANSACTION_TITLE, REFERENCE_ID), null),
    TR_RETURN					(0x06, Arrays.asList(AMOUNT, SLIP_NUMBER, BLIK_CODE, TRANSACTION_TITLE, TRANSACTION_CURRENCY, CARD_CURRENCY_AMOUNT, CURRENCY_EXCHANGE_RATE, REFERENCE_ID), null),
    TR_CANCEL					(0x0A, Arrays.asList(AMOUNT, SLIP_NUMBER, REFERENCE_ID), null),
    /**
     * Shares id 0x0F with TR_TICKET_COPY_EOD; the two differ only in the copyType string in their
     * constant Bundle, and fromId(0x0F) always returns this one because it is declared first.
     */
    TR_TICKET_COPY				(0x0F, Arrays.asList(SLIP_NUMBER), initConsts(COPY_TYPE_KEY, COPY_TYPE_TRANSACTION)),
    TR_TICKET_COPY_EOD			(0x0F, null, initConsts(COPY_TYPE_KEY, COPY_TYPE_EOD)),
    TR_RECON					(0x1F, Arrays.asList(REPORT_FILE_REQUEST, REFERENCE_ID), null),
    TR_PARAMS					(0x28, Arrays.asList(TMS_CHANNEL), null),

    TR_LOYAL_FULLPERSONALIZE	(0x2A, Arrays.asList(AMOUNT, TRANSACTION_TITLE, REFERENCE_ID), null),
    TR_LOYAL_INFO				(0x2B, Arrays.asList(AMOUNT, TRANSACTION_TITLE, REFERENCE_ID), null),
    TR_LOYAL_PRIZE				(0x2C, Arrays.asList(AMOUNT, TRANSACTION_TITLE, REFERENCE_ID), null),

    TR_TRANS_DATA				(0x40, Arrays.asList(REFERENCE_ID), null),
    TR_IDENTITY					(0x41, null, null),
    TR_REPORT					(0x42, Arrays.asList(REPORT_TYPE, REPORT_RESET), null),

    TR_INCR_AUTH                (0x56, Arrays.asList(AMOUNT, AUTHORIZATION_CODE, TRANSACTION_TITLE, REFERENCE_ID), null),
    TR_PREAUTH_CANCEL           (0x52, Arrays.asList(AMOUNT, AUTHORIZATION_CODE, TRANSACTION_TITLE, REFERENCE_ID), null);

    private final int id;
    /**
     * Null for TR_UNKNOWN, TR_TICKET_COPY_EOD and TR_IDENTITY, so callers must handle a null list.
     */
    private final List<DataType> entryList;
    private final Bundle constantFields;

    private ActionType(int id, List<DataType> entryList, Bundle constantFields) {
        this.id = id;
        this.entryList = entryList;
        this.constantFields = constantFields;
    }

    public int getId() {
        return id;
    }

    /**
     * Scans in declaration order, returns the first constant with the id, and returns null when
     * none matches.
     */
    public static ActionType fromId(int actionId) {
        for(ActionType action : ActionType.values()) {
            if(action.getId() == actionId) {
                return action;
            }
        }
        return null;
    }

    public static String getActionName(int actionId) {
        // ids above the reversal flag denote the reversal of the base action
        if(actionId>REVERSAL_FLAG_VALUE) {
            ActionType base = fromId(actionId-REVERSAL_FLAG_VALUE);
            return (base != null ? base : TR_UNKNOWN).name() + REVERSAL_SUFFIX;
        } else {
            ActionType action = fromId(actionId);
            return (action != null ? action : TR_UNKNOWN).name();
        }
    }

    /**
     * Needs the exact constant name, so a suffixed name such as "TR_PURCHASE REVERSAL" gives 0; a
     * null name throws NullPointerException from contentEquals.
     */
    public static int getIdForName(String actionName) {

        int result = TR_UNKNOWN.id;

        for(ActionType action : ActionType.values()) {
            if(action.name().contentEquals(actionName)) {
                result = action.id;
            }
        }
        return result;
    }

    public List<DataType> getEntryList() {
        return entryList;
    }

    public Bundle getConstantFields() {
        return constantFields;
    }

    /**
     * Each constant gets its own single-entry Bundle, and getConstantFields returns that same
     * instance on every call, so any change to it stays for later callers.
     */
    private static Bundle initConsts(String key, String value) {
        Bundle result = new Bundle();
        result.putString(key, value);
        return result;
    }
}
