/* Stand-in for the Comercia In-Store Payment API (the payment app's AIDL client, not served by any registry):
   the payment service that CreditCardService4ComerciaCloud binds. Own code with only the members the app calls;
   without the Comercia app nothing binds, so no payment is ever made. */
package com.comercia.instorepaymentapi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInStorePaymentApi extends IInterface {
    void payment(PaymentRequest request, IInStorePaymentApiCallback callback) throws RemoteException;

    void refund(RefundRequest request, IInStorePaymentApiCallback callback) throws RemoteException;

    abstract class Stub {
        static final String DESCRIPTOR = "com.comercia.instorepaymentapi.IInStorePaymentApi";

        /** The service of a bound binder of this process; null for any other binder. */
        public static IInStorePaymentApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInStorePaymentApi ? (IInStorePaymentApi) local : null;
        }
    }
}
