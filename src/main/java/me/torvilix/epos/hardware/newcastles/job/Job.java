package me.torvilix.epos.hardware.newcastles.job;

import com.alibaba.fastjson.JSON;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.hardware.newcastles.CmdKt;
import me.torvilix.epos.hardware.newcastles.CmdPreAuth;
import me.torvilix.epos.hardware.newcastles.CmdPreAuthComplete;
import me.torvilix.epos.hardware.newcastles.CmdSAFReport;
import me.torvilix.epos.hardware.newcastles.CmdSale;
import me.torvilix.epos.hardware.newcastles.NCSUtils;
import me.torvilix.epos.ePOSApplication;

/**
 * One conversation with the NCS terminal: jobType decides how the reply is routed, data is the
 * JSON message sent.
 */
public class Job {
    public String jobType;
    public String data;
    /**
     * The order a SALE job belongs to, for the log.
     */
    public Long chkID;

    public Job(String jobType, String data) {
        this.jobType = jobType;
        this.data = data;
    }

    public static Job createSaleJob(Order order, double total) {
        CmdSale cmd = new CmdSale();
        cmd.buildData(total, order.id + "");
        Job job = new Job("SALE", JSON.toJSONString(cmd));
        job.chkID = order.id;
        return job;
    }

    public static Job createPreAuthJob(Order order, double total) {
        CmdPreAuth cmd = new CmdPreAuth();
        cmd.buildData(total, ePOSApplication.termID);
        Job job = new Job("PREAUTH", JSON.toJSONString(cmd));
        job.chkID = order.id;
        return job;
    }

    public static Job createPreAuthJobComplete(Order order, double total, String referenceNumber) {
        CmdPreAuthComplete cmd = new CmdPreAuthComplete();
        cmd.buildData(total, referenceNumber);
        Job job = new Job("PREAUTHCOMPLETE", JSON.toJSONString(cmd));
        job.chkID = order.id;
        return job;
    }

    /**
     * X report: the open batch, not closed.
     */
    public static Job createXJob(String job) {
        return new Job("X", batchCommand("GetBatchReport"));
    }

    /**
     * Z report: end of day, closes the batch.
     */
    public static Job createZJob() {
        return new Job("Z", batchCommand("EODProcessing"));
    }

    /**
     * Transaction detail list of the open batch.
     */
    public static Job createTXJob(String job) {
        return new Job("TX", batchCommand("GetBatchDetails"));
    }

    public static Job createReadyJob() {
        return new Job("READY", CmdKt.CMD_READY);
    }

    /**
     * bm is the base64 bitmap to print on the terminal's printer.
     */
    public static Job createPrintJob(String bm) {
        return new Job("PRINT", CmdKt.CMD_PRINT(bm, NCSUtils.getReqID()));
    }

    public static Job createScanJob() {
        return new Job("SCAN", CmdKt.CMD_SCAN);
    }

    public static Job createSAFJob() {
        return new Job("SAF", safCommand(CmdSAFReport.CMD_GET_REPORT));
    }

    public static Job createSAFSendJob() {
        return new Job("SAFSEND", safCommand(CmdSAFReport.CMD_SEND_SAF));
    }

    /**
     * Same request as the SAF report; the reply goes to SAFReportManager.finishSAFStatus.
     */
    public static Job createSAFSTATUSJob() {
        return new Job("SAFSTATUS", safCommand(CmdSAFReport.CMD_GET_REPORT));
    }

    private static String safCommand(String command) {
        CmdSAFReport cmd = new CmdSAFReport();
        cmd.buildData(command);
        return JSON.toJSONString(cmd);
    }

    /**
     * Batch commands carry no parameters, so they use the same envelope as the SAF commands.
     */
    private static String batchCommand(String command) {
        return safCommand(command);
    }
}
