/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): the terminal asking the POS to confirm a payment. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client.messages;

import com.calvotro.remote.Challenge;

public class ConfirmPaymentRequest {
    private final Challenge[] challenges;

    public ConfirmPaymentRequest(Challenge[] challenges) {
        this.challenges = challenges;
    }

    public Challenge[] getChallenges() {
        return challenges;
    }
}
