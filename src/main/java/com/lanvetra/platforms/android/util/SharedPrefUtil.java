/*
 * Wraps an encrypted SharedPreferences store, obtained through native calls, behind typed getters
 * and setters. The constructor builds the store and one editor; every put, remove and clear goes
 * through that editor and applies asynchronously. Byte arrays are stored as Base64 strings through
 * putString and decoded in getByteArr. The boolean, float, int, long and byte array getters drop a
 * key whose value cannot be read and return the caller's default, while getString only logs.
 */
package com.lanvetra.platforms.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;

@SuppressWarnings({"UnusedDeclaration", "unused", "SameParameterValue"})
public class SharedPrefUtil
{
    private static final String TAG = "SharedPrefUtil";

    // Created together with sp and shared by all writes, so each put or remove commits on its own
    // through apply().
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;


    public SharedPrefUtil(Context context)
    {
        setSp(context, false);
    }

    // The retry flag allows one recovery: on the first failure the stored preferences are cleared
    // and creation runs again with retry true; a second failure becomes a RuntimeException.
    private void setSp(Context context, boolean retry) {
        try
        {
            this.sp = SharedPrefUtilNative.createEncryptedSharedPreference(context);

            this.editor = this.sp.edit();
        }
        catch (GeneralSecurityException | IOException e)
        {
            Log.e(TAG, "Unable to init shared preferences", e);
            if (retry)
            {
                Log.e(TAG, "Deleting the file did not work; fatal error");
                throw new RuntimeException(e);
            }

            // Clear the stored preferences and try once more.
            SharedPrefUtilNative.clearSharedPreferences(context);

            setSp(context, true);
        }
    }

    public void clear()
    {
        try
        {
            // Clearing through the shared editor wipes every key; any exception is swallowed.
            this.editor.clear().apply();
        } catch (Exception e)
        {
        }
    }

    public boolean contains(String key)
    {
        try
        {
            return sp.contains(key);
        } catch (Exception e)
        {
        }

        // Reached only when sp.contains threw; the key is reported as absent.
        return false;
    }

    public Map getAll()
    {
        try
        {
            return sp.getAll();
        } catch (Exception e)
        {
        }

        // Null means the read threw, as opposed to an empty map for a store with no entries.
        return null;
    }

    public boolean getBoolean(String key)
    {
        return getBoolean(key, false);
    }

    public byte[] getByteArr(String key)
    {
        // A missing or undecodable value yields a new empty array.
        return getByteArr(key, new byte[0]);
    }

    public byte[] getByteArr(String key, byte[] defaultValue)
    {
        String encodedStr = getString(key);

        // A missing key comes back as the getString default, and TextUtils.isEmpty treats that or
        // null as no stored value.
        if (TextUtils.isEmpty(encodedStr))
        {
            return defaultValue;
        }

        try
        {
            return Base64.decode(encodedStr, Base64.DEFAULT);
        } catch (IllegalArgumentException e)
        {
            // Invalid Base64 is removed so later reads return the default straight away.
            remove(key);
            return defaultValue;
        }
    }

    public float getFloat(String key)
    {
        // A missing key returns -1 here, as in getInt and getLong; contains tells whether a value
        // is really stored.
        return getFloat(key, -1);
    }

    public int getInt(String key)
    {
        return getInt(key, -1);
    }

    public long getLong(String key)
    {
        return getLong(key, -1L);
    }

    public String getString(String key)
    {
        return getString(key, "");
    }

    public void putBoolean(String key, boolean value)
    {
        editor.putBoolean(key, value).apply();
    }

    public void putByteArr(String key, byte[] value)
    {
        // Encoded with Base64.DEFAULT, the same flag getByteArr decodes with, so the bytes
        // round-trip.
        putString(key, Base64.encodeToString(value, Base64.DEFAULT));
    }

    public void putFloat(String key, float value)
    {
        editor.putFloat(key, value).apply();
    }

    public void putInt(String key, int value)
    {
        editor.putInt(key, value).apply();
    }

    public void putLong(String key, long value)
    {
        editor.putLong(key, value).apply();
    }

    public void putString(String key, String value)
    {
        editor.putString(key, value).apply();
    }

    public void remove(String key)
    {
        try
        {
            editor.remove(key).apply();
        } catch (Exception e)
        {
        }
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        try
        {
            // A value stored under this key with another type makes the platform getter throw
            // ClassCastException; the key is then removed and the default returned.
            return sp.getBoolean(key, defaultValue);
        } catch (Exception e)
        {
            remove(key);
            return defaultValue;
        }
    }

    public float getFloat(String key, float defaultValue)
    {
        try
        {
            return sp.getFloat(key, defaultValue);
        } catch (Exception e)
        {
            remove(key);
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue)
    {
        try
        {
            return sp.getInt(key, defaultValue);
        } catch (Exception e)
        {
            remove(key);
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue)
    {
        try
        {
            return sp.getLong(key, defaultValue);
        } catch (Exception e)
        {
            remove(key);
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue)
    {
        try
        {
            return sp.getString(key, defaultValue);
        } catch (Exception e)
        {
            // Unlike the other typed getters, a failed string read logs and keeps the key.
            Log.e(TAG, "Unexpected error getting string for key: " + key, e);
            return defaultValue;
        }
    }
}
