/*
 * Groups integer status codes in one namespace: zero for success, standard HTTP status values, and
 * hex families whose leading digit marks a group (A for key and receipt data, B for URL broadcast,
 * C for class, method, operation and parameter errors, D for workflow actions and triggers).
 */
package com.lanvetra.receipt;

public class DigitalReceiptStatusCode {
    //region status code
    public static final int SUCCESS = 0;

    public static final int REQUEST_HTTP_OK = 200;
    public static final int REQUEST_HTTP_BAD_REQUEST = 400;
    public static final int REQUEST_HTTP_UNAUTHORIZED = 401;
    public static final int REQUEST_HTTP_FORBIDDEN = 403;
    public static final int REQUEST_HTTP_NOT_FOUND = 404;
    public static final int REQUEST_HTTP_SERVER_ERROR = 500;

    /**
     * Hex values keep these families clear of the HTTP range: 0xA01 is 2561, well above 500.
     */
    public static final int INVALID_API_KEY = 0xA01;
    public static final int INVALID_RECEIPT_DATA = 0xA02;
    public static final int RECEIPT_NOT_FOUND = 0xA03;

    public static final int URL_BROADCAST_TIMEOUT = 0xB01;
    public static final int URL_BROADCAST_ERROR = 0xB02;
    public static final int URL_BROADCAST_BUSY = 0xB03;
    public static final int URL_BROADCAST_NOT_SUPPORTED = 0xB04;
    public static final int URL_BROADCAST_EMPTY = 0xB05;

    public static final int ERROR_CLASS_NOT_FOUND = 0xC01;
    public static final int ERROR_METHOD_NOT_FOUND = 0xC02;
    public static final int ERROR_OPERATION_FAILED = 0xC03;
    public static final int ERROR_INVALID_PARAM = 0xC04;

    public static final int WORKFLOW_ACTION_NOT_FOUND = 0xD01;
    public static final int WORKFLOW_ACTION_FAILED = 0xD02;
    public static final int WORKFLOW_ACTION_TIMEOUT = 0xD03;

    /**
     * Trigger codes continue the D numbering after the workflow codes, so 0xD04 and 0xD05 are
     * already taken in that family.
     */
    public static final int TRIGGER_TIMEOUT = 0xD04;

    public static final int TRIGGER_HOST_NOT_FOUND = 0xD05;

    //endregion

    DigitalReceiptStatusCode() {}
}
