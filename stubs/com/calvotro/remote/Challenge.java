/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): a question the terminal asks before a payment is accepted. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote;

public class Challenge {
    public String message;
}
