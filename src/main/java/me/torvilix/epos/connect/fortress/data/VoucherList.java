package me.torvilix.epos.connect.fortress.data;

/**
 * One voucher of a card; productCode is the id of the Discount it applies.
 */
public class VoucherList {
    public String productCode;
}
