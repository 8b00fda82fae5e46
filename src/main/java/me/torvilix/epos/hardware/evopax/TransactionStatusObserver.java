/*
 * Shares transaction-status intents with any registered observers through one instance, created in
 * a static initializer with a private constructor. handleIntent marks the object changed before
 * notifying, because java.util.Observable's notifyObservers does nothing unless setChanged was
 * called first.
 */
package me.torvilix.epos.hardware.evopax;

import android.content.Intent;

import java.util.Observable;

public class TransactionStatusObserver extends Observable {
	private static TransactionStatusObserver instance;
	
	public static TransactionStatusObserver getInstance(){
		return instance;
	}
	
	static {
		instance = new TransactionStatusObserver();
	}
	
	private TransactionStatusObserver(){
		super();
	}
	
	public void handleIntent(Intent intent){
		// Locking here keeps the setChanged and notifyObservers pair from interleaving with
		// another caller's pair.
		synchronized (this) {
			setChanged();
			notifyObservers(intent);
		}
	}
}
