/*
 * Builds the AuthCompletion request for the card terminal. buildData fills Data, Data2 and
 * Transaction with the command name, the terminal id, a fresh eight-digit request id, the caller's
 * reference number and the formatted amount. data is null until buildData runs, and each call
 * replaces it.
 */
package me.torvilix.epos.hardware.newcastles;

import com.alibaba.fastjson.annotation.JSONField;

import java.text.DecimalFormat;

import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.ePOSApplication;

public class CmdPreAuthComplete {

    public Data data;
    public String message = "MSG";

    /**
     * Same two-decimal pattern as CmdPreAuth: 7 becomes "7.00".
     */
    public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");

    public void buildData(double amount, String referenceNumber){
        Transaction trans = new Transaction();
        trans.amount = DF.format(BeeScale.getValue(amount));
        trans.referenceNumber = referenceNumber;
        data = new Data();
        data.command = "AuthCompletion";
        data.EcrId = ePOSApplication.termID+"";
        // Each call draws a new id from NCSUtils.getReqID, so rebuilding changes requestId.
        data.requestId = NCSUtils.getReqID();
        data.data = new Data2();
        data.data.transaction = trans;
    }

    static class Data{
        public String command;
        public String EcrId;
        public String requestId;
        @JSONField(name= "data")
        public Data2 data;

    }
    static class Data2{
        public Transaction transaction;
    }

    static class Transaction{
        public String referenceNumber;
        public String amount;
    }
}
