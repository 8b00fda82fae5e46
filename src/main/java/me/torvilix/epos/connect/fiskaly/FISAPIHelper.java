package me.torvilix.epos.connect.fiskaly;

import java.util.concurrent.TimeUnit;

import me.torvilix.epos.utils.SettingsUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit services for the fiskaly SIGN DE API at the FISKALYURL setting. apiAuthService is for
 * the auth call; apiService sends the cached token (APIBody.auth) as bearer. Replies declared as
 * String come as the plain JSON text, the others through Gson.
 */
public class FISAPIHelper {
    public static final String DEFAULT_URL = "https://kassensichv-middleware.fiskaly.com/";

    public static FiskalyAPI apiAuthService = create(false);
    public static FiskalyAPI apiService = create(true);

    public static FiskalyAPI getApiAuthService() {
        return apiAuthService;
    }

    public static FiskalyAPI getApiService() {
        return apiService;
    }

    private static FiskalyAPI create(final boolean bearer) {
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        if (bearer) {
            b.addInterceptor(chain -> {
                Request.Builder r = chain.request().newBuilder();
                if (APIBody.INSTANCE.getAuth() != null) {
                    r.header("Authorization", "Bearer " + APIBody.INSTANCE.getAuth());
                }
                return chain.proceed(r.build());
            });
        }
        String url = SettingsUtils.getString("FISKALYURL", DEFAULT_URL);
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(b.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FiskalyAPI.class);
    }
}
