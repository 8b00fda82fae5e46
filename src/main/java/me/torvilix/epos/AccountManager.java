package me.torvilix.epos;

import android.content.Intent;

import java.util.Date;

import me.torvilix.epos.data.Account;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.db.SaveOrderTask;
import me.torvilix.epos.ui.activity.SearchAccountActivity;

/**
 * Charge-account payment: a media with ChargeAcct opens the account search, and the picked account
 * takes the balance of the current order, which is then closed and saved.
 */
public class AccountManager {

	/**
	 * With search allowed, accounts are found by part of number, name, phone or email; otherwise only
	 * by the exact account number. Read from setting ACCOUNTSEARCH.
	 */
	public static boolean ALLOW_SEARCH = false;

	private static AccountManager instance;
	private Media media;

	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/**
	 * Remembers the charge media and opens the account search screen.
	 */
	public void showSearch(Media media) {
		this.media = media;
		ALLOW_SEARCH = SettingUtils.getInstance().getSetting("ACCOUNTSEARCH", false);
		ePOSApplication.currentActivity.startActivity(
				new Intent(ePOSApplication.currentActivity, SearchAccountActivity.class));
	}

	/**
	 * Tenders the order balance to the picked account (account number in sn, reference in response)
	 * and closes the order.
	 */
	public void setAccount(Account account) {
		Order order = ePOSApplication.getCurrentOrder();
		OrderTender ot = new OrderTender();
		ot.payID = media.recordID;
		ot.reportGroup = media.TotalsMediaID;
		ot.name = media.Name;
		ot.orderTime = new Date();
		ot.termID = ePOSApplication.termID;
		ot.type = (long) OrderTender.TYPE_CHARGE;
		ot.sn = account.AccountNumber;
		ot.response = account.Notes1;
		ot.total = order.getBalance();
		order.orderTenders.add(ot);
		PiDisplayManager.getInstance().addJob(order);
		order.closeOrder(ePOSApplication.employee);
		new SaveOrderTask(order, ePOSApplication.employee, true).execute();
	}
}
