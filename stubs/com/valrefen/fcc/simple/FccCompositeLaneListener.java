/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): the lane listener.
   Own code with only the members the app calls; the lane (FccSingleLaneManager) and FccHost play the reader and gateway. */
package com.valrefen.fcc.simple;

import com.valrefen.poilib.PoiDeviceProgressMessage;

import java.util.UUID;

public interface FccCompositeLaneListener {
    void onConnectionStatusChanged(CombinedPoiDeviceConnectionStatus connectionStatus);

    void onProgressMessageChanged(PoiDeviceProgressMessage progressMessage);

    void onCurrentTransactionChanged(UUID currentTransactionUUID);
}
