package me.torvilix.epos.connect.fortress.data;

/**
 * A voucher sent with REDEEMVOUCHER.
 */
public class RedeemVoucherItem {
    public int quantity;
    public String memberID;
    public String mediaIdentifier;
    public String productCode;
}
