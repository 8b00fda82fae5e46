/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the counts of stored offline transactions.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.saf;

public class SafRecordCounts {
    private final int pendingReplay;
    private final int replayComplete;

    public SafRecordCounts(int pendingReplay, int replayComplete) {
        this.pendingReplay = pendingReplay;
        this.replayComplete = replayComplete;
    }

    public int getPendingReplay() {
        return pendingReplay;
    }

    public int getReplayComplete() {
        return replayComplete;
    }
}
