/*
 * Card transaction details nested in the payment response JSON, filled by fastjson through public
 * fields; onPaymentResult reads authorizationNumber, terminal, card and cardType from it.
 */
package me.torvilix.epos.hardware.comerciacloud;

import java.util.ArrayList;

public class TransactionData {
    //general info
    public boolean isContactless;
    public boolean isPinAuthenticated;
    public String card;
    public String terminal;
    public String transactionDate;
    public String transactionCurrencyCode;
    public String transactionCounter;
    public String transactionReference;
    public String authorizationNumber;
    public String responseCode;
    public String result;
    public int authenticationType;
    public String cardType;
    public String authorisingCentre;
    public String state;
    public String location;
    public String fucId;
    public String fucName;
    public String appId;
    public String appLabel;
    public String ARC;
    public int capturedMode;
    public String type;
    /**
     * Entries stay untyped Objects; nothing maps them to Modifier.
     */
    public ArrayList<Object> Modifiers;
}
