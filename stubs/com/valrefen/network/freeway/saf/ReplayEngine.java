/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the replay of offline transactions.
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.network.freeway.saf;

/**
 * No transaction is ever stored offline here (no reader, no offline approvals), so there is
 * nothing to replay or clean up.
 */
public class ReplayEngine {
    public SafRecordCounts getSafRecordCounts(OfflineConfig config) {
        return new SafRecordCounts(0, 0);
    }

    public void playOfflineRequests(OfflineConfig config) {
    }

    public void performMaintenance(OfflineConfig config) {
    }

    public ReplayStatus getReplayStatusById(String requestId) {
        return new ReplayStatus("NOT_FOUND");
    }
}
