/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): the result of a manual refund. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client.messages;

import com.calvotro.remote.payments.Credit;

public class ManualRefundResponse extends BaseResponse {
    private final Credit credit;

    public ManualRefundResponse(boolean success, String reason, String message, Credit credit) {
        super(success, reason, message);
        this.credit = credit;
    }

    public Credit getCredit() {
        return credit;
    }
}
