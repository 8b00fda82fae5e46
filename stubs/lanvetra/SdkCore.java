/*
 * Keeps each request, receipt and error as an Object array in a static map, keyed by a counter
 * that only grows, and the native bridge reads and writes them by handle. execute posts slot 0,
 * the receipt data, to the DIGITALRECEIPTURL preference and stores the returned url as slot 0 of a
 * new receipt handle, which is what getUrl returns. It reports any failure as status 500 through
 * onFailure, including a call made before both initialize and setApiKey.
 */
package lanvetra;

import android.preference.PreferenceManager;

import com.lanvetra.nativeclass.DigitalReceiptManagerNative;
import com.lanvetra.nativeclass.DigitalReceiptNative;
import com.lanvetra.platforms.android.Platform;
import com.lanvetra.receipt.DigitalReceipt;
import com.lanvetra.receipt.DigitalReceiptException;
import com.lanvetra.receipt.DigitalReceiptManager;
import com.lanvetra.receipt.IDRMInitCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the receipt SDK's native core (libcppsdklib; cppsdklib.c beside this file hands
 * each native method over to here) together with the receipt service app it works through. It
 * keeps the manager, the init callbacks (pre-init on initialize, success once the API key is set
 * too), the API key, and each request, receipt and error under a handle. A request executes only
 * after initialize and setApiKey: its receipt data is posted to the receipt service at setting
 * DIGITALRECEIPTURL (stubs/receipt), whose answer gives the receipt's URL.
 */
public final class SdkCore {
    private static final Map<Long, Object[]> handles = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();
    private static final Map<String, IDRMInitCallback> initCallbacks = new ConcurrentHashMap<>();
    private static DigitalReceiptManager manager;
    private static volatile boolean initialized;
    private static volatile String apiKey;

    static void setInstance(DigitalReceiptManager m) {
        manager = m;
    }

    static String registerInitCallback(IDRMInitCallback callback) {
        String id = UUID.randomUUID().toString();
        initCallbacks.put(id, callback);
        return id;
    }

    static void initialize() {
        initialized = true;
        for (IDRMInitCallback c : initCallbacks.values()) c.onDRMPreInit();
        if (apiKey != null) for (IDRMInitCallback c : initCallbacks.values()) c.onDRMInitSuccess();
    }

    static void setApiKey(String key) {
        apiKey = key;
        if (initialized) for (IDRMInitCallback c : initCallbacks.values()) c.onDRMInitSuccess();
    }

    /** A create request: receipt data and the complete flag under a new handle. */
    static DigitalReceiptManager.CreateRequest createRequest() throws ReflectiveOperationException {
        Constructor<DigitalReceiptManager.CreateRequest> c = DigitalReceiptManager.CreateRequest.class.getDeclaredConstructor();
        c.setAccessible(true);
        DigitalReceiptManager.CreateRequest request = c.newInstance();
        set(DigitalReceiptManager.Request.class, request, "requestInstance",
                new DigitalReceiptManagerNative.RequestNative(put(null, Boolean.FALSE)));
        return request;
    }

    static void setReceiptData(long handle, String data) {
        handles.get(handle)[0] = data;
    }

    static void setComplete(long handle, boolean complete) {
        handles.get(handle)[1] = complete;
    }

    static void execute(long handle, DigitalReceiptManager.CreateOrUpdateCallback callback) {
        Object[] request = handles.get(handle);
        HttpURLConnection c = null;
        try {
            if (!initialized || apiKey == null) throw new IOException("SDK not initialized");
            String service = PreferenceManager.getDefaultSharedPreferences(Platform.getContext()).getString("DIGITALRECEIPTURL", "");
            c = (HttpURLConnection) new URL(service + "/receipts?complete=" + request[1]).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("X-Api-Key", apiKey);
            try (OutputStream out = c.getOutputStream()) {
                out.write(String.valueOf(request[0]).getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 201) throw new IOException("receipt service answered " + c.getResponseCode());
            DigitalReceiptNative receipt = new DigitalReceiptNative();
            set(DigitalReceiptNative.class, receipt, "nativeHandle", put(new JSONObject(read(c.getInputStream())).getString("url")));
            DigitalReceipt r = new DigitalReceipt();
            set(DigitalReceipt.class, r, "instance", receipt);
            callback.onSuccess(r);
        } catch (Exception e) {
            callback.onFailure(new DigitalReceiptException(500, e.toString()));
        } finally {
            if (c != null) c.disconnect();
        }
    }

    static String getUrl(long handle) {
        return (String) handles.get(handle)[0];
    }

    static long newError(int statusCode, String message) {
        return put(statusCode, message);
    }

    static void destroy(long handle) {
        handles.remove(handle);
    }

    private static long put(Object... values) {
        long handle = lastHandle.incrementAndGet();
        handles.put(handle, values);
        return handle;
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }
}
