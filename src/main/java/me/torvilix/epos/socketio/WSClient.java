/*
 * Runs a Socket.IO client that connects over websocket to the server host set on the application,
 * and exchanges gzipped JSON with it. connect() runs _connect() on a background thread. _connect()
 * drops any old socket, registers listeners that pass server pushes to the event bus or stock
 * manager, and opens the connection. execClient and execClientList serialize and gzip their input,
 * emit it with an acknowledgement callback, and block the caller up to 20 seconds for the
 * decompressed, parsed reply. Both request methods and the connect listener share one executor,
 * guarded by the instance monitor.
 */
package me.torvilix.epos.socketio;

import android.annotation.SuppressLint;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wbo.apk.TrustAllManager;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import me.torvilix.epos.ePOSApplication;
import me.torvilix.epos.stock.StockManager;
import me.torvilix.epos.ui.event.UpdateTSUI;
import me.torvilix.epos.utils.LogUtils;
import me.torvilix.epos.utils.ZipString;

import org.greenrobot.eventbus.EventBus;

public class WSClient {

    static String TAG = "WSWS";
    /**
     * Replaced on every _connect call. It stays null until the first connect, or if building the
     * socket throws; a request that runs then fails inside its task and gets an empty result.
     */
    private Socket mSocket = null;
    /**
     * Runs request tasks. It is created lazily by whichever request method runs first and is
     * replaced by a fresh pool on each connect event.
     */
    private ExecutorService mExecutorService;
    ObjectPool sPool = new ObjectPool();

    public static WSClient instance;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static WSClient getInstance() {
        if (instance == null)
        {
            instance = new WSClient();
        }
        return instance;
    }


    public boolean isConnected()
    {
        return mSocket!=null&&mSocket.connected();
    }

