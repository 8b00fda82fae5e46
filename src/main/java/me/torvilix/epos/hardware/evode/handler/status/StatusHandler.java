/*
 * Holds a private string-to-string map and a public TAG string set to 04FF.
 */
package me.torvilix.epos.hardware.evode.handler.status;

import java.util.HashMap;

public class StatusHandler {
    private HashMap<String, String> datas = new HashMap<String, String>();
    public String TAG = "04FF";

    private void initMaps(){


    }
}
