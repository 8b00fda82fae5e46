package me.torvilix.epos.connect.fortress;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Fortress EPOS vendor endpoints; bodies and replies are JSON strings.
 */
public interface FTAPI {

    @POST("TransactC1")
    Call<String> transactC1(@HeaderMap Map<String, String> headers, @Body String body);

    @POST("RegisterUpdateTillC1")
    Call<String> registerUpdateTillC1(@HeaderMap Map<String, String> headers, @Body String body);
}
