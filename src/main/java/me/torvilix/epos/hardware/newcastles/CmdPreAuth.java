/*
 * Builds the PreAuth request for the card terminal. buildData fills a nested Data, Data2 and
 * Transaction chain with the command name, the terminal id, a fresh request id and the formatted
 * amount. data stays null until buildData runs, and @JSONField keeps the inner object under the
 * key data.
 */
package me.torvilix.epos.hardware.newcastles;

import com.alibaba.fastjson.annotation.JSONField;

import java.text.DecimalFormat;

import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.ePOSApplication;

public class CmdPreAuth {

    public Data data;
    public String message = "MSG";

    /**
     * Two decimals with a minus sign for negatives: 12.5 becomes "12.50" and -3 becomes "-3.00".
     */
    public static DecimalFormat DF = new DecimalFormat("###0.00;-###0.00");

    public void buildData(double amount, long TID){
        Transaction trans = new Transaction();
        // The amount passes through BeeScale.getValue before it is formatted.
        trans.amount = DF.format(BeeScale.getValue(amount));
        data = new Data();
        data.command = "PreAuth";
        data.EcrId = ePOSApplication.termID+"";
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
        public String amount;
    }
}
