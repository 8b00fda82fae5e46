/*
 * Builds one Retrofit per instance and hands out API interfaces made on it through createService.
 * The host is read once, in the constructor, so the existing instance keeps its base URL after
 * CREDITCARDIP changes.
 */
package me.torvilix.epos.hardware.igtpv;

import java.util.concurrent.TimeUnit;

import me.torvilix.epos.SettingUtils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit for the TPV terminal's REST API at the CREDITCARDIP setting ("host:port"). Bodies and
 * replies are plain JSON strings.
 */
public class TPVApiHelper {

    private static TPVApiHelper mInstance;

    private final Retrofit mRetrofit;

    public static TPVApiHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TPVApiHelper();
        }
        return mInstance;
    }

    private TPVApiHelper() {
        // Timeouts are a long 220 seconds, and retry on connection failure is off, so OkHttp never
        // resends a request on its own.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(220, TimeUnit.SECONDS)
                .readTimeout(220, TimeUnit.SECONDS)
                .writeTimeout(220, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();
        String host = SettingUtils.getInstance().getSetting("CREDITCARDIP", "127.0.0.1");
        mRetrofit = new Retrofit.Builder()
                .baseUrl("http://" + host)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    public <T> T createService(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }
}
