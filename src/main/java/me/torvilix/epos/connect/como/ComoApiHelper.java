/*
 * Builds and shares one OkHttp client and Retrofit instance for the remote service, and turns
 * interfaces such as ComoAPI into callable services. The constructor sets up TLS with the
 * platform's default trust store, 60-second timeouts, a header interceptor and a header-only
 * logger; if any step throws, the error is logged and mRetrofit stays null. getInstance replaces
 * an instance whose build failed, so the base URL only takes effect on the first successful build.
 * Each outgoing request passes through AddHeaderInterceptor, which picks the API key and branch
 * from the site name.
 */
package me.torvilix.epos.connect.como;

import android.annotation.SuppressLint;
import android.util.Log;

import com.wbo.apk.TrustAllManager;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import me.torvilix.epos.ePOSApplication;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ComoApiHelper {

    private static final String TAG = "ApiHelper";

    private OkHttpClient mHttpClient;
    private Retrofit mRetrofit;
    private static ComoApiHelper mInstance;




    /**
     * Throws NullPointerException if the build failed and mRetrofit is null; getInstance avoids
     * this by rebuilding first.
     */
    public <T> T createService(Class<T> aclass) {
        return mRetrofit.create(aclass);
    }

    /**
     * baseUrl is used until a client has been built; later calls return the existing instance
     * whatever URL is passed.
     */
    public static ComoApiHelper getInstance(String baseUrl) {

        // Checking mRetrofit as well as mInstance means a failed build is retried on the next
        // call, using that call's URL.
        if (mInstance == null || mInstance.mRetrofit == null) {
            mInstance = new ComoApiHelper(baseUrl);
        }
        return mInstance;
    }

    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[] { new TrustAllManager() },
                    new SecureRandom());

            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }

    private static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    /**
     * Runs once per request, before the logger, and adds the fixed source headers plus credentials
     * for the site.
     */
    class AddHeaderInterceptor implements Interceptor {

        @Override public Response intercept(Chain chain) throws IOException {

            Request.Builder builder = chain.request().newBuilder();


            builder.addHeader("content-type","application/json");
            builder.addHeader("X-Pos-Id","2");
            builder.addHeader("X-Source-Type","1");
            builder.addHeader("X-Source-Name","ExamplePOS");
            builder.addHeader("X-Source-Version","1.2.3");

            // API key and branch are chosen by the site name prefix
            if(ePOSApplication.WBO_SITE_NAME.toLowerCase().startsWith("globaltest")) {
                // The checks run in order after lowercasing, and the first matching prefix wins,
                // so "GlobalTest1" lands here.
                builder.addHeader("X-Api-Key","YOUR_API_KEY_1");
                builder.addHeader("X-Branch-Id","8235");
            }else if(ePOSApplication.WBO_SITE_NAME.toLowerCase().startsWith("tge25")) {
                builder.addHeader("X-Api-Key","YOUR_API_KEY_2");
                builder.addHeader("X-Branch-Id","TGE25");
            }else if(ePOSApplication.WBO_SITE_NAME.toLowerCase().startsWith("lndev")) {
                builder.addHeader("X-Api-Key","YOUR_API_KEY_3");
                builder.addHeader("X-Branch-Id","8275");
            }else if(ePOSApplication.WBO_SITE_NAME.toLowerCase().startsWith("lntest25")) {
                builder.addHeader("X-Api-Key","YOUR_API_KEY_4");
                builder.addHeader("X-Branch-Id","8513");
            }

            // A site name that matches no prefix reaches this point without X-Api-Key or
            // X-Branch-Id.
            return chain.proceed(builder.build());


        }
    }

    public ComoApiHelper(String baseurl) {
        try {

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // HEADERS logs request and response lines and headers, no bodies; X-Api-Key is redacted.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            loggingInterceptor.redactHeader("X-Api-Key");

            TrustManagerFactory trustManagerFactory = null;
            // init with a null KeyStore loads the platform's default trusted certificates.
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp needs the X509TrustManager itself alongside the socket factory, so anything
            // other than exactly one such manager ends the build through the catch below.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            // Interceptors run in the order they are added, so the logger sees each request after
            // the headers have been added.
            mHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .sslSocketFactory(sslSocketFactory, trustManager)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new AddHeaderInterceptor())
                    .addInterceptor(loggingInterceptor)
                    .build();


            Log.e("COMO", "base url is "+baseurl);

            // Endpoint paths in ComoAPI start with "/", so they resolve against the host root and
            // drop any path part of baseurl; an invalid baseurl throws into the catch below.
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(baseurl)
                    .client(mHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        }catch (Exception e) {
            // Fields set before the failure keep their values, but mRetrofit stays null, which
            // makes getInstance rebuild.
            Log.e("COMO", "error create mRetorfit"+e.getMessage());
        }
    }


}
