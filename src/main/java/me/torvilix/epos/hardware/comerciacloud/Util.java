/*
 * Turns a hexadecimal string into text: hex2ascii has hexString2Bytes decode each pair of hex
 * digits into one byte through hex2byte, then fromBytes maps each byte to one character using
 * ISO-8859-1.
 */
package me.torvilix.epos.hardware.comerciacloud;

import java.nio.charset.StandardCharsets;

public class Util {
    private static String fromBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
    private static byte[] hexString2Bytes(String hex) {
        if (hex == null)
            return null;
        // The size is taken before padding, so odd input is padded with a trailing 0: for "ABC"
        // the size is (3+1)/2 = 2 and the bytes are 0xAB and 0xC0.
        byte[] dst = new byte[(hex.length() + 1) / 2];
        if ((hex.length() & 0x1) == 1)
            hex += "0";
        for (int i = 0; i < dst.length; ++i) {
            final int p = i << 1;
            int val = (hex2byte(hex.charAt(p + 1)));
            val |= (hex2byte(hex.charAt(p))) << 4;
            dst[i] = (byte) (val);
        }
        return dst;
    }
    public static String hex2ascii(String hex) {
        return fromBytes(hexString2Bytes(hex));
    }
    private static byte hex2byte(final char hex) {
        if (hex >= 'a' && hex <= 'f') {
            return (byte) (hex - 'a' + 10);
        }
        if (hex >= 'A' && hex <= 'F') {
            return (byte) (hex - 'A' + 10);
        }
        if (hex >= '0' && hex <= '9') {
            return (byte) (hex - '0');
        }
        // Any character that is not a hex digit decodes as 0 rather than raising an error.
        return 0;
    }
}
