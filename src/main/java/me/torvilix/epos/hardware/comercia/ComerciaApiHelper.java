/*
 * Builds and holds one OkHttp client and Retrofit instance for reaching a payment device over
 * HTTPS, at the address read from the CREDITCARDIP setting. getInstance creates the instance
 * lazily. Its constructor sets timeouts, lifecycle and request logging, a header-adding
 * interceptor and the TLS socket factory, then parses the setting into the shared static IP, port
 * and BASE_URL. createService turns a Retrofit interface such as ComerciaAPI into methods bound to
 * that client. isOnline probes the static IP and port, so it reflects the setting only after an
 * instance has been built.
 */
package me.torvilix.epos.hardware.comercia;

import android.annotation.SuppressLint;
import android.util.Log;

import com.wbo.apk.TrustAllManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import me.torvilix.epos.SettingUtils;
import me.torvilix.epos.utils.NetworkUtils;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ComerciaApiHelper {

    public static String BASE_URL = "";

    private final static String TAG = "ApiHelper";

    private static ComerciaApiHelper mInstance;

    private Retrofit mRetrofit;

    private OkHttpClient mHttpClient;

    /**
     * Address probed by isOnline until the constructor overwrites IP and port from the setting.
     */
    private static String IP = "192.168.3.1";
    private static int port = 3000;

    /**
     * Delegates to NetworkUtils with the current static address, so the result depends on whether
     * an instance has been constructed yet.
     */
    public static boolean isOnline(){
        return NetworkUtils.isOnline(IP , port);
    }

    /**
     * The setting is read only during construction, so a later change to CREDITCARDIP reaches the
     * cached instance only if a new one is constructed.
     */
    public static ComerciaApiHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ComerciaApiHelper();
        }
        return mInstance;
    }

    /**
     * Because the constructor is public, calling it directly re-reads the setting and overwrites
     * the static IP, port and BASE_URL shared with every other instance and with isOnline.
     */
    public ComerciaApiHelper() {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // HEADERS level logs request and response lines with their headers but not the bodies.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Keeps the value of the API key header out of this interceptor's log output.
        loggingInterceptor.redactHeader("x-apikey");
        // retryOnConnectionFailure(false) stops OkHttp from re-sending a request on its own after
        // a connectivity failure, so such failures surface to the caller instead.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(220, TimeUnit.SECONDS)
                .readTimeout(220, TimeUnit.SECONDS)
                .writeTimeout(220, TimeUnit.SECONDS)
                .callTimeout(220, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool())
                .sslSocketFactory(ComerciaApiHelper.createSSLSocketFactory(), new TrustAllManager())
                .hostnameVerifier(new TrustAllHostnameVerifier())
                .retryOnConnectionFailure(false)
                .eventListener(new EventListener(){
                    // Every override below logs a fixed message at error level under TAG and then
                    // calls the base method. The listener therefore only traces the DNS, connect,
                    // TLS, request and response stages without changing how a call behaves.
                    @Override
                    public void callEnd(Call call) {
                        Log.e(TAG,"callend");
                        super.callEnd(call);
                    }

                    @Override
                    public void callFailed(Call call, IOException ioe) {
                        Log.e(TAG,"call faileded");
                        super.callFailed(call, ioe);
                    }

                    @Override
                    public void callStart(Call call) {
                        Log.e(TAG,"call start");
                        super.callStart(call);
                    }

                    @Override
                    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
                        Log.e(TAG,"connect end");
                        super.connectEnd(call, inetSocketAddress, proxy, protocol);
                    }

                    @Override
                    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
                        Log.e(TAG,"connect failed");
                        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
                    }

                    @Override
                    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                        Log.e(TAG,"connect start");
                        super.connectStart(call, inetSocketAddress, proxy);
                    }

                    @Override
                    public void connectionAcquired(Call call, Connection connection) {
                        Log.e(TAG,"connect accepted");
                        super.connectionAcquired(call, connection);
                    }

                    @Override
                    public void connectionReleased(Call call, Connection connection) {
                        Log.e(TAG,"connect released");
                        super.connectionReleased(call, connection);
                    }

                    @Override
                    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
                        Log.e(TAG,"dns end");
                        super.dnsEnd(call, domainName, inetAddressList);
                    }

                    @Override
                    public void dnsStart(Call call, String domainName) {
                        Log.e(TAG,"dns start");
                        super.dnsStart(call, domainName);
                    }

                    @Override
                    public void proxySelectEnd(Call call, HttpUrl url, List<Proxy> proxies) {
                        Log.e(TAG,"proxy select end");
                        super.proxySelectEnd(call, url, proxies);
                    }

                    @Override
                    public void proxySelectStart(Call call, HttpUrl url) {
                        Log.e(TAG,"proxy select start");
                        super.proxySelectStart(call, url);
                    }

                    @Override
                    public void requestBodyEnd(Call call, long byteCount) {
                        Log.e(TAG,"request body end");
                        super.requestBodyEnd(call, byteCount);
                    }

                    @Override
                    public void requestBodyStart(Call call) {
                        Log.e(TAG,"request body start");
                        super.requestBodyStart(call);
                    }

                    @Override
                    public void requestFailed(Call call, IOException ioe) {
                        Log.e(TAG,"request failed");
                        super.requestFailed(call, ioe);
                    }

                    @Override
                    public void requestHeadersEnd(Call call, Request request) {
                        Log.e(TAG,"request headers end");
                        super.requestHeadersEnd(call, request);
                    }

                    @Override
                    public void requestHeadersStart(Call call) {
                        Log.e(TAG,"request headers start");
                        super.requestHeadersStart(call);
                    }

                    @Override
                    public void responseBodyEnd(Call call, long byteCount) {
                        Log.e(TAG,"respnnse body end");
                        super.responseBodyEnd(call, byteCount);
                    }

                    @Override
                    public void responseBodyStart(Call call) {
                        Log.e(TAG,"respnnse body start");
                        super.responseBodyStart(call);
                    }

                    @Override
                    public void responseFailed(Call call, IOException ioe) {
                        Log.e(TAG,"respnnse failed");
                        super.responseFailed(call, ioe);
                    }

                    @Override
                    public void responseHeadersEnd(Call call, Response response) {
                        Log.e(TAG,"respnnse headers end");
                        super.responseHeadersEnd(call, response);
                    }

                    @Override
                    public void responseHeadersStart(Call call) {
                        Log.e(TAG,"respnnse header start");
                        super.responseHeadersStart(call);
                    }

                    @Override
                    public void secureConnectEnd(Call call, Handshake handshake) {
                        Log.e(TAG,"secure connect end");
                        super.secureConnectEnd(call, handshake);
                    }

                    @Override
                    public void secureConnectStart(Call call) {
                        Log.e(TAG,"secure connect start");
                        super.secureConnectStart(call);
                    }
                }).writeTimeout(200, TimeUnit.SECONDS)
                .addInterceptor(new AddHeaderInterceptor())
                .addNetworkInterceptor(new Interceptor() {
                    // As a network interceptor this sees the request as sent on the wire, after
                    // the application interceptors have added their headers. It logs that request
                    // and the response it gets back.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Log.e(TAG, "req" + request.toString());
                        okhttp3.Response response = chain.proceed(request);
                        Log.e(TAG, "rep" + response.toString());
                        return response;
                    }
                })
                .addInterceptor(loggingInterceptor);

        // setting is "host:port"; fall back to the default port when it is missing or invalid
        String str =  SettingUtils.getInstance().getSetting("CREDITCARDIP","127.0.0.1");
        IP = str.split(":")[0];
        try {
            port = Integer.parseInt(str.split(":")[1]);
        }catch (NumberFormatException | ArrayIndexOutOfBoundsException e){
            port = 3000;
        }
        // The URL is built from the raw setting, so it carries whatever port was written there;
        // with no port, as in the default, it names the host alone. Retrofit's baseUrl rejects a
        // string that does not parse as an HTTP URL, which would make this constructor throw.
        BASE_URL = "https://" + str;
        mHttpClient = builder.build();
        // The scalars converter is what lets ComerciaAPI declare String bodies and String
        // responses, passing JSON text through without parsing it.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(mHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();


    }
    /**
     * Retrofit generates an implementation of the given interface, and each of its calls goes
     * through mHttpClient against the BASE_URL set when this instance was built.
     */
    public <T> T createService(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }

    /**
     * Any exception while obtaining or initializing the TLS context is discarded, and the method
     * then returns null instead of a factory.
     */
    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSSLSocketFactory() {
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
     * Application interceptor that adds these headers to every request. The logging interceptor is
     * registered after it, so the logged headers include them, with the x-apikey value redacted.
     */
    class AddHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder mBuilder = chain.request()
                    .newBuilder();
            mBuilder.addHeader("x-apikey", "YOUR_API_KEY");
            mBuilder.addHeader("Content-Type", "application/json");
            return chain.proceed(mBuilder.build());
        }
    }
}
