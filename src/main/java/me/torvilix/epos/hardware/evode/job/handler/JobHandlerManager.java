/*
 * Turns a raw hex response string for a Job into a ResultJob by matching its prefix against
 * TLVTAGHandler constants. It also maps job types to JobHandler instances. A leading
 * RESPONSE_STATUS_OK is stripped first, so the rest is classified on its own. Status-text and
 * print-block bodies are parsed by the single TLVTAGHandler this manager owns.
 */
package me.torvilix.epos.hardware.evode.job.handler;

import android.util.Log;

import java.util.HashMap;
import java.util.List;

import me.torvilix.epos.hardware.evode.job.Job;
import me.torvilix.epos.hardware.evode.job.ResultJob;
import me.torvilix.epos.hardware.evode.tlv.TLVTAGHandler;
import me.torvilix.epos.hardware.evode.tlv.TLVTag;

public class JobHandlerManager {

    /**
     * Filled once by the constructor and only read afterwards by getJobHandler.
     */
    private HashMap<String, JobHandler> handlerHashMap = new HashMap<>();
    private TLVTAGHandler tlvtagHandler = new TLVTAGHandler();

    String TAG = "EVODE";

    public JobHandlerManager() {
        loadHandler();
    }

    /**
     * Sale and refund get separate SaleJobHandler instances. Types without an entry here, such as
     * INIT or PRINT, fall back to BaseJobHandler.
     */
    private void loadHandler() {
        handlerHashMap.put(Job.JOB_LOGIN, new RegisterJobHandler());
        handlerHashMap.put(Job.JOB_SALE, new SaleJobHandler());
        handlerHashMap.put(Job.JOB_REFUND, new SaleJobHandler());
    }

    /**
     * Checks prefixes in a fixed order and returns at the first match. A response matching none,
     * or any exception such as from a null job or response, yields needResponse true, needBreak
     * false and an empty error.
     */
    public ResultJob handle(Job job, String response) {
        try {
            Log.e(TAG, "JOB/RESULT FOR " + job.jobType + " " + response);
            // A bare 800000 (exactly six characters, since startsWith needs at least six) means
            // nothing follows, so no reply is needed. With more after it, e.g. 80000006D3..., the
            // first six characters are dropped and 06D3... is classified below.
            if (response.startsWith(TLVTAGHandler.RESPONSE_STATUS_OK)) {
                if (response.length() <= 6) {
                    return new ResultJob(false, false, "");
                }
                response = response.substring(6);
            }
            // Failure keeps the whole remaining response as the error and sets needBreak.
            if (response.startsWith(TLVTAGHandler.RESPONSE_STATUS_FAILED)) {
                return new ResultJob(true, true, response);
            }
            if (response.startsWith(TLVTAGHandler.RESPONSE_STATUS_TX_DATA)) {
                return new ResultJob(true, false, "");
            }
            // The decoded status lines, joined by newlines, travel in the error field with
            // needBreak false.
            if (response.startsWith(TLVTAGHandler.RESPONSE_STATUS_TEXT)) {
                String msg = tlvtagHandler.handleInterStatusHeader(response);
                Log.e(TAG, " msg is " + msg);

                return new ResultJob(true, false, msg);
            }

            if (response.startsWith(TLVTAGHandler.TAG_PRINT_TEXT_BLOCK)) {
                List<TLVTag> list = tlvtagHandler.handlePrintHeader(response);
                return new ResultJob(list);
            }

            // 060F ends the job as successful; 061E below ends it with the text ABORT.
            if (response.startsWith(TLVTAGHandler.COMPLETE_TAG_OK)) {
                return new ResultJob(true);
            }

            if (response.startsWith(TLVTAGHandler.COMPLETE_TAG_ABORT)) {
                return new ResultJob(true, true, "ABORT");
            }

        } catch (Exception e) {
            Log.e(TAG, "jobmanaer error " + e.getMessage());
        }
        return new ResultJob(true, false, "");
    }

    /**
     * Never returns null: an unknown tag gets a fresh BaseJobHandler on each call.
     */
    public JobHandler getJobHandler(String tag) {
        JobHandler handler = handlerHashMap.get(tag);
        return handler == null ? new BaseJobHandler() : handler;
    }
}
