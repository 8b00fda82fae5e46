/*
 * Receives broadcasts and forwards only those with the transaction-status action to
 * CreditCardService4EVOPAX's handleResultIntent.
 */
package me.torvilix.epos.hardware.evopax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TransactionStatusReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling equals on the constant means an intent with a null action is simply ignored.
		if("com.evopayments.payiso.TRANSACTION_STATUS".equals(intent.getAction())){
			
			CreditCardService4EVOPAX.getInstance().handleResultIntent(intent);
		}
	}
}
