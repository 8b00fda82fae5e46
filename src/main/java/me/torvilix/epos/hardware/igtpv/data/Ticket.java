package me.torvilix.epos.hardware.igtpv.data;

/**
 * The card ticket of a payment; status "0" is approved and amount is in minor units.
 */
public class Ticket {
    public String status;
    public String amount;
    public String id;
    public String authorization;
    public String terminalId;
    public String cardNumber;

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }

    public String getId() {
        return id;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
