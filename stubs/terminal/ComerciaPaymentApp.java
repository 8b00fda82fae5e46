package terminal;

import android.os.Binder;
import android.os.RemoteException;

import com.comercia.instorepaymentapi.IInStorePaymentApi;
import com.comercia.instorepaymentapi.IInStorePaymentApiCallback;
import com.comercia.instorepaymentapi.PaymentRequest;
import com.comercia.instorepaymentapi.PaymentResponse;
import com.comercia.instorepaymentapi.RefundRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Comercia payment app and its card device (another app on the till, not served):
 * the service it binds for intent "InStorePaymentApi" of package com.comercia.instorepaymentapi,
 * here a binder in the till's own process (a Robolectric test registers it for that intent with
 * ShadowApplication). A payment (amount in cents) of the device id it serves gets a new
 * transaction number and authorisation code; the amount set as declined, or another device id,
 * gets a result with no transaction number. A refund needs an approved payment of at least its
 * amount not yet refunded. Each result goes to the caller's callback: onPaymentReceived, then
 * onPaymentResult with the additional data JSON the app reads.
 */
public class ComerciaPaymentApp extends Binder implements IInStorePaymentApi {
    public final String terminalId = "CMC00815";
    public final String deviceId;
    public volatile Integer decline; // cents
    private final List<int[]> payments = new ArrayList<>(); // cents, refunded cents
    private int number = 7000, authorisation = 300000;

    public ComerciaPaymentApp(String deviceId) {
        this.deviceId = deviceId;
        attachInterface(this, "com.comercia.instorepaymentapi.IInStorePaymentApi");
    }

    @Override
    public void payment(PaymentRequest request, IInStorePaymentApiCallback callback) throws RemoteException {
        callback.onPaymentReceived("payment " + request.getAmount());
        Integer refused = decline;
        boolean ok = deviceId.equals(request.getDeviceId()) && (refused == null || refused != request.getAmount());
        synchronized (this) {
            if (ok) payments.add(new int[]{request.getAmount(), 0});
        }
        callback.onPaymentResult(result(ok, request.getAmount(), "SALE"));
    }

    @Override
    public void refund(RefundRequest request, IInStorePaymentApiCallback callback) throws RemoteException {
        callback.onPaymentReceived("refund " + request.getAmount());
        int[] paid = null;
        synchronized (this) {
            for (int[] p : payments)
                if (p[0] - p[1] >= request.getAmount()) paid = p;
            if (paid != null && deviceId.equals(request.getDeviceId())) paid[1] += request.getAmount();
            else paid = null;
        }
        callback.onPaymentResult(result(paid != null, request.getAmount(), "REFUND"));
    }

    private synchronized PaymentResponse result(boolean ok, int cents, String type) {
        String data = "{\"additionalData\":{\"orderId\":\"" + (ok ? ++number : 0) + "\",\"transactionData\":{"
                + "\"card\":\"************4242\",\"cardType\":\"VISA\",\"terminal\":\"" + terminalId + "\","
                + "\"type\":\"" + type + "\",\"result\":\"" + (ok ? "AUTORIZADA" : "DENEGADA") + "\","
                + "\"responseCode\":\"" + (ok ? "00" : "05") + "\""
                + (ok ? ",\"authorizationNumber\":\"" + (++authorisation) + "\"" : "") + "}}}";
        return new PaymentResponse(cents, ok ? "TX" + number : "", data);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }
}
