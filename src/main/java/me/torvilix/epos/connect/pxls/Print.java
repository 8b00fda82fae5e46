/*
 * Pairs check info with an order as one object, which PxlsManager serialises into a receipt
 * payload.
 */
package me.torvilix.epos.connect.pxls;

import me.torvilix.epos.data.Order;

public class Print {

    public CheckInfo checkInfo;
    public Order order;

}
