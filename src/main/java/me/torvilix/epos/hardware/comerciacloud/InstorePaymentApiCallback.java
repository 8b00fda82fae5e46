/*
 * Binder callback passed with each request to the payment service; onPaymentResult turns every
 * result into one FinishSaleEvent on the EventBus, and the other callbacks only log.
 */
package me.torvilix.epos.hardware.comerciacloud;

import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.comercia.instorepaymentapi.IInStorePaymentApiCallback;
import com.comercia.instorepaymentapi.PaymentResponse;

import me.torvilix.epos.data.BeeScale;

import org.greenrobot.eventbus.EventBus;

public class InstorePaymentApiCallback extends IInStorePaymentApiCallback.Stub {
    @Override
    public void onPaymentReceived(String s) throws RemoteException {
        Log.e("HKHK", "onpaymentreceived  " + s);
    }

    @Override
    public void onPaymentResult(PaymentResponse paymentResponse) throws RemoteException {

        FinishSaleEvent event = null;
        try {
            Log.e("HKHK", "onpaymentresult  " + JSON.toJSONString(paymentResponse));
            // Null or malformed JSON, a missing nested object or a null transaction number throws
            // into the catch below, which produces an error-message event instead, so some event
            // is always posted.
            AdditionalDataResponse response = JSON.parseObject(paymentResponse.getAdditionalData(), AdditionalDataResponse.class);

            if(paymentResponse.getTransactionNumber().length()>0) {
                TransactionData td = response.additionalData.transactionData;
                // The amount arrives in minor units, so 1999 becomes 19.99 before
                // BeeScale.getValue.
                double amt = BeeScale.getValue(paymentResponse.getAmount() / 100.0D);
                event = new FinishSaleEvent(
                        td.authorizationNumber,
                        td.terminal,
                        td.card,
                        paymentResponse.getAdditionalData(),
                        amt,
                        td.cardType,
                        paymentResponse.getTransactionNumber()
                );
            }else{
                event = new FinishSaleEvent();
                event.msg = "No transaction number";
            }

        }catch (Exception e){
            Log.e("HKHK", "onpaymentresult  " + e.getMessage(), e);
            event = new FinishSaleEvent();
            event.msg = "Invalid payment result";
        }

        // Guarded separately so that a failure while posting is logged rather than thrown back
        // across the binder to the service.
        try {
            EventBus.getDefault().post(event);

        }catch(Exception ex){
            Log.e("HKHK", "onpaymentresult  " + ex.getMessage());
        }
    }

    @Override
    public void onPrintResult(int i) throws RemoteException {
        Log.e("HKHK", "printresult");
    }

    @Override
    public void onMerchantResponse(String s) throws RemoteException {
        Log.e("HKHK", "onmerchantresponse");
    }

    @Override
    public void onPaymentAppConfigResponse(String s) throws RemoteException {
        Log.e("HKHK", "onpaymentapp");
    }

    @Override
    public void onDeviceConfigResponse(String s) throws RemoteException {
        Log.e("HKHK", "ondeviceconfig");
    }

    @Override
    public void onQrUrlForPinpadResponse(String s) throws RemoteException {
        Log.e("HKHK", "onqrurlforpinpadresponse");
    }
}
