package me.torvilix.epos.connect.fortress.data;

import java.util.List;

/**
 * Reply of the Fortress transact call. totalBalance is in minor units; errorNumber 0 means success.
 */
public class BalanceResponse {
    public int errorNumber;
    public String errorDesc;
    public String totalBalance;
    public String tref;
    public int voucherCount;
    public List<VoucherList> voucherList;
    public String discountLevel;
    public String memberID;
    public String acn;
    public String mediaType;
    public int isDirectAuthEnabled;
}
