/*
 * Maps an XML document rooted at alipay using Simple XML annotations. Only is_success is required,
 * so any other element may be absent and its field stays null. getRequestPayment rebuilds a
 * currency and total string from the echoed request params.
 */
package me.torvilix.epos.hardware.alipay.xml.precreate;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class alipay {

	@Element(required = false)
	public String error;

	/**
	 * Matches param names case-insensitively, and a later duplicate overwrites an earlier one.
	 * Example: currency HKD with total_fee 10.00 gives "HKD 10.00". If request is null, the
	 * exception is caught and the result is " ".
	 */
	public String getRequestPayment(){

		String currency="";
		String total="";
		try{
			int size = request.params.size();
			for(int i = 0 ; i < size ; i++){
				param p = request.params.get(i);
				if(p.name.equalsIgnoreCase("total_fee"))
					total = p.text;
				else if(p.name.equalsIgnoreCase("currency"))
					currency = p.text;
			}
		}catch(Exception e){
			// missing or malformed params keep the values read so far
		}
		return currency+" "+total;
	}
	@Element
	public String is_success;
	@Element(required = false)
	public String sign;
	@Element(required = false)
	public String sign_type;
	@Element(required = false)
	public request request;
	@Element(required = false)
	public response response;
	@Element(required = false)
	public String detail_error_code;
}
