/*
 * Describes the New Zealand dollar through the Currency interface: its code, symbol, ISO numeric
 * code, quick-cash amounts, a two-decimal format and a fixed count of two decimals.
 */
package me.torvilix.epos.currency;

import java.text.DecimalFormat;

public class NZD implements Currency {
    /**
     * Prints at least one integer digit and exactly two decimals, with a leading minus for
     * negatives: 5 gives 5.00 and -0.5 gives -0.50.
     */
    public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");
    public String code = "NZD";
    public String symbol = "$";
    public String iso = "554";

    public String[] quickCashs = new String[]{"10", "20", "50", "100"};

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getSymbol() {
        return symbol;
    }

    @Override
    public String getISO() {
        return iso;
    }

    @Override
    public String[] getQuickCash() {
        return quickCashs;
    }

    @Override
    public DecimalFormat getDF() {
        return DF;
    }

    @Override
    public int getDecimal() {
        return 2;
    }

}
