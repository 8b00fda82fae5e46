/*
 * Middle layer of a SAF reply: terminal and request ids, the command result, raw response text,
 * and the detail object under the key data.
 */
package me.torvilix.epos.hardware.newcastles.data.saf;

import com.alibaba.fastjson.annotation.JSONField;

import me.torvilix.epos.hardware.newcastles.data.CmdResult;

public class DataSAF {
    public String EcrId;
    public String requestId;
    public CmdResult cmdResult;
    public String response;
    @JSONField(name = "data")
    public DataSAFDetail data;
}
