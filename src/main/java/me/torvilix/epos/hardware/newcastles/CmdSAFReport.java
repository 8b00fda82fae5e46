/*
 * Builds a bare SAF command with no nested payload. buildData takes a command name, such as one of
 * the two constants, and stamps the terminal id and a new request id.
 */
package me.torvilix.epos.hardware.newcastles;

import me.torvilix.epos.ePOSApplication;

public class CmdSAFReport {

    public static final String CMD_GET_REPORT = "GetSAFReport";
    public static final String CMD_SEND_SAF = "SendSAF";

    public Data data;
    public String message = "MSG";

    public void buildData(String CMD){
        data = new Data();
        data.command = CMD;
        data.EcrId = ePOSApplication.termID+"";
        data.requestId = NCSUtils.getReqID();
    }

    static class Data{
        public String command;
        public String EcrId;
        public String requestId;
    }

}
