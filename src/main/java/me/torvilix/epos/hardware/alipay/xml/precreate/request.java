/*
 * Maps the request element as a flat list of param children.
 */
package me.torvilix.epos.hardware.alipay.xml.precreate;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="request")
public class request {
	/**
	 * Inline means the param elements sit directly under request with no wrapping list element.
	 * When there are no params, the list stays null.
	 */
	@ElementList(required=false, inline = true, entry="param")
	public List<param> params; 
}
