/*
 * Carries the outcome of interpreting one response. It holds whether a reply is needed, the
 * needBreak flag, an error or message text, a success flag and any parsed TLV tags. RESPONSE is
 * the byte form of RESPONSE_STATUS_OK, built once at class load.
 */
package me.torvilix.epos.hardware.evode.job;

import java.util.ArrayList;
import java.util.List;

import me.torvilix.epos.DataUtils;
import me.torvilix.epos.hardware.evode.tlv.TLVTAGHandler;
import me.torvilix.epos.hardware.evode.tlv.TLVTag;

public class ResultJob {
    public boolean needResponse = true;
    public boolean needBreak = false;
    public String error = "";
    public boolean isSuccess = false;
    public List<TLVTag> tags = new ArrayList<>();
    public static final byte[] RESPONSE = DataUtils.HexStringToBytes(TLVTAGHandler.RESPONSE_STATUS_OK);

    /**
     * Leaves isSuccess false; JobHandlerManager also passes status text through errorMessage, so a
     * non-empty value is not always an error.
     */
    public ResultJob(boolean needResponse, boolean needBreak, String errorMessage) {
        this.needResponse = needResponse;
        this.needBreak = needBreak;
        this.error = errorMessage;
    }

    /**
     * Completion form: both flags are set true and error stays empty.
     */
    public ResultJob(boolean isSuccess) {
        this.isSuccess = isSuccess;
        this.needResponse = true;
        this.needBreak = true;
    }

    /**
     * Stores the caller's list reference itself, with needBreak false.
     */
    public ResultJob(List<TLVTag> tags) {
        this.needResponse = true;
        this.needBreak = false;
        this.tags = tags;
    }


}
