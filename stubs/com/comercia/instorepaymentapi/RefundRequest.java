/* Stand-in for the Comercia In-Store Payment API (the payment app's AIDL client, not served by any registry):
   a Refund request of an amount in cents, sent to a device through a payment app. Own code with only the
   members the app calls. */
package com.comercia.instorepaymentapi;

public class RefundRequest {
    private String deviceId;
    private int amount;
    private String paymentApp;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPaymentApp(String paymentApp) {
        this.paymentApp = paymentApp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getAmount() {
        return amount;
    }
}
