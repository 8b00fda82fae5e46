/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the parts the FCC factory hands out.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.simple;

import com.valrefen.network.freeway.saf.ReplayEngine;

public abstract class FccComponents {
    private final FccConfigManager configManager = new FccConfigManager();
    private ReplayEngine replayEngine;
    private SimpleFccManager simpleFccManager;
    private FccFileUpdater fccFileUpdater;

    public FccConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Builds the managers; the getters below return null until this ran.
     */
    public void init() {
        if (simpleFccManager == null) {
            replayEngine = new ReplayEngine();
            simpleFccManager = new SimpleFccManager(configManager);
            fccFileUpdater = new FccFileUpdater();
        }
    }

    public ReplayEngine getReplayEngine() {
        return replayEngine;
    }

    public SimpleFccManager getSimpleFccManager() {
        return simpleFccManager;
    }

    public FccFileUpdater getFccFileUpdater() {
        return fccFileUpdater;
    }
}
