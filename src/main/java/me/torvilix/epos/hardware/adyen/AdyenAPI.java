package me.torvilix.epos.hardware.adyen;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Terminal API on the terminal itself (local integration): the nexo JSON message is posted to
 * /nexo on port 8443, and the reply is the terminal's JSON as text.
 */
interface AdyenAPI {

    @POST("/nexo")
    @Headers("Content-Type: application/json")
    Call<String> pay(@Body String body);
}
