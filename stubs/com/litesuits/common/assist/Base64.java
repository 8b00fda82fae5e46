// Stand-in for com.litesuits.common.assist.Base64 (litesuits android-common, not served by Maven
// Central): the same flags and encoding as android.util.Base64, which it hands the work to.
package com.litesuits.common.assist;

public final class Base64 {

    public static final int NO_WRAP = android.util.Base64.NO_WRAP;

    private Base64() {
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
