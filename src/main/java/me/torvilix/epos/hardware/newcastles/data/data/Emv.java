package me.torvilix.epos.hardware.newcastles.data.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * EMV tags of the card transaction, keyed in the reply by their tag names.
 */
public class Emv {
    @JSONField(name = "4F")
    public String _4F;
    @JSONField(name = "5F24")
    public String _5F24;
    @JSONField(name = "5F2A")
    public String _5F2A;
    @JSONField(name = "9F26")
    public String _9F26;
    @JSONField(name = "95")
    public String _95;
    @JSONField(name = "9B")
    public String _9B;
}
