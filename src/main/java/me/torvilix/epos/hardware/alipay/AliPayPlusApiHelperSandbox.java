/*
 * Builds, once, a Retrofit client pointed at the fixed BASE_URL3P host, with the same static
 * merchant values and date formats as AliPayPlusApiHelper. Every request gets a Client-Id and a
 * JSON Content-Type header, and the logger prints full bodies. TLS uses a context set up with the
 * platform's default trust and key sources, and host names go through the platform verifier. A
 * failure while building is rethrown as IllegalStateException, so getInstance throws instead of
 * caching an unusable instance.
 */
package me.torvilix.epos.hardware.alipay;

import android.annotation.SuppressLint;

import com.wbo.apk.TrustAllManager;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class AliPayPlusApiHelperSandbox {

    private static final String TAG = "ALIPAYPLUS";
    private static AliPayPlusApiHelperSandbox mInstance;
    public static String BASE_URL = "https://open-sea-global.alipayplus.com";
    public static String BASE_URL3P = "https://mapi-sandbox.dl.alipaydev.com";
    public static final DateFormat NEWDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public final DateFormat DF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public final DateFormat AF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'");
    public static String PID="YOUR_PARTNER_ID";
    public static String CURRENCY="EUR";
    public static String MD5_KEY="YOUR_MD5_KEY";

    private OkHttpClient mHttpClient;
    private Retrofit mRetrofit;


    public AliPayPlusApiHelperSandbox() {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        // BODY level logs headers and full bodies of every request and response, including the
        // added Client-Id.
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);
        try {
            // All timeouts are 200 seconds, and callTimeout covers the whole call, retries
            // included.
            mHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(200, TimeUnit.SECONDS)
                    .readTimeout(200, TimeUnit.SECONDS)
                    .writeTimeout(200, TimeUnit.SECONDS)
                    .callTimeout(200, TimeUnit.SECONDS)
                    .sslSocketFactory(createSSLSocketFactory())
                    .hostnameVerifier(new DefaultHostnameVerifier())
                    .connectionPool(new ConnectionPool())
                    .retryOnConnectionFailure(true)
                    .writeTimeout(200, TimeUnit.SECONDS)
                    .addInterceptor(new AddHeaderInterceptor())
                    .addInterceptor(logger)
                    .build();

            // BASE_URL3P here is a bare host, whose empty path already meets Retrofit's
            // trailing-slash rule. Scalars handles String types and SimpleXml the rest.
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL3P)
                    .client(mHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                    .build();
        } catch (Exception e) {
            // Because of the rethrow, the constructor never finishes with a null client, so
            // createService on a returned instance always has a Retrofit to use.
            throw new IllegalStateException("Failed to build HTTP client", e);
        }
    }

    /**
     * Caches only a fully built instance: a throwing constructor leaves mInstance null, and the
     * next call tries again.
     */
    public static AliPayPlusApiHelperSandbox getInstance() {
        if(mInstance == null) {
            mInstance = new AliPayPlusApiHelperSandbox();
        }
        return mInstance;
    }

    public <T> T createService(Class<T> serviceClass) {
        return mRetrofit.create(serviceClass);
    }

    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key and trust manager arrays make SSLContext use the default implementations of
            // the highest-priority installed providers.
            ctx.init(null, null, new SecureRandom());

            ssfFactory = ctx.getSocketFactory();
        } catch (Exception ignored) {
        }

        return ssfFactory;
    }

    /**
     * Delegates each check to the platform's default hostname verifier.
     */
    private static class DefaultHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Adds Client-Id and a JSON Content-Type header to each request. addHeader appends, so any
     * existing headers of those names are kept alongside.
     */
    class AddHeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request.Builder builder = chain.request().newBuilder();

            builder.addHeader("Client-Id", "YOUR_CLIENT_ID");
            builder.addHeader("Content-Type", "application/json; charset=UTF-8");
            return chain.proceed(builder.build());
        }
    }
}
