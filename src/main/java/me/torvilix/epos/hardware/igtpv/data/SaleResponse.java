package me.torvilix.epos.hardware.igtpv.data;

/**
 * Reply to payment, refund and last; resultCode 0 means the call went through.
 */
public class SaleResponse {
    public int resultCode;
    public String resultMessage;
    public String orderId;
    public Ticket ticket;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public Ticket getTicket() {
        return ticket;
    }
}
