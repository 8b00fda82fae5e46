package me.torvilix.epos.hardware.newcastles.data;

import com.alibaba.fastjson.annotation.JSONField;

import me.torvilix.epos.hardware.newcastles.data.data.Data;

/**
 * The reply envelope: which command was answered, its outcome and the payload one level below.
 */
public class Data2 {
    public String EcrId;
    public String requestId;
    /**
     * The answered command, e.g. "Sale", "REFUND", "PreAuth".
     */
    public String response;
    public CmdResult cmdResult;
    @JSONField(name = "data")
    public Data data;
}
