/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): the connector to the terminal. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client;

import com.calvotro.remote.client.messages.ManualRefundRequest;
import com.calvotro.remote.client.messages.RetrievePaymentRequest;
import com.calvotro.remote.client.messages.SaleRequest;

import java.util.List;

public interface ICloverConnector {
    void initializeConnection();

    void dispose();

    void addCloverConnectorListener(ICloverConnectorListener listener);

    void removeCloverConnectorListener(ICloverConnectorListener listener);

    void showWelcomeScreen();

    void sale(SaleRequest request);

    void manualRefund(ManualRefundRequest request);

    void retrievePayment(RetrievePaymentRequest request);

    void printText(List<String> lines);
}
