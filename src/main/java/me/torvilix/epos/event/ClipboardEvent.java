/*
 * Carries one public, mutable string payload as an event object.
 */
package me.torvilix.epos.event;

public class ClipboardEvent {
	public String data;
	public ClipboardEvent(String d) {
		this.data = d;
	}
}
