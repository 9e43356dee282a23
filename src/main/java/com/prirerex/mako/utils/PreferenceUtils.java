/*
 * Static helpers that read and write typed values in the app's default SharedPreferences, one key
 * per call. Writes use apply(), which updates memory at once and saves to disk in the background.
 * Missing keys read as an empty string, false, -1 for int or 0 for long, so a stored -1 or 0 looks
 * the same as an absent key.
 */
package com.prirerex.mako.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {
    /**
     * Private, so the class is used only through its static methods.
     */
    private PreferenceUtils() {

    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPref(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    public static void setStringPref(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static void setIntPref(Context context, String key, int value) {
        // Only the int setter skips a null context; the others pass the context straight to
        // PreferenceManager.
        if (context != null) {
            getSharedPreferences(context).edit().putInt(key, value).apply();
        }
    }

    public static int getIntPref(Context context, String key) {
        return getSharedPreferences(context).getInt(key, -1);
    }
    public static void setLongPref(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static long getLongPref(Context context, String key) {
        return getSharedPreferences(context).getLong(key, 0);
    }

    public static void clearAll(Context context) {
        getSharedPreferences(context).edit().clear().apply();
    }

    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }
}
