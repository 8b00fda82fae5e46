package me.torvilix.epos.hardware.newcastles.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Reply to a Scan command; the scanned value sits at data.data.scanData.
 */
public class RootScan {
    public String message;
    public ScanData data;

    public static class ScanData {
        public String EcrId;
        public String requestId;
        public String response;
        public CmdResult cmdResult;
        @JSONField(name = "data")
        public ScanResult data;
    }

    public static class ScanResult {
        public String scanData;
    }
}
