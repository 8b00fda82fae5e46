/*
 * Static native entry points for platform setup. They set the API key, query HCE support, register
 * NFC broadcast callbacks, and start or stop a receipt broadcast by url. No state is kept in Java.
 */
package com.lanvetra.nativeclass;

import com.lanvetra.receipt.INfcReceiverCallback;

public class IPlatformWrapperNative {
	static {

		System.loadLibrary("cppsdklib");
	}

	public native static String getManufacturerId();

	public native static void initialize(String platformName, String[] parameters);

	public native static boolean isHceSupported();

	public native static void setApiKeyFromManufacturerInfo();

	public native static void setInternalNFCBroadcastCallback(INfcReceiverCallback callback);

	public native static void setReceiptBroadcastCallback(INfcReceiverCallback callback);
	
	/**
	 * Unlike the manager's overloads, this returns no status code.
	 */
	public native static void startReceiptBroadcast(String url, int timeoutInMs);

	public native static void stopReceiptBroadcast();

}
