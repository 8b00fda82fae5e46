/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): the connector to the terminal. Own code with only the members the app calls; the stand-in plays the
   terminal itself (CloverDevice): it connects, takes sales and refunds, finds earlier payments and prints. */
package com.calvotro.remote.client;

import com.calvotro.remote.client.messages.CloverDeviceEvent;
import com.calvotro.remote.client.messages.ManualRefundRequest;
import com.calvotro.remote.client.messages.ManualRefundResponse;
import com.calvotro.remote.client.messages.RetrievePaymentRequest;
import com.calvotro.remote.client.messages.RetrievePaymentResponse;
import com.calvotro.remote.client.messages.SaleRequest;
import com.calvotro.remote.client.messages.SaleResponse;
import com.calvotro.remote.payments.Credit;
import com.calvotro.remote.payments.Payment;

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
                    l.onDeviceReady(new MerchantInfo());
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

    /** The terminal asks for the card, then approves or declines the amount. */
    @Override
    public void sale(SaleRequest request) {
        callbackThread.submit(() -> {
            String auth = startCardActivity(request.getAmount());
            for (ICloverConnectorListener l : listeners) {
                l.onSaleResponse(auth == null ? new SaleResponse(false, refusal(), refusal(), null)
                        : new SaleResponse(true, null, "Approved " + auth, CloverDevice.pay(request, auth, false)));
            }
        });
    }

    @Override
    public void manualRefund(ManualRefundRequest request) {
        callbackThread.submit(() -> {
            String auth = startCardActivity(request.getAmount());
            for (ICloverConnectorListener l : listeners) {
                l.onManualRefundResponse(auth == null ? new ManualRefundResponse(false, refusal(), refusal(), null)
                        : new ManualRefundResponse(true, null, "Approved " + auth,
                        new Credit(CloverDevice.pay(request, auth, true).getCardTransaction())));
            }
        });
    }

    /** Finds the terminal's payment made under that external id. */
    @Override
    public void retrievePayment(RetrievePaymentRequest request) {
        callbackThread.submit(() -> {
            Payment p = configuration.isDeviceAttached() ? CloverDevice.payments.get(request.getExternalPaymentId()) : null;
            String reason = configuration.isDeviceAttached() ? "Payment " + request.getExternalPaymentId() + " not found" : NOT_CONNECTED;
            for (ICloverConnectorListener l : listeners) {
                l.onRetrievePaymentResponse(new RetrievePaymentResponse(p != null, p == null ? reason : null, reason, p));
            }
        });
    }

    /** Prints the lines on the terminal's printer. */
    @Override
    public void printText(List<String> lines) {
        if (configuration.isDeviceAttached()) {
            CloverDevice.print(lines);
        }
    }

    /** The card prompt on the terminal; the approval code, or null when refused. */
    private String startCardActivity(long amount) {
        if (!configuration.isDeviceAttached()) {
            return null;
        }
        CloverDeviceEvent event = new CloverDeviceEvent(CloverDeviceEvent.DeviceEventState.START, "Insert, tap or swipe card");
        for (ICloverConnectorListener l : listeners) {
            l.onDeviceActivityStart(event);
        }
        return amount == CloverDevice.declined ? null : CloverDevice.nextAuthCode();
    }

    private String refusal() {
        return configuration.isDeviceAttached() ? "Card declined" : NOT_CONNECTED;
    }
}
