package me.torvilix.epos;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowEnvironment;

import com.corundumstudio.socketio.SocketIOServer;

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
}
