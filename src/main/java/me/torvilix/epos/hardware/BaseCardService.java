package me.torvilix.epos.hardware;

import me.torvilix.epos.SplitInputUtils;
import me.torvilix.epos.data.BeeScale;
import me.torvilix.epos.data.Media;
import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.OrderTender;
import me.torvilix.epos.ePOSApplication;

/**
 * What the card services written for this app share (TerminalCardService, EVO PAX, PAX Positive):
 * the media, the order at the terminal, the sale's amount, and the ICreditCardService members
 * their terminals have no job for.
 */
public abstract class BaseCardService implements ICreditCardService {
    protected Media media;
    protected Order order;

    @Override
    public void setMedia(Media media) {
        this.media = media;
    }

    @Override
    public Media getMedia() {
        return media;
    }

    /** The order whose sale is at the terminal, or null. */
    @Override
    public Order getCurrentOrder() {
        return order;
    }

    /**
     * The keypad entry (ePOSApplication.qty, in cents when the currency has decimals) when it is
     * set and not above the order's balance, else the balance or the split's remainder, times the
     * exchange rate when one is given.
     */
    protected double getPostTotal(double exchangeRate) {
        double postTotal = 0;
        try {
            if (ePOSApplication.currency.getDecimal() == 0) {
                postTotal = Double.parseDouble(ePOSApplication.qty);
            } else {
                postTotal = Double.parseDouble(ePOSApplication.qty) / 100;
            }
        } catch (Exception ex) {
        }
        if (postTotal == 0 || postTotal > order.getBalance()) {
            if (order.getStatusBit(Order.STATUS_SPLIT_PAY)) {
                postTotal = SplitInputUtils.getRemainBalance();
            } else {
                postTotal = order.getBalance();
            }
        }
        if (exchangeRate > 1e-11) {
            return BeeScale.getValue(postTotal * exchangeRate);
        }
        return postTotal;
    }

    /** The amount in the currency's minor units, without its sign. */
    protected static long minorUnits(double total) {
        return Math.round(Math.abs(total) * Math.pow(10, ePOSApplication.currency.getDecimal()));
    }

    @Override
    public void postVoid(OrderTender ot) {
    }

    @Override
    public void postRefund(OrderTender ot) {
    }

    @Override
    public void postState() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void forceCheck() {
    }

    @Override
    public void setBGMode(boolean bgMode) {
    }

    @Override
    public void updateBtns(String lastMsg, String lastTotal) {
    }
}
