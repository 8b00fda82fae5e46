// Stand-in for com.litesuits.common.utils.VibrateUtil (litesuits android-common, not served by
// Maven Central). The project calls the one-argument form, so the context is the running
// application's, taken from the framework's ActivityThread.
package com.litesuits.common.utils;

import android.content.Context;
import android.os.Vibrator;

public final class VibrateUtil {

    private VibrateUtil() {
    }

    /** Vibrates for the given milliseconds; does nothing when there is no application or vibrator. */
    public static void vibrate(long milliseconds) {
        Context context = application();
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
