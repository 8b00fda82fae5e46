/*
 * Retrofit interface for a payment terminal's HTTP service covering transactions, reporting and
 * the device printer, with request bodies and replies passed as raw strings.
 */
package me.torvilix.epos.hardware.igtpv;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Package-private, so only classes in this package call it.
 */
interface TPVAPI {

    @POST("/v1/transactions/init")
    Call<String> init(@Body String body);

    @POST("/v1/transactions/refund")
    Call<String> refund(@Body String body);

    @POST("/v1/transactions/payment")
    Call<String> payment(@Body String body);

    /**
     * Cancel sends no request body.
     */
    @POST("/v1/transactions/cancel")
    Call<String> cancel();

    @GET("/v1/transactions/last")
    Call<String> last();

    @GET("/v1/transactions/last/print")
    Call<String> lastPrint();

    @GET("/v1/reporting/details")
    Call<String> details();

    @GET("/v1/reporting/totals")
    Call<String> totals();

    @GET("/v1/reporting/closure")
    Call<String> closure();

    /**
     * Takes the JSON print job built by OrderPrinter.
     */
    @POST("/v1/device/printer")
    Call<String> print(@Body String body);
}
