package me.torvilix.epos.connect.fortress.data;

/**
 * A voucher as applied to an order line (stored gzipped in Orderitem.itemType), with the card it
 * came from.
 */
public class VoucherDetail {
    public String memberID;
    public String mediaIdentifier;
    public String productCode;
}
