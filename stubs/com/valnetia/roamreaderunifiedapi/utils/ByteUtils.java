// Stand-in for the RoamReader unified API's ByteUtils (device SDK, not served): only the members this project's files use.
package com.valnetia.roamreaderunifiedapi.utils;

public class ByteUtils {
    public static String byteArray2HexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
