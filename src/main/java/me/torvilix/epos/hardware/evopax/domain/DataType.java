/*
 * Lists the input fields a transaction can take, giving each a display label, an Android InputType
 * class for its edit field, the Constants key that identifies its value, and a default value.
 * ActionType builds each action's entry list from these constants, so a field is offered for an
 * action only when it appears in that list.
 */
package me.torvilix.epos.hardware.evopax.domain;

import static android.text.InputType.TYPE_CLASS_NUMBER;
import static android.text.InputType.TYPE_CLASS_TEXT;
import static me.torvilix.epos.hardware.evopax.domain.Constants.AUTHORIZATION_CODE_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.BLIK_CODE_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.CASHBACK_AMOUNT_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.CURRENCY_EXCHANGE_RATE_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.REFERENCE_ID_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.REPORT_FILE_REQUEST_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.REPORT_RESET_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.REPORT_TYPE_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.SLIP_NUMBER_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.TIP_AMOUNT_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.TMS_CHANNEL_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.TRANSACTION_AMOUNT_IN_CARD_CURRENCY_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.TRANSACTION_AMOUNT_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.TRANSACTION_CURRENCY_KEY;
import static me.torvilix.epos.hardware.evopax.domain.Constants.TRANSACTION_TITLE_KEY;

public enum DataType {

    /**
     * AMOUNT is the only entry with a non-empty default, "2000"; every other entry defaults to "".
     */
    AMOUNT("Amount", TYPE_CLASS_NUMBER, TRANSACTION_AMOUNT_KEY, "2000"),
    SLIP_NUMBER("Slip number", TYPE_CLASS_NUMBER, SLIP_NUMBER_KEY, ""),
    AUTHORIZATION_CODE("AUTHORIZATION_CODE", TYPE_CLASS_TEXT, AUTHORIZATION_CODE_KEY, ""),
    TRANSACTION_CURRENCY("Transaction currency",TYPE_CLASS_TEXT, TRANSACTION_CURRENCY_KEY, ""),
    /**
     * Entered as text rather than as a number, so non-digit characters such as a decimal separator
     * can be typed.
     */
    CARD_CURRENCY_AMOUNT("Card currency amount",TYPE_CLASS_TEXT, TRANSACTION_AMOUNT_IN_CARD_CURRENCY_KEY, ""),
    CURRENCY_EXCHANGE_RATE("Currency exchange rate",TYPE_CLASS_TEXT, CURRENCY_EXCHANGE_RATE_KEY, ""),
    TMS_CHANNEL("TMS channel",TYPE_CLASS_TEXT, TMS_CHANNEL_KEY, ""),
    TRANSACTION_TITLE("Transaction title",TYPE_CLASS_TEXT, TRANSACTION_TITLE_KEY, ""),
    BLIK_CODE("Blik",TYPE_CLASS_TEXT, BLIK_CODE_KEY, ""),
    TIP_AMOUNT("Tip amount",TYPE_CLASS_NUMBER, TIP_AMOUNT_KEY, ""),
    CASHBACK_AMOUNT("Cashback amount",TYPE_CLASS_NUMBER, CASHBACK_AMOUNT_KEY, ""),
    /**
     * Within ActionType, REPORT_FILE_REQUEST appears only in TR_RECON and the other two report
     * fields only in TR_REPORT.
     */
    REPORT_FILE_REQUEST("Request report file",TYPE_CLASS_NUMBER, REPORT_FILE_REQUEST_KEY, ""),
    REPORT_TYPE("Report type",TYPE_CLASS_NUMBER, REPORT_TYPE_KEY, ""),
    REPORT_RESET("Report reset",TYPE_CLASS_NUMBER, REPORT_RESET_KEY, ""),
    /**
     * Appears in the entry lists of 12 of the 17 ActionType constants.
     */
    REFERENCE_ID("Reference id", TYPE_CLASS_TEXT, REFERENCE_ID_KEY,"");

    private final String label;
    /**
     * Holds an android.text.InputType class constant, either TYPE_CLASS_NUMBER or TYPE_CLASS_TEXT.
     */
    private final int type;
    /**
     * Key from Constants that identifies this field's value among the extras.
     */
    private final String dataKey;
    private final String defaultValue;

    private DataType(String label, int type, String key, String defaultValue) {
        this.label = label;
        this.type = type;
        this.dataKey = key;
        this.defaultValue = defaultValue;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public String getDataKey() {
        return dataKey;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
