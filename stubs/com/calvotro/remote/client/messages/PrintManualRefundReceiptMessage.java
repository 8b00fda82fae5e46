/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): the terminal asking the POS to print a refund receipt. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client.messages;

public class PrintManualRefundReceiptMessage {
}
