/* Stand-in for the Comercia In-Store Payment API (the payment app's AIDL client, not served by any registry):
   what the payment service reports back to. Own code with only the members the app calls. */
package com.comercia.instorepaymentapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInStorePaymentApiCallback extends IInterface {
    void onPaymentReceived(String s) throws RemoteException;

    void onPaymentResult(PaymentResponse paymentResponse) throws RemoteException;

    void onPrintResult(int i) throws RemoteException;

    void onMerchantResponse(String s) throws RemoteException;

    void onPaymentAppConfigResponse(String s) throws RemoteException;

    void onDeviceConfigResponse(String s) throws RemoteException;

    void onQrUrlForPinpadResponse(String s) throws RemoteException;

    abstract class Stub extends Binder implements IInStorePaymentApiCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
