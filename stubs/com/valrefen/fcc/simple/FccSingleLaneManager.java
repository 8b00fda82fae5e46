/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): one payment lane (a reader and its transactions).
   Own code with only the members the app calls; it behaves as if no card reader is attached. */
package com.valrefen.fcc.simple;

import android.net.Uri;

import com.valrefen.fcc.FccCallbacks;
import com.valrefen.fcc.FccFailureResponse;
import com.valrefen.fcc.FccResult;
import com.valrefen.fcc.pal.engine.PalUpdateCallbacks;
import com.valrefen.fcc.pal.engine.PalUpdateFailureResponse;
import com.valrefen.network.freeway.TransactionRequest;
import com.valrefen.poilib.PoiDevice;
import com.valrefen.poilib.PoiDeviceDriver;

public class FccSingleLaneManager {
    private FccCompositeLaneListener listener;
    private PoiDevice device;

    public void setListener(FccCompositeLaneListener listener) {
        this.listener = listener;
    }

    void attach(PoiDevice device) {
        this.device = device;
    }

    void detach() {
        this.device = null;
        if (listener != null) {
            listener.onConnectionStatusChanged(new CombinedPoiDeviceConnectionStatus(false, false));
        }
    }

    PoiDevice getDevice() {
        return device;
    }

    public boolean hasDeviceAttached() {
        return device != null;
    }

    /**
     * No reader driver is present, so a lane never opens.
     */
    public boolean isOpen() {
        return false;
    }

    public PoiDeviceDriver getDriver() {
        return null;
    }

    /**
     * Without an open lane the transaction fails at once, as the SDK reports it.
     */
    public void runTransaction(TransactionRequest request, String url, FccCallbacks callbacks) {
        callbacks.responseCallback.onFailure(new FccFailureResponse("ERROR", "NO_OPEN_LANE",
                "No card reader lane is open", new FccResult(request, null, null)));
    }

    public void runPalUpdate(Uri uri, PalUpdateCallbacks callbacks) {
        callbacks.onFailure(new PalUpdateFailureResponse("No card reader lane is open"));
    }
}
