package me.torvilix.epos;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowEnvironment;

import com.corundumstudio.socketio.SocketIOServer;

import org.greenrobot.eventbus.EventBus;

import me.torvilix.epos.socketio.WSServer;

/**
 * The app on the Robolectric host (robolectric.properties): external storage is /sdcard, as on
 * the device, for every test, so the folders the app keeps in static fields and in its
 * background jobs (the sales upload) stay the same across tests.
 * A till starts the app once; here it starts once a test in one process, and only the first
 * start's socket server gets port 8888: WSServer keeps that one for its broadcasts, and the
 * later starts' servers, which could not bind, are stopped.
 */
public class TestePOSApplication extends ePOSApplication {
    private static Object socketServer;

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        try {
            mainThreadEventsAgain();
            Field server = WSServer.class.getDeclaredField("server");
            Field thread = WSServer.class.getDeclaredField("serverThread");
            server.setAccessible(true);
            thread.setAccessible(true);
            if (socketServer == null) socketServer = server.get(null);
            super.onCreate();
            if (socketServer != null && IS_SERVER) {
                ((Thread) thread.get(null)).join(10000); // this start's server could not bind
                SocketIOServer unbound = (SocketIOServer) server.get(null);
                if (unbound != socketServer) new Thread(unbound::stop).start(); // its threads and selectors
                server.set(null, socketServer);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * EventBus hands main-thread events over with one looper message at a time; the host drops the
     * main looper's messages after each test, so a test that ended before that message ran left
     * the bus waiting for it: no later test got a main-thread event. Its stale events go too.
     */
    private static void mainThreadEventsAgain() throws ReflectiveOperationException {
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Object handler = poster.get(EventBus.getDefault());
        Field active = handler.getClass().getDeclaredField("handlerActive");
        Field queue = handler.getClass().getDeclaredField("queue");
        active.setAccessible(true);
        queue.setAccessible(true);
        Method poll = queue.getType().getDeclaredMethod("poll");
        poll.setAccessible(true);
        synchronized (handler) {
            while (poll.invoke(queue.get(handler)) != null) ;
            active.setBoolean(handler, false);
        }
    }
}
