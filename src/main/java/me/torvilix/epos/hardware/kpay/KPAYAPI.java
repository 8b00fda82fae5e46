package me.torvilix.epos.hardware.kpay;

import me.torvilix.epos.hardware.igtpv.TPVRoutes;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The KPay terminal's REST API: signing and sales (signed requests), plus the same transaction,
 * report and printer calls as the TPV terminal (TPVRoutes).
 */
interface KPAYAPI extends TPVRoutes {

    @POST("/v1/pos/sign")
    Call<String> sign(@Header("timestamp") String timeStamp, @Body String body);

    @POST("/v2/pos/sales")
    Call<String> sale(@Header("timestamp") String timeStamp, @Header("appId") String apiKey,
                      @Header("signature") String signature, @Body String body);
}
