/*
 * Carries the fields of a debt request for fastjson to serialise. Most fields have an explicit
 * JSON name, so the written key keeps its capitalised form: aCN is written as "ACN", and tref_fgb
 * as "TRef_FGB".
 */
package me.torvilix.epos.connect.fortress.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DebtRequest {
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
    /**
     * Typed as Object, so the key carries whatever value is assigned, whether text, number or
     * null.
     */
    @JSONField(name = "MemberID")
    public Object memberID;
    @JSONField(name = "OperatorLogin")
    public String operatorLogin;
    @JSONField(name = "POSID")
    public int pOSID;
    /**
     * tDetails and tRedeemedVoucher have no JSONField name, so fastjson takes their keys from its
     * own field naming instead.
     */
    public TDetails tDetails;
    public List<RedeemVoucherItem> tRedeemedVoucher;
    @JSONField(name = "TillCode")
    public String tillCode;
    @JSONField(name = "TransDescription")
    public String transDescription;
    @JSONField(name = "TransDescriptionID")
    public long transDescriptionID;
    @JSONField(name = "TransRef")
    public String transRef;
    @JSONField(name = "TRef_FGB")
    public long tref_fgb;
    @JSONField(name = "UniqID")
    public long uniqID;


}
