/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): the connector to the terminal. Own code with only the members the app calls; it behaves as if no terminal is connected over USB. */
package com.calvotro.remote.client;

import com.calvotro.remote.client.messages.ManualRefundRequest;
import com.calvotro.remote.client.messages.ManualRefundResponse;
import com.calvotro.remote.client.messages.RetrievePaymentRequest;
import com.calvotro.remote.client.messages.RetrievePaymentResponse;
import com.calvotro.remote.client.messages.SaleRequest;
import com.calvotro.remote.client.messages.SaleResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Callbacks are delivered on the connector's own thread, never on the caller's. Without an
 * attached terminal every request is answered as failed.
 */
public class CloverConnector implements ICloverConnector {
    static final String NOT_CONNECTED = "Device is not connected";

    private final CloverDeviceConfiguration configuration;
    private final List<ICloverConnectorListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService callbackThread = Executors.newSingleThreadExecutor();

    public CloverConnector(CloverDeviceConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public void initializeConnection() {
        callbackThread.submit(() -> {
            for (ICloverConnectorListener l : listeners) {
                if (configuration.isDeviceAttached()) {
                    l.onDeviceConnected();
                } else {
                    l.onDeviceDisconnected();
                }
            }
        });
    }

    @Override
    public void dispose() {
        listeners.clear();
        callbackThread.shutdown();
    }

    @Override
    public void addCloverConnectorListener(ICloverConnectorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeCloverConnectorListener(ICloverConnectorListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void showWelcomeScreen() {
    }

    @Override
    public void sale(SaleRequest request) {
        callbackThread.submit(() -> {
            for (ICloverConnectorListener l : listeners) {
                l.onSaleResponse(new SaleResponse(false, NOT_CONNECTED, NOT_CONNECTED, null));
            }
        });
    }

    @Override
    public void manualRefund(ManualRefundRequest request) {
        callbackThread.submit(() -> {
            for (ICloverConnectorListener l : listeners) {
                l.onManualRefundResponse(new ManualRefundResponse(false, NOT_CONNECTED, NOT_CONNECTED, null));
            }
        });
    }

    @Override
    public void retrievePayment(RetrievePaymentRequest request) {
        callbackThread.submit(() -> {
            for (ICloverConnectorListener l : listeners) {
                l.onRetrievePaymentResponse(new RetrievePaymentResponse(false, NOT_CONNECTED, NOT_CONNECTED, null));
            }
        });
    }
}
