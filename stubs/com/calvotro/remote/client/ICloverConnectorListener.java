/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): the connector callbacks. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client;

import com.calvotro.remote.client.messages.CloverDeviceEvent;
import com.calvotro.remote.client.messages.ConfirmPaymentRequest;
import com.calvotro.remote.client.messages.ManualRefundResponse;
import com.calvotro.remote.client.messages.PrintManualRefundDeclineReceiptMessage;
import com.calvotro.remote.client.messages.PrintManualRefundReceiptMessage;
import com.calvotro.remote.client.messages.PrintPaymentDeclineReceiptMessage;
import com.calvotro.remote.client.messages.PrintPaymentReceiptMessage;
import com.calvotro.remote.client.messages.RetrievePaymentResponse;
import com.calvotro.remote.client.messages.SaleResponse;

public interface ICloverConnectorListener {
    void onDeviceDisconnected();

    void onDeviceConnected();

    void onDeviceReady(MerchantInfo merchantInfo);

    void onDeviceActivityStart(CloverDeviceEvent deviceEvent);

    void onConfirmPaymentRequest(ConfirmPaymentRequest request);

    void onSaleResponse(SaleResponse response);

    void onManualRefundResponse(ManualRefundResponse response);

    void onRetrievePaymentResponse(RetrievePaymentResponse response);

    void onPrintPaymentReceipt(PrintPaymentReceiptMessage message);

    void onPrintPaymentDeclineReceipt(PrintPaymentDeclineReceiptMessage message);

    void onPrintManualRefundReceipt(PrintManualRefundReceiptMessage message);

    void onPrintManualRefundDeclineReceipt(PrintManualRefundDeclineReceiptMessage message);
}
