package me.torvilix.epos.hardware.adyen.response.sale;

import java.net.URLDecoder;

/**
 * A receipt line with its text split into its parts. The terminal writes the text as a URL-encoded
 * query string, e.g. "key=authCode&name=Auth.%20code&value=123456".
 */
public class OutputTextImpl {
    public String characterStyle;
    public String text;
    public boolean endOfLineFlag;
    public String key;
    public String name;
    public String value;

    /**
     * Fills key, name and value from text. A part that is missing stays null.
     */
    public void process() {
        if (text == null) {
            return;
        }
        String[] pairs = text.split("&");
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String k = pair.substring(0, eq);
            String v = decode(pair.substring(eq + 1));
            if (k.equalsIgnoreCase("key")) {
                key = v;
            } else if (k.equalsIgnoreCase("name")) {
                name = v;
            } else if (k.equalsIgnoreCase("value")) {
                value = v;
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
