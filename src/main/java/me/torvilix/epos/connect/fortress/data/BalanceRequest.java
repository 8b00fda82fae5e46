/*
 * A flat fastjson request object: each JSONField gives the exact JSON key it is written under,
 * such as "ACN" or "UniqID", so the Java field names can differ in case.
 */
package me.torvilix.epos.connect.fortress.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * BALANCE request of the Fortress transact call. The JSON keys are those of DebtRequest.
 */
public class BalanceRequest {
    @JSONField(name = "ACN")
    public int aCN;
    @JSONField(name = "Action")
    public String action;
    @JSONField(name = "Amount")
    public int amount;
    @JSONField(name = "MediaIdentifier")
    public String mediaIdentifier;
    @JSONField(name = "MediaType")
    public int mediaType;
    @JSONField(name = "OperatorLogin")
    public String operatorLogin;
    @JSONField(name = "POSID")
    public int pOSID;
    @JSONField(name = "TillCode")
    public String tillCode;
    @JSONField(name = "TransDescriptionID")
    public long transDescriptionID;
    @JSONField(name = "UniqID")
    public long uniqID;
}
