package me.torvilix.epos.hardware.scan.sunmi;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the code from the result of the Sunmi camera scanner: extra "data" is a list of results,
 * each a map whose "VALUE" is the scanned text. Returns "" when there is none.
 */
public class SunmiScanUtils {

    public static String getBarcode(Intent data) {
        try {
            Bundle bundle = data.getExtras();
            ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) bundle.getSerializable("data");
            return result.get(0).get("VALUE");
        } catch (Exception e) {
            return "";
        }
    }
}
