/*
 * Holds one printReceipt flag, which is 1 for every new instance.
 */
package me.torvilix.epos.hardware.comercia.data;

public class OtherData {
	public int printReceipt = 1;
}
