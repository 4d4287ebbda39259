/*
 * Stand-in for the pattern-lock library's AlpSettings, which no registry here serves:
 * keeps the auto-save flag and the saved pattern in SharedPreferences of its own name.
 */
package haibison.android.lockpattern.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AlpSettings {

    public static class Security {
        private static final String KEY_AUTO_SAVE = "autoSavePattern", KEY_PATTERN = "pattern";

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(AlpSettings.class.getName(), Context.MODE_PRIVATE);
        }

        public static void setAutoSavePattern(Context context, boolean autoSave) {
            prefs(context).edit().putBoolean(KEY_AUTO_SAVE, autoSave).apply();
        }

        public static boolean isAutoSavePattern(Context context) {
            return prefs(context).getBoolean(KEY_AUTO_SAVE, false);
        }

        /** The kept pattern, or null when none was saved. */
        public static char[] getPattern(Context context) {
            String pattern = prefs(context).getString(KEY_PATTERN, null);
            return pattern == null ? null : pattern.toCharArray();
        }

        public static void setPattern(Context context, char[] pattern) {
            prefs(context).edit().putString(KEY_PATTERN, new String(pattern)).apply();
        }
    }
}
