/*
 * Builds one Retrofit client for the fiskaltrust service, with an OkHttp interceptor that stamps
 * the cashbox id, access token and JSON content type onto each outgoing request. Callers get the
 * one instance from getInstance and turn an interface such as FiskalTrustAPI into a working
 * service with createService.
 */
package me.torvilix.epos.connect.fiskaltrust;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit for the fiskaltrust service at FiskalTrustManager.FT_END_POINTS; every request carries
 * the cashbox id and access token as headers. Bodies and replies are plain JSON strings.
 */
public class FiskalTrustApiHelper {

    private static FiskalTrustApiHelper mInstance;

    private final Retrofit mRetrofit;

    public static FiskalTrustApiHelper getInstance() {
        if (mInstance == null) {
            mInstance = new FiskalTrustApiHelper();
        }
        return mInstance;
    }

    private FiskalTrustApiHelper() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // header() replaces any header of the same name the call already set, so a
                    // service method cannot send a different cashbox id or token.
                    Request r = chain.request().newBuilder()
                            .header("cashboxid", FiskalTrustManager.FT_CASHBOX_ID)
                            .header("accesstoken", FiskalTrustManager.FT_ACCESS_TOKEN)
                            .header("Content-Type", "application/json")
                            .build();
                    return chain.proceed(r);
                })
                .build();
        // Retrofit rejects a base URL that does not end in "/"; for example ".../api" becomes
        // ".../api/", so "json/v1/Sign" resolves to ".../api/json/v1/Sign" instead of replacing
        // the last segment.
        String base = FiskalTrustManager.FT_END_POINTS;
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        // The scalars converter sends String bodies as plain text and hands replies back as
        // String, so callers build and parse the JSON themselves.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    public <T> T createService(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }
}
