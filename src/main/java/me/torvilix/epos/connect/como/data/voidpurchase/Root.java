package me.torvilix.epos.connect.como.data.voidpurchase;

/**
 * Body of the Como voidPurchase call.
 */
public class Root {
	public VoidPurchase purchase;
}
