/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the replay of offline
   transactions. Own code with only the members the app calls, over the sales FccHost stored offline. */
package com.valrefen.network.freeway.saf;

import com.valrefen.fcc.FccHost;

public class ReplayEngine {
    public SafRecordCounts getSafRecordCounts(OfflineConfig config) {
        int pending = (int) FccHost.stored.values().stream().filter("PENDING"::equals).count();
        return new SafRecordCounts(pending, FccHost.stored.size() - pending);
    }

    /** Sends the pending offline sales to the gateway (when it can be reached). */
    public void playOfflineRequests(OfflineConfig config) {
        FccHost.replay();
    }

    /** Drops the replayed records. */
    public void performMaintenance(OfflineConfig config) {
        FccHost.maintain();
    }

    /** PENDING, ACCEPT or REJECT, or NOT_FOUND for an id not stored. */
    public ReplayStatus getReplayStatusById(String requestId) {
        return new ReplayStatus(FccHost.stored.getOrDefault(requestId, "NOT_FOUND"));
    }
}
