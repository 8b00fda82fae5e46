/*
 * Describes one unit of work as a job type key plus a hex data string. The JOB_ constants are the
 * keys JobHandlerManager uses to pick a handler. The CMD_ and DATA_ constants are ready-made hex
 * payloads. CMD_ABORT_BYTE is CMD_ABORT converted to bytes once, when the class loads.
 */
package me.torvilix.epos.hardware.evode.job;

import me.torvilix.epos.DataUtils;

public class Job {
    public String jobType;
    public String data;
    public static final String CMD_ABORT = "06B000";
    public static final byte[] CMD_ABORT_BYTE = DataUtils.HexStringToBytes(CMD_ABORT);
    public static final String DATA_INIT = "069303000000";
    public static final String DATA_LOGIN = "0600150102038E09780682000B120124268200040A0206D3";
    public static final String JOB_LOGIN = "LOGIN";
    public static final String JOB_INIT = "INIT";
    public static final String JOB_SALE = "SALE";
    public static final String JOB_REFUND = "REFUND";
    public static final String JOB_PRINT = "PRINT";
    public static final String JOB_CHECKTICKET = "CHECKTICKET";
    public static final String JOB_CANCEL = "CANCEL";
    public static final String JOB_X = "X";
    public static final String JOB_Z = "Z";

    public Job(String type, String data) {
        this.jobType = type;
        this.data = data;
    }
}
