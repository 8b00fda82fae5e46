/*
 * Top of a parsed SAF reply: a message plus a DataSAF under the key data.
 */
package me.torvilix.epos.hardware.newcastles.data.saf;

import com.alibaba.fastjson.annotation.JSONField;

public class RootSAF {
    public String message;
    @JSONField(name = "data")
    public DataSAF data;
}