    public Socket getSocket()
    {
        return mSocket;
    }
    /**
     * Runs _connect on a daemon thread so the caller is not blocked by socket setup. If that
     * thread dies with an uncaught exception, the handler logs it and calls connect again, which
     * starts a new thread.
     */
    public void connect() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                _connect();
            }
        });
        thread.setDaemon(true);
        thread.start();
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread,Throwable ex) {
                Log.e(TAG,"error "+ex.getMessage());
                connect();
            }
        });
    }

    /**
     * Returns a list parsed from the server's reply to event. The executor check and submit happen
     * under the instance lock, so the connect listener cannot swap executors between them. The
     * caller then waits on the future outside the lock.
     */
    public <T> List<T>execClientList(final String event, final Object input, final Class<T> type) {

        Future future;
        synchronized (this) {
        // When no executor exists yet, this path creates a fixed pool of three threads.
        if(mExecutorService==null) {
            mExecutorService = Executors.newFixedThreadPool(3);
        }
        future =  mExecutorService.submit(new Callable() {
            @Override
            public List<T> call() throws Exception {
                try {
                    String json = "";
                    // A non-string object is sent as its fastjson text and a string is sent
                    // unchanged. A null input leaves json empty, and that empty text is still
                    // gzipped and emitted.
                    if (input != null && !(input instanceof String)) {
                        json = JSON.toJSONString(input);

                    } else if (input != null) {
                        json = input.toString();
                    }
                    // Each request gets its own queue, so the acknowledgement reaches only the
                    // task that emitted it.
                    BlockingQueue<String> dataBack = new ArrayBlockingQueue<>(10);
                    final String content = ZipString.gzip(json);
                    mSocket.emit(event, content, new Ack() {
                        @Override
                        public void call(Object... args) {
                            try {
                                // second arg carries the gzipped reply
                                if (args != null && args.length > 1) {
                                    Log.e("HKHK", "expect " + event + " actual " + args[0] + " " + args[1]);
                                    try {
                                        String line = ZipString.ungzip(args[1].toString());

                                        dataBack.put(line);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // If no acknowledgement arrives within 20 seconds, got is null and is passed
                    // to the parser as is.
                    String got = dataBack.poll(20, TimeUnit.SECONDS);
                    Log.e("HKHKHK","data is "+got + " type is "+type);
                    List<T> data = JSON.parseArray(got,type);
                    return data;
                } catch (Exception e)
                {
                    Log.e("HKHK", "client error why1 "+e.getMessage());
                }
                // Any exception while sending, waiting or parsing ends here and yields an empty
                // list instead of an exception.
                return new ArrayList<>();
            }
        });
        }
        List<T> result = null;
        try {
            // A failure of the future itself also gives the caller an empty list.
            result = (List<T>) future.get();
        } catch (Exception e) {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Same request flow as execClientList but for a single object. If no executor exists, it
     * creates a single-thread one, which the connect listener later replaces with a pool of three.
     * The result is null on any failure or timeout.
     */
    public <T> T execClient(final String event, final Object input, final Class<T> type) {

        Future future;
        synchronized (this) {
        if(mExecutorService==null) {
            mExecutorService =  Executors.newSingleThreadExecutor();
        }
        future =  mExecutorService.submit(new Callable() {
            @Override
            public T call() throws Exception {
                try {
                    String json = "";
                    if (input != null && !(input instanceof String)) {
                        json = JSON.toJSONString(input);

                    } else if (input != null) {
                        json = input.toString();
                    }
                    String content = ZipString.gzip(json);
                    BlockingQueue<String> dataBack = new ArrayBlockingQueue<>(10);
                    mSocket.emit(event, content, new Ack() {
                        @Override
                        public void call(Object... args) {
                            try {
                                // second arg carries the gzipped reply
                                if (args != null && args.length > 1) {
                                    try {
                                        String line = ZipString.ungzip(args[1].toString());
                                        dataBack.put(line);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    String data = dataBack.poll(20, TimeUnit.SECONDS);
                    Log.e("HKHK", "to got " + event+" "+data);


                    // Asking for JSONObject parses into an untyped JSON object; any other type is
                    // bound field by field by fastjson.
                    if (type == JSONObject.class) {
                        JSONObject result = JSON.parseObject(data);
                        return (T) result;
                    } else {
                        T result = JSON.parseObject(data, type);
                        return result;
                    }

                } catch (Exception e)
                {
                    Log.e("HKHK", "client error why2 "+e.getMessage());
                }
                return null;
            }
        });
        }
        T result = null;
        try {
            // Exceptions from the future are swallowed, so the caller sees null, as it does for a
            // timeout.
            result =  (T)future.get();
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Disconnects and discards the previous socket first, so repeated calls leave one active
     * socket with one set of listeners. Errors from that disconnect are ignored.
     */
    public void _connect() {

        if(mSocket != null) {
            try {
                Log.e(TAG,"force disconnect");
                mSocket.disconnect();

            } catch (Exception e)
            {

            }
            mSocket = null;
        }
        IO.Options opts = new IO.Options();

        // forceNew gives the socket its own manager. Reconnection is retried up to
        // Integer.MAX_VALUE times, each connect attempt times out after 10000 ms, and only the
        // websocket transport is used.
        opts.forceNew = true;
        opts.reconnection = true;
        opts.port = WSServer.PORT;
        opts.timeout = 10000;
        opts.multiplex = true;
        opts.reconnectionAttempts = Integer.MAX_VALUE;
        opts.transports = new String[] { "websocket" };
        try {
            // The credential is sent as a query parameter named by WS_KEY. The log line below
            // prints the URL without it.
            String url = "http://"+ ePOSApplication.SERVER_IP+":"+ WSServer.PORT+"?"+ WSServer.WS_KEY+"="+ WSServer.WS_PASSWORD;
            Log.e(TAG, "url http://"+ ePOSApplication.SERVER_IP+":"+ WSServer.PORT);
            mSocket = IO.socket(url, opts);

            mSocket.on("connecting", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogUtils.e(TAG, "connecting");
                }
            });

            // On every connect and reconnect, the old executor is shut down and a fresh pool of
            // three takes its place. shutdown() lets already submitted tasks finish. Holding the
            // same monitor as the request methods keeps a submit from landing on the executor
            // being shut down.
            mSocket.on(Socket.EVENT_CONNECT,new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    synchronized (WSClient.this) {
                    if(mExecutorService!=null) {
                        mExecutorService.shutdown();
                    }
                    mExecutorService = Executors.newFixedThreadPool(3);
                    }
                }
            });

            mSocket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // The first argument carries the connect error.
                    LogUtils.e(TAG,"ERROR"+args[0]);
                }
            });
            mSocket.on("connect_timeout", new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    LogUtils.e(TAG,"TIMEOUT");
                }
            });
            mSocket.on("TS_GET", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    LogUtils.e(TAG,"got "+args[0]);
                }
            });
            // TS_PUT ignores its payload and only posts UpdateTSUI on the default EventBus, so
            // subscribers refresh.
            mSocket.on("TS_PUT", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    EventBus.getDefault().post(new UpdateTSUI());
                }
            });

            mSocket.on("MENU_CHECK_NOW", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            });
            // STOCK_PUT_ALL ignores its payload and has StockManager reload stock from the server.
            mSocket.on("STOCK_PUT_ALL", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    StockManager.getInstance().updateStockFromServer();
                }
            });
            Log.e(TAG, "socket client started");
            // Connecting only after every listener is registered means early events are not
            // dropped.
            mSocket.connect();
        } catch(Exception e)
        {
            // If IO.socket throws, mSocket keeps the null set above and requests fail until the
            // next successful _connect.
            Log.e(TAG, e.getMessage());
        }
    }

    private static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            return true;
        }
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
            Log.e(TAG,"error "+e.getMessage());
        }

        return ssfFactory;
    }

}
