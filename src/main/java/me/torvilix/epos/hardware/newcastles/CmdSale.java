/*
 * Builds the request body for a card sale or refund. buildData fills the nested Data, Data2 and
 * Transaction objects, which fastjson serialises into the JSON message sent to the terminal.
 */
package me.torvilix.epos.hardware.newcastles;

import com.alibaba.fastjson.annotation.JSONField;

import java.text.DecimalFormat;

import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.ePOSApplication;

/**
 * Sale command. A negative amount is sent as a Refund of the positive amount; the terminal then
 * answers with response "REFUND".
 */
public class CmdSale {

    public static final String CMD_SALE = "Sale";
    public static final String CMD_REFUND = "Refund";

    public Data data;
    public String message = "MSG";

    /**
     * Two decimals and no grouping separator; the amount is always passed in as an absolute value.
     */
    public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");

    public void buildData(double amount, String invoiceNbr){
        Transaction trans = new Transaction();
        // The sign is dropped here and carried by the command instead: for -12.5 this gives
        // baseAmount "12.50" and the command "Refund".
        trans.baseAmount = DF.format(BeeScale.getValue(Math.abs(amount)));
        trans.invoiceNbr = invoiceNbr;
        data = new Data();
        data.command = amount < 0 ? CMD_REFUND : CMD_SALE;
        data.EcrId = ePOSApplication.termID+"";
        // A new request ID is drawn on every build.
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
        public String baseAmount;
        public String invoiceNbr;
    }
}
