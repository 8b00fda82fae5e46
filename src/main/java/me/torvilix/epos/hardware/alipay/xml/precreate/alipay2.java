/*
 * Maps the alipay element nested inside a response element and holds the trade outcome fields.
 * Only result_code is required; every other element may be absent and then stays null. Fields with
 * an explicit name keep their XML mapping if the field is renamed, while fields without one map to
 * an element of the same name as the field.
 */
package me.torvilix.epos.hardware.alipay.xml.precreate;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The explicit name makes the class match the alipay element even though the class is called
 * alipay2.
 */
@Root(name="alipay")
public class alipay2 {
	
	/**
	 * Parsing fails when this element is missing, since it is the only required one here.
	 */
	@Element(name="result_code")
	public String result_code;
	
	@Element(name="partner_trans_id", required=false)
	public String partner_trans_id;
	
	@Element(name="partner_refund_id", required=false)
	public String partner_refund_id;
	
	@Element(name="trade_no", required=false)
	public String trade_no;
	
	@Element(name="out_trade_no", required=false)
	public String out_trade_no;
	
	@Element(name="alipay_trans_id", required=false)
	public String alipay_trans_id;
	
	@Element(required=false)
	public String alipay_trans_status;
	
	@Element(required=false)
	public String alipay_buyer_login_id;
	
	@Element(required=false)
	public String alipay_buyer_user_id;
	
	@Element(name="currency", required=false)
	public String currency;
	
	/**
	 * Amounts and rates are kept as strings, so parsing applies no numeric conversion or rounding.
	 */
	@Element(required=false)
	public String trans_amount;
	
	@Element(required=false)
	public String trans_amount_cny;
	
	@Element(name="exchange_rate", required=false)
	public String exchange_rate;
	
	@Element(required=false)
	public String forex_total_fee;
	
	@Element(required=false)
	public String trans_forex_rate;
	
	@Element(name="small_pic_url", required=false)
	public String small_pic_url;
	
	@Element(name="big_pic_url", required=false)
	public String big_pic_url;
	
	@Element(name="retry_flag", required=false)
	public String retry_flag;
	
	@Element(name="action", required=false)
	public String action;
	
	@Element(name="qr_code", required=false)
	public String qr_code;
	
	@Element(name="pic_url", required=false)
	public String pic_url;
	
	@Element(required=false)
	public String bpartner_trans_id;
	
	@Element(required=false)
	public String alipay_pay_time;
	
	@Element(required=false)
	public String detail_error_code;
	
	@Element(required=false)
	public String detail_error_des;
	
	@Element(name="voucher_type", required=false)
	public String voucher_type;
	
	/**
	 * Refund fields are optional, like all others here except result_code.
	 */
	@Element(name="refund_amount", required=false)
	public String refund_amount;
	
	@Element(name="refund_amount_cny", required=false)
	public String refund_amount_cny;
	
}
