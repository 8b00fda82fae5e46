/*
 * Carries one payment outcome from InstorePaymentApiCallback to onFinishSaleEvent: card details
 * and amount on success, or only a non-null msg on failure.
 */
package me.torvilix.epos.hardware.comerciacloud;

public class FinishSaleEvent {
    public String authCode = "";
    public Double amt = 0.0;
    public String tid = "";
    public String pan = "";
    public String name = "";
    public String response = "";
    public String txNumber = "";
    public String msg = null;
    public FinishSaleEvent(){}
    public FinishSaleEvent(String authCode,
                           String tid,
                           String pan,
                           String response,
                           Double amt,
                           String name,
                           String txNumber
                           ){
        this.authCode = authCode;
        this.amt = amt;
        this.tid = tid;
        // Asterisks are removed, so only the visible digits of a masked number remain; a null pan
        // throws here.
        this.pan = pan.replaceAll("\\*","");
        this.response = response;
        if(name != null)
            this.name = name;
        else
            this.name = "CARD";
        this.txNumber = txNumber;
    }
}
