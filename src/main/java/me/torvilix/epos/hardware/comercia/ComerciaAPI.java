/*
 * Retrofit interface for a payment device's HTTP endpoints under /v1. Each method returns an
 * unexecuted Call whose optional body is a JSON string sent as-is and whose response arrives as a
 * raw String. This relies on the scalars converter and base URL set up by ComerciaApiHelper.
 */
package me.torvilix.epos.hardware.comercia;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface ComerciaAPI {

    /**
     * Only createTransaction takes no body; every other call sends the caller's JSON text
     * unchanged.
     */
    @GET("/v1/createTransaction")
    Call<String> createTransaction();
    @POST("/v1/cancelTransaction")
    @Headers("Content-Type: application/json")
    Call<String> cancelTransaction(@Body String body);

    @POST("/v1/payment")
    @Headers("Content-Type: application/json")
    Call<String> payment(@Body String body);

    @POST("/v1/refund")
    @Headers("Content-Type: application/json")
    Call<String> refund(@Body String body);

    @POST("/v1/endofDay")
    @Headers("Content-Type: application/json")
    Call<String> eod(@Body String body);

    // GET request that still carries a JSON body
    @HTTP(method = "GET",path = "/v1/getTransaction", hasBody = true)
    @Headers("Content-Type: application/json")
    Call<String> getTransaction(@Body String body);

}
