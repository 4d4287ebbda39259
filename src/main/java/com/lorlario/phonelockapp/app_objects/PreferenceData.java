package com.lorlario.phonelockapp.app_objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static getters and setters over the default SharedPreferences. A missing key reads as null for
 * a String, false for a boolean and 0 for an int or a long.
 */
public class PreferenceData {

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringPrefs(String key, Context context) {
        return getPrefs(context).getString(key, null);
    }

    /**
     * A null value removes the key, so it reads as null again.
     */
    public static void setStringPrefs(String key, Context context, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPrefs(String key, Context context) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setBooleanPrefs(String key, Context context, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPref(String key, Context context) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void setIntPref(String key, Context context, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongPref(String key, Context context) {
        return getPrefs(context).getLong(key, 0);
    }

    public static void setLongPref(String key, Context context, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }
}
