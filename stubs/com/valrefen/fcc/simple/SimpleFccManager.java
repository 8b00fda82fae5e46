/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the lane manager.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.simple;

import com.valrefen.poilib.PoiDevice;

import java.util.ArrayList;
import java.util.List;

public class SimpleFccManager {
    private final List<FccSingleLaneManager> lanes = new ArrayList<>();

    public SimpleFccManager(FccConfigManager configManager) {
        lanes.add(new FccSingleLaneManager(configManager));
    }

    public FccSingleLaneManager getSingleLaneManager(int index) {
        return lanes.get(index);
    }

    /**
     * A connected reader is attached to the first free lane.
     */
    public void onDeviceConnectedJob(PoiDevice device) {
        for (FccSingleLaneManager lane : lanes) {
            if (lane.getDevice() != null && lane.getDevice().name.equals(device.name)) {
                return; // already attached
            }
            if (!lane.hasDeviceAttached()) {
                lane.attach(device);
                return;
            }
        }
    }

    public void removeLaneIfAttached(String deviceName) {
        for (FccSingleLaneManager lane : lanes) {
            PoiDevice device = lane.getDevice();
            if (device != null && device.name != null && device.name.equals(deviceName)) {
                lane.detach();
            }
        }
    }
}
