package me.torvilix.epos.hardware;

import android.app.Activity;

import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;

/**
 * A card terminal service. CreditcardManager picks one per CARD_VENDOR and forwards sales,
 * voids, refunds and end-of-day calls to it.
 */
public interface ICreditCardService {

	void init(Media media);

	void setMedia(Media media);

	Media getMedia();

	/**
	 * Pays the current order's balance; exchange is a split/exchange multiplier, not an amount.
	 */
	void postSale(double exchange, Activity activity);

	void postVoid(OrderTender ot);

	void postRefund(OrderTender ot);

	/**
	 * X / Z (end of day) and other terminal commands, named by the given text.
	 */
	void postXZ(String command, Activity activity);

	void postState();

	void disconnect();

	void forceCheck();

	void setBGMode(boolean bgMode);

	/**
	 * The order a sale is running for, or null.
	 */
	Order getCurrentOrder();

	String getLastMsg();

	String getLastTotal();

	void updateBtns(String lastMsg, String lastTotal);
}
