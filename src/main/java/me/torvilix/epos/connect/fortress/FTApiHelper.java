/*
 * Builds one Retrofit client for the Fortress endpoints, with timeouts of 60 seconds and
 * header-level logging. getInstance builds it on the first call, and createService turns an
 * interface such as FTAPI into a service on it.
 */
package me.torvilix.epos.connect.fortress;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the single Retrofit client for the Fortress endpoints; user and password go as HTTP Basic
 * authorisation on every request.
 */
public class FTApiHelper {

    private Retrofit mRetrofit;
    private static FTApiHelper mInstance;

    public <T> T createService(Class<T> aclass) {
        return mRetrofit.create(aclass);
    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance.
     */
    public static FTApiHelper getInstance(String baseUrl, String user, String password) {
        if (mInstance == null) {
            mInstance = new FTApiHelper(baseUrl, user, password);
        }
        return mInstance;
    }

    /**
     * The constructor is public, so calling new directly makes a separate client that sits outside
     * the shared instance.
     */
    public FTApiHelper(String baseurl, final String user, final String password) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Only request and response headers are logged, and the value of the Authorization header
        // is masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("Authorization");

        // Credentials.basic Base64-encodes "user:password" behind the "Basic " prefix.
        final String auth = Credentials.basic(user, password);
        // The auth interceptor is added before the logger, so the logger sees the Authorization
        // header, still masked.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", auth).build()))
                .addInterceptor(loggingInterceptor)
                .build();

        Log.e("FTFT", "base url is " + baseurl);
        // baseurl must end with "/", or Retrofit.Builder.baseUrl throws.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseurl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }
}
