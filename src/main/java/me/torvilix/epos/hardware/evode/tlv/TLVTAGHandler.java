/*
 * Parses hex-encoded response strings into TLVTag entries. handlePrintHeader and
 * handleInterStatusHeader each locate a header with a regex and take the hex after its first
 * match. They convert it to bytes with DataUtils.HexStringToBytes and pass those bytes to
 * handleText, which walks tag, one-byte length and value entries. JobHandlerManager uses the
 * static prefix constants to decide which of these to call. handleText stops at the first entry it
 * cannot read and returns those read before it.
 */
package me.torvilix.epos.hardware.evode.tlv;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.torvilix.epos.DataUtils;

public class TLVTAGHandler {
    /**
     * Each of these four strings starts with the same 04FF prefix as TAG_STATUS_TEXT, so
     * JobHandlerManager.handle would route them to the status-text branch.
     */
    public static String CONTENT_PIN_EN = "04FF2501030621241F070B57616974696E6720666F72071063617264686F6C64657220696E707574";

    public static String CONTENT_PIN_DE = "04FF230103061F241D070D4B756E64656E65696E67616265070C62697474652077617274656E";

    public static String CONTENT_PROCESS_EN = "04FF12D203060E240C070A50726F63657373696E67";

    public static String CONTENT_PROCESS_DE = "04FF20D203061C241A0707566F7267616E67070F776972642062656172626569746574";

    /**
     * JobHandlerManager tests these completion prefixes only after the status and print prefixes
     * have failed to match.
     */
    public static String COMPLETE_TAG_OK = "060F";
    public static String COMPLETE_TAG_ABORT = "061E";
    public static String TAG_STATUS_TX_DATA = "040F";
    public static String TAG_STATUS_TEXT = "04FF";
    public static String TAG_PRINT_TEXT_BLOCK = "06D3";

    public static String RESPONSE_PRINT_TEXT_BLOCK = "0603";
    public static String RESPONSE_STATUS_TX_DATA = "040F";
    public static String RESPONSE_STATUS_TEXT = "04FF";
    public static String RESPONSE_STATUS_FAILED = "84";
    /**
     * Six hex characters long, matching the substring(6) that JobHandlerManager uses to strip it.
     */
    public static String RESPONSE_STATUS_OK = "800000";


    String TAG_PRINT_RECEIPT_MERCHANT_TYPE = "1F070101";
    String TAG_PRINT_RECEIPT_CUSTOMER_TYPE = "1F070102";
    String TAG_PRINT_RECEIPT_ADMIN_TYPE = "1F070103";
    /**
     * handleText marks an entry as type T when its tag string equals this, ignoring case.
     */
    String TAG_TEXT_LINE = "07";
    String TAG_PRINT_TEXT = "25";

    String TAG_WHAT = "0A4D4153544552434152440707566F7267616E67070B6162676562726F6368656E";
    /**
     * Matches an eight-character header: 06, any two uppercase letters or digits, 24, then two
     * more.
     */
    String TAG_STATUS_INTER_REGEX = "06[A-Z0-9][A-Z0-9]24[A-Z0-9][A-Z0-9]";
    /**
     * Matches 2582 followed by any four uppercase letters or digits.
     */
    String TAG_STATUS_PRINT_REGEX = "2582[A-Z0-9][A-Z0-9][A-Z0-9][A-Z0-9]";
    String TAG_STATUS_INTER = "04FF";


    String TAG = "TLVTLV";

    public void handle(byte[] s) {
        List<TLVTag> list = new ArrayList<>();
        byte t = s[1];
    }

    public void handleStatusHeader(byte[] s) {
    }

    /**
     * Parses only the hex between the first regex match and the next one, if any; no match gives
     * an empty list. Because the pattern accepts only uppercase letters and digits, a lowercase
     * header is not found.
     */
    public List<TLVTag> handlePrintHeader(String printData) {
        List<TLVTag> list = new ArrayList<>();
        String[] c82_s = printData.split(TAG_STATUS_PRINT_REGEX);

        if (c82_s.length <= 1) return list;

        String stringTags = c82_s[1];
        byte[] datas = DataUtils.HexStringToBytes(stringTags);
        return handleText(datas);
    }

    /**
     * Uses the same split-and-parse steps with TAG_STATUS_INTER_REGEX, then joins the entries'
     * texts with newlines, so two entries give text1\ntext2. Any exception is swallowed, and the
     * text built so far is returned.
     */
    public String handleInterStatusHeader(String statusData) {
        String[] s = statusData.split(TAG_STATUS_INTER_REGEX);
        Log.e(TAG, "need handle inter " + statusData + " after split " + s.length);
        StringBuilder b = new StringBuilder();
        try {
            if (s.length <= 1)
                return "";
            String stringTags = s[1];

            byte[] datas = DataUtils.HexStringToBytes(stringTags);
            List<TLVTag> list = handleText(datas);
            for (int i = 0; i < list.size(); i++) {
                TLVTag tlvTag = list.get(i);
                b.append(i == 0 ? "" : "\n").append(tlvTag.text);
                Log.e(TAG, tlvTag.text);
            }
        } catch (Exception e) {
        }
        return b.toString();
    }

    // Parses a sequence of tag / one-byte length / value entries.
    public List<TLVTag> handleText(byte[] s) {
        List<TLVTag> list = new ArrayList<>();
        if (s == null) return list;
        int index = 0;
        // Each pass consumes two header bytes plus the value, so for lengths 3 then 0 the index
        // moves 0 → 5 → 7.
        while (index < s.length) {
            try {
                TLVTag tag = new TLVTag();
                tag.tag = DataUtils.byteToStr(s[index]);
                // The length byte is read unsigned, so lengths of 0x80 and up are kept.
                tag.length = s[index + 1] & 0xFF;
                if (tag.length == 0) {
                    tag.text = "";
                } else {
                    // Never throws, because index + 2 cannot exceed s.length once the length byte
                    // has been read. A stated length that runs past the array is padded with zero
                    // bytes by copyOfRange.
                    byte[] data = Arrays.copyOfRange(s, index + 2, index + 2 + tag.length);
                    // Decodes with the platform default charset.
                    tag.text = new String(data);
                }

                if (tag.tag.equalsIgnoreCase(TAG_TEXT_LINE)) {
                    tag.tagType = "T";
                } else {
                    tag.tagType = "A";
                }

                index = index + 2 + tag.length;
                list.add(tag);
            } catch (Exception e) {
                Log.e(TAG, "error " + e.getMessage());
                break;
            }
        }
        return list;
    }

    /**
     * Reads two bytes as a big-endian unsigned 16-bit value; e.g. 0x01, 0x2C gives 0x0100 | 0x2C =
     * 300, and 0xFF, 0xFF gives 65535 because the masks drop sign extension.
     */
    public int getInt(byte[] data, int start) {
        int v1 = (data[start] << 8) & 0xFF00;
        int v2 = data[start + 1] & 0xFF;
        return v1 | v2;
    }


}
