/*
 * Builds, once per process through getInstance, the HTTP stack for talking to a card terminal. It
 * is an OkHttp client with an API-key header, header logging and event tracing, wrapped in a
 * Retrofit instance whose base address comes from the CREDITCARDIP setting on port 8443. The same
 * constructor prepares the SecurityKey and the two Nexo crypto objects that callers fetch through
 * getKey, getCrypto and getCrypto2. Settings are read only while the instance is built, so they
 * must be in place before the first getInstance call. createService works only if the
 * constructor's try block finished.
 */
package me.torvilix.epos.hardware.adyen;

import android.annotation.SuppressLint;
import android.util.Log;

import com.adyen.model.terminal.security.SecurityKey;
import com.adyen.terminal.security.NexoCrypto;
import com.adyen.terminal.security.NexoCrypto2;
import com.wbo.apk.TrustAllManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import me.torvilix.epos.SettingUtils;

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

import org.apache.xerces.jaxp.datatype.DatatypeFactoryImpl;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AdyenApiHelper {

    private static final String TAG = "ApiHelper";
    /**
     * Set on the first getInstance call and never cleared by this class, so every later caller
     * shares the settings read at that moment.
     */
    private static AdyenApiHelper mInstance;
    /**
     * Public and static; the constructor overwrites it with the terminal address, so the value
     * written here is only seen before the first instance exists.
     */
    public static String BASE_URL = "https://pmsws.eu.guestline.net/";

    /**
     * Read by AddHeaderInterceptor on each request and sent as x-api-key. It is package-private,
     * so code in this package can change it after construction, and later requests pick that up.
     */
    String API_KEY = "";
    /**
     * Copied into key by the constructor; reassigning these fields later does not change key.
     */
    public String KEY_IDENTIFIER = "";
    public String PASS_PHRASE = "";

    /**
     * Both stay null if anything in the constructor's try block throws; createService then fails
     * with a NullPointerException.
     */
    private OkHttpClient mHttpClient;
    private Retrofit mRetrofit;

    /**
     * key is built before the try block, so it is set even when the HTTP client fails, while
     * crypto and crypto2 may still be null.
     */
    SecurityKey key;
    NexoCrypto crypto;
    NexoCrypto2 crypto2;

    public AdyenApiHelper() {

        // Start from the ADYENKEY setting; only the second customer branch below keeps this value.
        API_KEY = SettingUtils.getInstance().getSetting("ADYENKEY");

        // the configured customer selects the terminal key identity
        if(SettingUtils.getInstance().getSetting("ADYENCUSTOMER", "CustomerOne").equalsIgnoreCase("CustomerOne")) {
            // The customer test ignores case and passes CustomerOne as the fallback to getSetting.
            // So this branch runs unless a different customer name is configured, and it replaces
            // the ADYENKEY value with the fixed key.
            API_KEY = "YOUR_ADYEN_API_KEY";
            KEY_IDENTIFIER= "CustomerOne";
            PASS_PHRASE = "YOUR_PASSPHRASE";
        } else {
            KEY_IDENTIFIER = "CustomerTwo";
            PASS_PHRASE = "YOUR_PASSPHRASE";
        }
        // Logs headers only, no bodies; redactHeader hides the x-api-key value in those lines.
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        logger.redactHeader("x-api-key");

        // Crypto version and key version are fixed at 1; only the identifier and passphrase depend
        // on the customer branch above.
        key = new SecurityKey();
        key.setAdyenCryptoVersion(1);
        key.setKeyIdentifier(KEY_IDENTIFIER);
        key.setKeyVersion(1);
        key.setPassphrase(PASS_PHRASE);

        // Any exception from here on is only logged: getInstance still returns the instance, but
        // createService will fail on it.
        try {
            crypto = new NexoCrypto();
            crypto2 = new NexoCrypto2();
            // Connects and reads time out after 120 seconds, writes after 200. Application
            // interceptors run in the order added, so AddHeaderInterceptor puts x-api-key on the
            // request before the header logger prints it redacted. The network interceptor runs
            // later, once per network attempt, including attempts repeated by
            // retryOnConnectionFailure.
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .sslSocketFactory(createSSLSocketFactory(), new TrustAllManager())
                    .hostnameVerifier(new TrustAllHostnameVerifier())
                    .connectionPool(new ConnectionPool())

                    .retryOnConnectionFailure(true)
                    .eventListener(new EventListener() {
                        // Every callback in this listener logs its stage name at error level and
                        // then calls the base method, which does nothing. The listener therefore
                        // only traces a call through DNS, connect, TLS, headers and bodies.
                        @Override
                        public void callEnd(Call call) {
                            Log.e(TAG, "callend");
                            super.callEnd(call);
                        }

                        @Override
                        public void callFailed(Call call, IOException ioe) {
                            Log.e(TAG, "call faileded");
                            super.callFailed(call, ioe);
                        }

                        @Override
                        public void callStart(Call call) {
                            Log.e(TAG, "call start");
                            super.callStart(call);
                        }

                        @Override
                        public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
                            Log.e(TAG, "connect end");
                            super.connectEnd(call, inetSocketAddress, proxy, protocol);
                        }

                        @Override
                        public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
                            Log.e(TAG, "connect failed");
                            super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
                        }

                        @Override
                        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                            Log.e(TAG, "connect start");
                            super.connectStart(call, inetSocketAddress, proxy);
                        }

                        @Override
                        public void connectionAcquired(Call call, Connection connection) {
                            Log.e(TAG, "connect accepted");
                            super.connectionAcquired(call, connection);
                        }

                        @Override
                        public void connectionReleased(Call call, Connection connection) {
                            Log.e(TAG, "connect released");
                            super.connectionReleased(call, connection);
                        }

                        @Override
                        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
                            Log.e(TAG, "dns end");
                            super.dnsEnd(call, domainName, inetAddressList);
                        }

                        @Override
                        public void dnsStart(Call call, String domainName) {
                            Log.e(TAG, "dns start");
                            super.dnsStart(call, domainName);
                        }

                        @Override
                        public void proxySelectEnd(Call call, HttpUrl url, List<Proxy> proxies) {
                            Log.e(TAG, "proxy select end");
                            super.proxySelectEnd(call, url, proxies);
                        }

                        @Override
                        public void proxySelectStart(Call call, HttpUrl url) {
                            Log.e(TAG, "proxy select start");
                            super.proxySelectStart(call, url);
                        }

                        @Override
                        public void requestBodyEnd(Call call, long byteCount) {
                            Log.e(TAG, "request body end");
                            super.requestBodyEnd(call, byteCount);
                        }

                        @Override
                        public void requestBodyStart(Call call) {
                            Log.e(TAG, "request body start");
                            super.requestBodyStart(call);
                        }

                        @Override
                        public void requestFailed(Call call, IOException ioe) {
                            Log.e(TAG, "request failed");
                            super.requestFailed(call, ioe);
                        }

                        @Override
                        public void requestHeadersEnd(Call call, Request request) {
                            Log.e(TAG, "request headers end");
                            super.requestHeadersEnd(call, request);
                        }

                        @Override
                        public void requestHeadersStart(Call call) {
                            Log.e(TAG, "request headers start");
                            super.requestHeadersStart(call);
                        }

                        @Override
                        public void responseBodyEnd(Call call, long byteCount) {
                            Log.e(TAG, "respnnse body end");
                            super.responseBodyEnd(call, byteCount);
                        }

                        @Override
                        public void responseBodyStart(Call call) {
                            Log.e(TAG, "respnnse body start");
                            super.responseBodyStart(call);
                        }

                        @Override
                        public void responseFailed(Call call, IOException ioe) {
                            Log.e(TAG, "respnnse failed");
                            super.responseFailed(call, ioe);
                        }

                        @Override
                        public void responseHeadersEnd(Call call, Response response) {
                            Log.e(TAG, "respnnse headers end");
                            super.responseHeadersEnd(call, response);
                        }

                        @Override
                        public void responseHeadersStart(Call call) {
                            Log.e(TAG, "respnnse header start");
                            super.responseHeadersStart(call);
                        }

                        @Override
                        public void secureConnectEnd(Call call, Handshake handshake) {
                            Log.e(TAG, "secure connect end");
                            super.secureConnectEnd(call, handshake);
                        }

                        @Override
                        public void secureConnectStart(Call call) {
                            Log.e(TAG, "secure connect start");
                            super.secureConnectStart(call);
                        }
                    })
                    .writeTimeout(200, TimeUnit.SECONDS)
                    .addInterceptor(new AddHeaderInterceptor())
                    .addNetworkInterceptor(new Interceptor() {
                        // Logs the request as it goes to the network and the response before any
                        // application interceptor sees it; exceptions from chain.proceed pass
                        // through unchanged.
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request originalRequest = chain.request();
                            Log.e(TAG, "req" + originalRequest.toString());
                            Response response = chain.proceed(originalRequest);
                            Log.e(TAG, "rep" + response.toString());
                            return response;
                        }
                    })
                    .addInterceptor(logger);
            // Rebuilt from CREDITCARDIP each time an instance is constructed: https, the setting's
            // host (or the loopback fallback given to getSetting), port 8443 and an empty path,
            // which Retrofit accepts as a base URL.
            BASE_URL = "https://"+ SettingUtils.getInstance().getSetting("CREDITCARDIP", "127.0.0.1") +":8443";

            mHttpClient = builder.build();

            // Only the scalars converter is registered, so service methods must use String,
            // primitive or boxed primitive bodies and results.
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(mHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
        } catch (Exception e) {
            Log.e(TAG, "failed to create http client", e);
        }
    }


    /**
     * Copies the date into a GregorianCalendar in the default zone and converts it with a directly
     * created Xerces DatatypeFactory. A conversion error is logged and yields null, while a null
     * date throws NullPointerException from setTime before the try.
     */
    public static XMLGregorianCalendar asXMLGregorianCalendar(Date date){
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        try {
            DatatypeFactory dtf = new DatatypeFactoryImpl();
            return dtf.newXMLGregorianCalendar(gc);
        } catch (Exception e) {
            Log.e(TAG,"error "+e.getMessage());
        }
        return null;
    }

    public SecurityKey getKey() {
        return key;
    }

    public NexoCrypto getCrypto() {
        return crypto;
    }

    public NexoCrypto2 getCrypto2() {
        return crypto2;
    }

    /**
     * Builds one instance lazily and returns it from then on, even when its HTTP client failed to
     * build; settings changed afterwards are not reread.
     */
    public static AdyenApiHelper getInstance() {
        if(mInstance == null) {
            mInstance = new AdyenApiHelper();
        }
        return mInstance;
    }

    /**
     * Returns Retrofit's proxy for the interface, bound to the client and base URL fixed at
     * construction.
     */
    public <T> T createService(Class<T> serviceClass) {
        return mRetrofit.create(serviceClass);
    }

    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[]{new TrustAllManager()}, new SecureRandom());

            ssfFactory = ctx.getSocketFactory();
        } catch (Exception ignored) {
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
     * Non-static, so it reads the enclosing instance's API_KEY at request time. addHeader appends,
     * so a request that already carries x-api-key ends up with two values.
     */
    class AddHeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request.Builder builder = chain.request().newBuilder();

            builder.addHeader("x-api-key", API_KEY);

            return chain.proceed(builder.build());
        }
    }
}
