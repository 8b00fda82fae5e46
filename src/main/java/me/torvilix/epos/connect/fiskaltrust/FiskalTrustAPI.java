package me.torvilix.epos.connect.fiskaltrust;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The fiskaltrust signing service (REST, JSON text in and out). The cashbox id and access token
 * go in headers added by FiskalTrustApiHelper.
 */
public interface FiskalTrustAPI {
    @POST("json/v1/Sign")
    Call<String> sign(@Body String json);
}
