/*
 * Defines how callers send requests as broadcasts: three sendTransactionRequest overloads, from
 * the full form with language, preauth code and Amex flag down to event only, plus a batch-upload
 * request that needs only a Context.
 */
package com.brivaro.libpositive.messages;

import android.content.Context;

import com.brivaro.libpositive.events.PositiveTransEvent;

public interface IMessages
{
    public enum ReportType {XReport, ZReport, HistoryReport};

    /**
     * Send transaction request
     */
    void sendTransactionRequest(Context context, PositiveTransEvent transEvent, String language, String lastPreauthCode, boolean isAmex);

    /**
     * Send transaction request
     */
    void sendTransactionRequest(Context context, PositiveTransEvent transEvent, String language, String lastPreauthCode);

    /**
     * Send transaction request
     */
    void sendTransactionRequest(Context context, PositiveTransEvent transEvent);

    /**
     * Send batch upload request
     */
    void sendBatchUploadRequest(Context context);
}
