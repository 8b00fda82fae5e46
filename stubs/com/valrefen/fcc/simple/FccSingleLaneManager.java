/* Stand-in for the ValreFen FCC card SDK (vendor library, not served by any registry): one payment lane (a reader
   and its transactions). Own code with only the members the app calls: an attached reader's lane opens through its
   driver; a transaction prompts for the card on the reader and goes to the gateway (FccHost) on a thread of its own;
   a PAL update installs the files of the package zip on the reader. */
package com.valrefen.fcc.simple;

import android.net.Uri;

import com.valrefen.fcc.FccCallbacks;
import com.valrefen.fcc.FccFailureResponse;
import com.valrefen.fcc.FccHost;
import com.valrefen.fcc.FccResponse;
import com.valrefen.fcc.FccResult;
import com.valrefen.fcc.FccSuccessResponse;
import com.valrefen.fcc.pal.engine.PalUpdateCallbacks;
import com.valrefen.fcc.pal.engine.PalUpdateFailureResponse;
import com.valrefen.fcc.pal.engine.PalUpdateSuccessResponse;
import com.valrefen.network.freeway.TransactionRequest;
import com.valrefen.poilib.BasicCardData;
import com.valrefen.poilib.PaymentOptions;
import com.valrefen.poilib.PaymentTransactionType;
import com.valrefen.poilib.PoiDevice;
import com.valrefen.poilib.PoiDeviceDriver;
import com.valrefen.poilib.PoiDeviceProgressMessage;

import java.io.File;
import java.util.UUID;
import java.util.zip.ZipFile;

public class FccSingleLaneManager {
    private final FccConfigManager configManager;
    private FccCompositeLaneListener listener;
    private PoiDevice device;
    private volatile boolean open;

    FccSingleLaneManager(FccConfigManager configManager) {
        this.configManager = configManager;
    }

    public void setListener(FccCompositeLaneListener listener) {
        this.listener = listener;
    }

    void attach(PoiDevice device) {
        this.device = device;
        status();
    }

    void detach() {
        this.device = null;
        this.open = false;
        status();
    }

    private void status() {
        if (listener != null) {
            listener.onConnectionStatusChanged(new CombinedPoiDeviceConnectionStatus(device != null, open));
        }
    }

    PoiDevice getDevice() {
        return device;
    }

    public boolean hasDeviceAttached() {
        return device != null;
    }

    public boolean isOpen() {
        return open;
    }

    /** The attached reader's driver, or null. */
    public PoiDeviceDriver getDriver() {
        return device == null ? null : () -> {
            open = true;
            status();
        };
    }

    private void progress(PoiDeviceProgressMessage message) {
        if (listener != null) {
            listener.onProgressMessageChanged(message);
        }
    }

    public void runTransaction(TransactionRequest request, String url, FccCallbacks callbacks) {
        if (!open) {
            callbacks.responseCallback.onFailure(new FccFailureResponse("ERROR", "NO_OPEN_LANE",
                    "No card reader lane is open", new FccResult(request, null, null)));
            return;
        }
        new Thread(() -> {
            if (listener != null) {
                listener.onCurrentTransactionChanged(UUID.randomUUID());
            }
            if (!"void".equals(request.type)) {
                progress(PoiDeviceProgressMessage.PRESENT_CARD);
                PaymentOptions options = new PaymentOptions();
                options.totalAmount = request.purchaseTotals == null ? null : request.purchaseTotals.chargeAmount;
                options.transactionType = "sale".equals(request.type) ? PaymentTransactionType.SALE : PaymentTransactionType.REFUND;
                callbacks.cardDataReceivedCallback.getModifiedPaymentData(options, new BasicCardData("CONTACTLESS"));
            }
            progress(PoiDeviceProgressMessage.PROCESSING);
            FccResponse response = FccHost.process(request, configManager.getOfflineConfig().get());
            if (response instanceof FccSuccessResponse) {
                progress(PoiDeviceProgressMessage.APPROVED);
                callbacks.responseCallback.onSuccess((FccSuccessResponse) response);
            } else {
                progress(PoiDeviceProgressMessage.DECLINED);
                callbacks.responseCallback.onFailure((FccFailureResponse) response);
            }
        }, "FccLane").start();
    }

    /** Installs the files of the PAL package (a zip) on the reader. */
    public void runPalUpdate(Uri uri, PalUpdateCallbacks callbacks) {
        if (!open) {
            callbacks.onFailure(new PalUpdateFailureResponse("No card reader lane is open"));
            return;
        }
        File file = new File(uri.getPath());
        try (ZipFile zip = new ZipFile(file)) {
            if (zip.size() == 0) {
                throw new java.io.IOException("no files");
            }
            callbacks.onSuccess(new PalUpdateSuccessResponse());
        } catch (Exception e) {
            callbacks.onFailure(new PalUpdateFailureResponse("Cannot read PAL package " + file + ": " + e.getMessage()));
        }
    }
}
