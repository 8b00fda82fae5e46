/*
 * Wraps the optional nested alipay element inside a response element.
 */
package me.torvilix.epos.hardware.alipay.xml.precreate;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="response")
public class response {
	@Element(required=false, name="alipay")
	public alipay2 alipay;	
}
