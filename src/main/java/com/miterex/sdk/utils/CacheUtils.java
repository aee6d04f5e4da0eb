/*
 * Reads and writes strings and booleans in one private shared-preference file, which is looked up
 * again on every call.
 */
package com.miterex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, kept in one shared-preference file.
 */
public class CacheUtils {
    private static final String PREFERENCE_NAME = "miterex_sdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getSharedPreferenceString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setSharedPreferenceString(Context context, String key, String value) {
        // apply() changes the in-memory values at once and writes the file in the background, so a
        // read right afterwards already sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getSharedPreferenceBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
