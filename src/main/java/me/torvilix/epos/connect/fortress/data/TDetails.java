package me.torvilix.epos.connect.fortress.data;

import java.util.List;

/**
 * Transaction details sent with TRANSACTIONDETAILS: header, item lines and payment lines.
 */
public class TDetails {
    public THeader tHeader;
    public List<TOI> tItems;
    public List<TPayment> tPayments;
}
