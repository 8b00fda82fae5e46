package me.torvilix.epos.currency;

import java.text.DecimalFormat;

/**
 * The money the till works in: its code and symbol, the ISO 4217 number, the amounts offered as
 * quick cash buttons, and the format and number of decimals of an amount.
 */
public interface Currency {
    String getCode();

    String getSymbol();

    String getISO();

    String[] getQuickCash();

    DecimalFormat getDF();

    int getDecimal();
}
