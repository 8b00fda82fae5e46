/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): a listener with empty callbacks to override. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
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

/**
 * Gives every connector callback an empty body, so a subclass overrides only the callbacks it
 * needs; the connector passed in is kept in a protected field for subclasses to call back on.
 */
public abstract class DefaultCloverConnectorListener implements ICloverConnectorListener {
    protected final ICloverConnector cloverConnector;

    public DefaultCloverConnectorListener(ICloverConnector cloverConnector) {
        this.cloverConnector = cloverConnector;
    }

    @Override public void onDeviceDisconnected() { }
    @Override public void onDeviceConnected() { }
    @Override public void onDeviceReady(MerchantInfo merchantInfo) { }
    @Override public void onDeviceActivityStart(CloverDeviceEvent deviceEvent) { }
    @Override public void onConfirmPaymentRequest(ConfirmPaymentRequest request) { }
    @Override public void onSaleResponse(SaleResponse response) { }
    @Override public void onManualRefundResponse(ManualRefundResponse response) { }
    @Override public void onRetrievePaymentResponse(RetrievePaymentResponse response) { }
    @Override public void onPrintPaymentReceipt(PrintPaymentReceiptMessage message) { }
    @Override public void onPrintPaymentDeclineReceipt(PrintPaymentDeclineReceiptMessage message) { }
    @Override public void onPrintManualRefundReceipt(PrintManualRefundReceiptMessage message) { }
    @Override public void onPrintManualRefundDeclineReceipt(PrintManualRefundDeclineReceiptMessage message) { }
}
