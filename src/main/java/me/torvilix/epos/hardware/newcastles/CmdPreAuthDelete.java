/*
 * Builds the DeletePreAuth request for the card terminal, which carries only a reference number
 * and no amount. Each buildData call creates a new Data, Data2 and Transaction chain and stamps
 * the terminal id and a fresh request id. data is null until buildData is called, and @JSONField
 * keeps the nested object under the key data.
 */
package me.torvilix.epos.hardware.newcastles;

import com.alibaba.fastjson.annotation.JSONField;

import me.torvilix.epos.ePOSApplication;

public class CmdPreAuthDelete {

    public Data data;
    public String message = "MSG";

    public void buildData(String referenceNumber){
        Transaction trans = new Transaction();
        trans.referenceNumber = referenceNumber;
        data = new Data();
        data.command = "DeletePreAuth";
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
        public String referenceNumber;
    }
}
