/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the offline (store-and-forward) settings.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.network.freeway.saf;

public class OfflineConfig {
    public int replayFrequency;
    public int retryCount;
    public int daysToKeepFailedTransactions;
    public int failureReplayTimer;
    public int declineReplayTimer;
    public int posFloorLimit;
    public int reversalQueueRetryLimit;
    public int maxDaysAllowedOffline;
    public int minimumRequiredMegabytes;

    public static class Builder {
        private final OfflineConfig c = new OfflineConfig();

        public Builder replayFrequency(int v) { c.replayFrequency = v; return this; }
        public Builder retryCount(int v) { c.retryCount = v; return this; }
        public Builder daysToKeepFailedTransactions(int v) { c.daysToKeepFailedTransactions = v; return this; }
        public Builder failureReplayTimer(int v) { c.failureReplayTimer = v; return this; }
        public Builder declineReplayTimer(int v) { c.declineReplayTimer = v; return this; }
        public Builder posFloorLimit(int v) { c.posFloorLimit = v; return this; }
        public Builder reversalQueueRetryLimit(int v) { c.reversalQueueRetryLimit = v; return this; }
        public Builder maxDaysAllowedOffline(int v) { c.maxDaysAllowedOffline = v; return this; }
        public Builder minimumRequiredMegabytes(int v) { c.minimumRequiredMegabytes = v; return this; }

        public OfflineConfig build() {
            return c;
        }
    }
}
