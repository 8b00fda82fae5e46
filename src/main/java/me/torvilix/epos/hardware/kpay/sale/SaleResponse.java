package me.torvilix.epos.hardware.kpay.sale;

/**
 * The sale result as received. The order number here is spelled outTradeNO, while SaleRequest
 * spells it outTradeNo. The amounts stay strings.
 */
public class SaleResponse {
    public String orderAmount; // The original amount of consumption (excluding tips)
    public String discountAmount; // The amount of the discount
    public String transactionNo; // Transaction number
    public String remark; // Remarks
    public String tipsAmount; // Tip
    public String payAmount; // Total (actual payment amount)
    public int payResult; // Result
    public int payMethod; // Scenario
    public String outTradeNO; // orderno
    public String reason; // Transaction failed reasons--Exception returned
    public String originOutTradeNo; // Order number of the original transaction/repayment/refund/cancellation order
    public String refNo; // RRN
    public int transactionType; // Transaction type
    public String memberCode; // Member code
    public String payCurrency; // Currency
    public String discountDescription; // discounts description
    public String description; // description
    public boolean needSignature; // Need signature
}
