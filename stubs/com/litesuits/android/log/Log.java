// Stand-in for com.litesuits.android.log.Log (litesuits android-common, not served by Maven
// Central): writes to android.util.Log.
package com.litesuits.android.log;

public final class Log {

    private Log() {
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, String.valueOf(msg));
    }
}
