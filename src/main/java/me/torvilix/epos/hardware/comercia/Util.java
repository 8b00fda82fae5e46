package me.torvilix.epos.hardware.comercia;

import java.nio.charset.StandardCharsets;

public class Util {

    /**
     * ISO-8859-1 maps each byte to the char of the same code, so all 256 values survive.
     */
    private static String fromBytes(byte [] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    private static byte[] hexString2Bytes(String hexString) {
        if (hexString == null) {
            return null;
        }

        int len = hexString.length();
        // Byte count is taken before padding: 3 hex chars give 2 bytes.
        byte[] bytes = new byte[(len + 1) / 2];

        // pad an odd-length string with a trailing zero nibble
        if ((hexString.length() & 1) == 1) {
            hexString += "0";
        }

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (hex2byte(hexString.charAt(2 * i + 1)) | (0x0f & hex2byte(hexString.charAt(2 * i))) << 4);
        }
        return bytes;
    }

    /**
     * Convert hex string to ascii string
     *
     * @param hexString the hex string
     * @return String str
     */
    public static String hex2ascii(String hexString) {
        return fromBytes(hexString2Bytes(hexString));
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    private static byte hex2byte(char c) {
        if (c >= 'a' && c <= 'f')
            return (byte) (c - 'a' + 10);
        if (c >= 'A' && c <= 'F') {
            return (byte) (c - 'A' + 10);
        } else if (c >= '0' && c <= '9')
            return (byte) (c - '0');
        else
            return (byte) 0;
    }
}
