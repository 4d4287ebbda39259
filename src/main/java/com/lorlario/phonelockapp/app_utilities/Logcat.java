package com.lorlario.phonelockapp.app_utilities;

import android.util.Log;

/**
 * Log wrapper: writes only while PHONE_GUARD_ALLOW_LOG is on (a deep link's "showLogs" sets it).
 */
public class Logcat {
    public static boolean PHONE_GUARD_ALLOW_LOG = false;

    public static void e(String tag, String msg) {
        if (PHONE_GUARD_ALLOW_LOG) {
            Log.e(tag, "" + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (PHONE_GUARD_ALLOW_LOG) {
            Log.d(tag, "" + msg);
        }
    }
}
