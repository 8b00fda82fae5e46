/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): a manual refund (credit). Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.payments;

public class Credit {
    private final CardTransaction cardTransaction;

    public Credit(CardTransaction cardTransaction) {
        this.cardTransaction = cardTransaction;
    }

    public CardTransaction getCardTransaction() {
        return cardTransaction;
    }
}
