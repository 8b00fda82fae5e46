package me.torvilix.epos.hardware.kpay.sale;

/**
 * Request body for a KPay sale. Amounts are strings, and the tip defaults to twelve zero digits.
 */
public class SaleRequest {
    public String outTradeNo; // orderno
    public String payAmount; // Total
    public long paymentType; // Payment type
    public String tipsAmount = "000000000000"; // Tip (optional)
    public String payCurrency = "344"; // Currency (Hong Kong dollar)
    public String callbackUrl = "http://127.0.0.1:8282/callback"; // Asynchronous callback address
    public Boolean includeReceipt = false; // Whether the return required field includes receipt information
}
