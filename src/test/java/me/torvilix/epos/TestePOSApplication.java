package me.torvilix.epos;

import java.nio.file.Paths;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app on the Robolectric host (robolectric.properties): external storage is /sdcard, as on
 * the device, for every test, so the folders the app keeps in static fields and in its
 * background jobs (the sales upload) stay the same across tests.
 */
public class TestePOSApplication extends ePOSApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        super.onCreate();
    }
}
