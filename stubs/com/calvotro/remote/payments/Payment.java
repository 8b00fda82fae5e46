/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): a card payment. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.payments;

public class Payment {
    private final CardTransaction cardTransaction;

    public Payment(CardTransaction cardTransaction) {
        this.cardTransaction = cardTransaction;
    }

    public CardTransaction getCardTransaction() {
        return cardTransaction;
    }
}
