package me.torvilix.epos.currency;

import me.torvilix.epos.data.Order;
import me.torvilix.epos.data.Tax;
import me.torvilix.epos.ePOSApplication;

/**
 * Singapore GST: prices include it, so the GST of an order is total * rate / (100 + rate).
 */
public class SGPUtils {

    public static String getTaxString(Order order, Tax gst) {
        double rate = gst.Rate.doubleValue();
        return ePOSApplication.currency.getDF().format(order.getTotal() * rate / (100 + rate));
    }
}
