package me.torvilix.epos;

import me.torvilix.epos.db.RecallTableTask;

/**
 * Bar tabs: adding the current order to an open tab moves its lines into that tab's order,
 * which then becomes the current order.
 */
public class TabManager {

    public static void addToTab(Long orderId, String tab) {
        new RecallTableTask(orderId, 0L, ePOSApplication.getCurrentOrder()).execute();
    }
}
