// Stand-in for the delivery platform client (package jdelivery), which is not in the tree: the
// login screen asks it to refresh the till's delivery status when DELIVERY_INTEGRATION is on.
// Without the platform there is no status to fetch, so updateStatus does nothing.
package me.torvilix.epos.jdelivery;

public class DeliveryStatusManager {
    private static DeliveryStatusManager instance;

    public static synchronized DeliveryStatusManager getInstance() {
        if (instance == null) instance = new DeliveryStatusManager();
        return instance;
    }

    public void updateStatus() {
    }
}
