/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the SDK settings.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.simple;

import com.valrefen.fcc.FccGeneralConfig;
import com.valrefen.network.freeway.FreewayConfig;
import com.valrefen.network.freeway.saf.OfflineConfig;

public class FccConfigManager {
    private final FccConfigStore<FccGeneralConfig> fccGeneralConfig = new FccConfigStore<>(new FccGeneralConfig());
    private final FccConfigStore<OfflineConfig> offlineConfig = new FccConfigStore<>(null);
    private final FccConfigStore<FreewayConfig> freewayConfig = new FccConfigStore<>(null);

    public FccConfigStore<FccGeneralConfig> getFccGeneralConfig() {
        return fccGeneralConfig;
    }

    public FccConfigStore<OfflineConfig> getOfflineConfig() {
        return offlineConfig;
    }

    public FccConfigStore<FreewayConfig> getFreewayConfig() {
        return freewayConfig;
    }
}
