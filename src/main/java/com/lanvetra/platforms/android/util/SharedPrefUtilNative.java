/*
 * Declares the native calls SharedPrefUtil uses to create the encrypted preferences store and to
 * clear it before retrying.
 */
package com.lanvetra.platforms.android.util;

import android.content.Context;

import androidx.security.crypto.EncryptedSharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SharedPrefUtilNative {
    static native void clearSharedPreferences(Context context);

    static native EncryptedSharedPreferences createEncryptedSharedPreference(Context context) throws GeneralSecurityException, IOException;
}
