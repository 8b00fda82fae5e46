/*
 * Declares the remote service's v4 endpoints as a Retrofit interface for
 * ComoApiHelper.createService. Each call takes its request body as a ready-made JSON string and
 * returns the raw response text as a Call<String>, which works because the helper's Retrofit uses
 * the scalars converter.
 */
package me.torvilix.epos.connect.como;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

interface ComoAPI {
    /**
     * The only GET, and it sends no body.
     */
    @GET("/api/v4/apiKey")
    public Call<String> apiKey();

    /**
     * Query parameters are fixed in the path: active assets only, expanded with their redeemable
     * details.
     */
    @POST("/api/v4/getMemberDetails?returnAssets=active&expand=assets.redeemable")
    @Headers("Content-Type: application/json")
    public Call<String> checkMember(@Body String json);

    @POST("/api/v4/getBenefits?expand=discountByDiscount")
    @Headers("Content-Type: application/json")
    public Call<String> getAssets(@Body String json);

    @POST("/api/v4/submitPurchase?status=final")
    @Headers("Content-Type: application/json")
    public Call<String> submitPurchase(@Body String json);

    @POST("/api/v4/payment?mode=pay")
    @Headers("Content-Type: application/json")
    public Call<String> payment(@Body String json);

    @POST("/api/v4/voidPurchase")
    @Headers("Content-Type: application/json")
    public Call<String> voidPurchase(@Body String json);

    @POST("/api/v4/cancelPayment")
    @Headers("Content-Type: application/json")
    public Call<String> cancelPayment(@Body String json);

    @POST("/api/v4/cancelPurchase")
    @Headers("Content-Type: application/json")
    public Call<String> cancelPurchase(@Body String json);
}
