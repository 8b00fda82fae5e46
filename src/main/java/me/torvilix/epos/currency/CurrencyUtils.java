package me.torvilix.epos.currency;

import java.text.DecimalFormat;

/**
 * Currencies named by their ISO 4217 number, as a card terminal reports them (EMV tag 5F2A,
 * e.g. "0554").
 */
public class CurrencyUtils {

    /**
     * The till's own currency when the number is its own; otherwise the currency of that number,
     * with the till's quick cash amounts. The till's own currency when the number is unknown.
     */
    public static Currency getCurrencyFromISO(String iso) {
        final Currency own = me.torvilix.epos.ePOSApplication.currency;
        try {
            int n = Integer.parseInt(iso.trim());
            if (Integer.parseInt(own.getISO()) == n)
                return own;
            for (final java.util.Currency c : java.util.Currency.getAvailableCurrencies()) {
                if (c.getNumericCode() == n)
                    return of(c, own);
            }
        } catch (Exception e) {
        }
        return own;
    }

    private static Currency of(final java.util.Currency c, final Currency own) {
        final int decimals = Math.max(c.getDefaultFractionDigits(), 0);
        StringBuilder p = new StringBuilder("###0");
        if (decimals > 0) {
            p.append('.');
            for (int i = 0; i < decimals; i++) p.append('0');
        }
        final DecimalFormat df = new DecimalFormat(p + ";-" + p);
        return new Currency() {
            public String getCode() { return c.getCurrencyCode(); }

            public String getSymbol() { return c.getSymbol(); }

            public String getISO() { return String.valueOf(c.getNumericCode()); }

            public String[] getQuickCash() { return own.getQuickCash(); }

            public DecimalFormat getDF() { return df; }

            public int getDecimal() { return decimals; }
        };
    }
}
