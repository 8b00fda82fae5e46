/*
 * Maps one param element: its name attribute and its text content.
 */
package me.torvilix.epos.hardware.alipay.xml.precreate;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root
public class param {
	/**
	 * The attribute is required by default, so a param without a name fails to parse.
	 */
	@Attribute
	public String name;
	
	@Text
	public String text;
}
