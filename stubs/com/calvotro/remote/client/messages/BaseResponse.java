/* Stand-in for the Clover-style remote-pay connector SDK (vendor library renamed com.calvotro, not served by any
   registry): the outcome part of a terminal response. Own code with only the members the app calls; CloverConnector and CloverDevice play the terminal. */
package com.calvotro.remote.client.messages;

public abstract class BaseResponse {
    private final boolean success;
    private final String reason;
    private final String message;

    protected BaseResponse(boolean success, String reason, String message) {
        this.success = success;
        this.reason = reason;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    public String getMessage() {
        return message;
    }
}
