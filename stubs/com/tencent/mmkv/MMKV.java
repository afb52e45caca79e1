/*
 * Stand-in for Tencent MMKV (native key-value storage, Android ABIs only): the members the app calls,
 * kept in SharedPreferences, one file per id.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static final Map<String, MMKV> instances = new HashMap<>();
    private static Context appContext;

    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        synchronized (instances) {
            instances.clear();
        }
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    public static MMKV mmkvWithID(String id) {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        synchronized (instances) {
            MMKV mmkv = instances.get(id);
            if (mmkv == null) {
                mmkv = new MMKV(appContext.getSharedPreferences(id, Context.MODE_PRIVATE));
                instances.put(id, mmkv);
            }
            return mmkv;
        }
    }

    /**
     * Always returns true, because apply() reports no failure, whereas MMKV returns whether the
     * write succeeded.
     */
    public boolean encode(String key, java.util.Set<String> value) {
        preferences.edit().putStringSet(key, value).apply();
        return true;
    }

    public java.util.Set<String> getStringSet(String key, java.util.Set<String> defaultValue) {
        java.util.Set<String> value = preferences.getStringSet(key, defaultValue);
        return value == null ? null : new java.util.HashSet<>(value);
    }

    public String[] allKeys() {
        java.util.Set<String> keys = preferences.getAll().keySet();
        return keys.isEmpty() ? null : keys.toArray(new String[0]);
    }

    public boolean encode(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return preferences.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    /**
     * Here, as in every decode method, a key stored with another type makes SharedPreferences
     * throw ClassCastException. MMKV stores untyped bytes and does not throw.
     */
    public int decodeInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    public long decodeLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean containsKey(String key) {
        return preferences.contains(key);
    }

    public Object getValue(String key) {
        return preferences.getAll().get(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }
}
