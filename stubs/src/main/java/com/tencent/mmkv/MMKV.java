/*
 * Replacement for MMKV (served only with Android native libraries that cannot load here): a
 * key-value store per id, backed by SharedPreferences, with the members the plug-in calls.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each id opens a private SharedPreferences file written with commit, unlike MMKV's memory-mapped
 * files; initialize returns the files directory, not MMKV's mmkv subfolder.
 */
public class MMKV {

    private static final String DEFAULT_ID = "mmkv.default";

    private static Context appContext;

    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getFilesDir().getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return new MMKV(appContext.getSharedPreferences(mmapID, Context.MODE_PRIVATE));
    }

    public MMKV putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
        return this;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
