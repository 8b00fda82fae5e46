package me.torvilix.epos.hardware.alipay.xml.query;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import me.torvilix.epos.hardware.alipay.xml.precreate.request;
import me.torvilix.epos.hardware.alipay.xml.precreate.response;

/**
 * Reply of the alipay.acquire.overseas.query service. It has the same shape as the precreate
 * reply: is_success, the echoed request params and the nested response.
 */
@Root(name = "alipay")
public class alipayquery {

	@Element
	public String is_success;
	@Element(required = false)
	public String error;
	@Element(required = false)
	public request request;
	@Element(required = false)
	public response response;
}
