package me.torvilix.epos.hardware.kpay;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The KPay terminal's REST API: signing and sales (signed requests), plus the same transaction,
 * report and printer calls as the TPV terminal.
 */
interface KPAYAPI {

    @POST("/v1/pos/sign")
    Call<String> sign(@Header("timestamp") String timeStamp, @Body String body);

    @POST("/v2/pos/sales")
    Call<String> sale(@Header("timestamp") String timeStamp, @Header("appId") String apiKey,
                      @Header("signature") String signature, @Body String body);

    @POST("/v1/transactions/init")
    Call<String> init(@Body String body);

    @POST("/v1/transactions/cancel")
    Call<String> cancel();

    @GET("/v1/transactions/last")
    Call<String> last();

    @GET("/v1/transactions/last/print")
    Call<String> lastPrint();

    @GET("/v1/reporting/details")
    Call<String> details();

    @GET("/v1/reporting/closure")
    Call<String> closure();

    @POST("/v1/device/printer")
    Call<String> print(@Body String body);
}
