/*
 * Static helpers that keep app state in shared preferences through PreferenceData, show dialogs,
 * check device permissions and build network requests for a subscription and install-tracking
 * flow. Most getters and setters come in pairs around one preference key, so the key string must
 * be identical on both sides. A deep-link JSON object drives the main path: saveOpenPageFlow and
 * setInAppPurchase record which flow is active and its endpoints, setIsPremiumFromSDK records
 * unlock state, credentials and the referring link, and then starts CallInstallApi until
 * readJsonObjectForInstall marks the install as reported. isUserPremium combines the SDK flag and
 * the wallet flag and gates several of these steps, so the order in which flags are written
 * matters. The device id, package name and advertising id are cached in preferences after the
 * first successful read.
 */
package com.lorlario.phonelockapp.app_utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Browser;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.RegisterPasswordActivity;
import com.lorlario.phonelockapp.app_objects.PreferenceData;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    /**
     * Log tag for every Logcat call in this class, including the calls made from CallInstallApi.
     */
    public static String tag = "Utility";
    /**
     * Process-wide flag that is not persisted, so it starts as true in each new process;
     * setIsPremiumFromSDK also sets it to true on every unlock.
     */
    public static boolean isActiveUser = true;
    public static boolean isTestFullFeature = false;
    public static String GOOGLE_WALLET_SUBSCIPTION_ID = "com.lorlario.phonelockapp.subscriptionsproduct";

    /**
     * True when the active network is connected or connecting. False when there is no
     * ConnectivityManager or no active network. isNetworkAvailable gives the same result by the
     * same steps.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    public static void setOpenBActivity(Context con, boolean show) {
        PreferenceData.setBooleanPrefs("isOpenBActivity", con, show);
    }

    /**
     * Only unboxes the Boolean from getPremimSDK, so the result always matches the stored SDK
     * premium flag.
     */
    public static boolean isMobSDKPremium(Context context) {
        return getPremimSDK(context) ? true : false;
    }

    /**
     * Compares the string form of the value, so both a JSON boolean true and the text "TRUE"
     * count. A missing key, a null object, any other value or a thrown exception gives false.
     */
    public static boolean getShowLogs(JSONObject jobj) {
        try {
            if (jobj != null && jobj.has("showLogs") && jobj.get("showLogs").toString().equalsIgnoreCase("true"))
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    /**
     * Premium means either the SDK unlock flag or the wallet subscription flag is set. Both values
     * are logged first, and any exception counts as not premium.
     */
    public static boolean isUserPremium(Context context) {
        try {
            Logcat.e(tag, "isSDKPremium :" + getPremimSDK(context));
            Logcat.e(tag, "Google :" + isGoogleWalletSubscribed(context));
            return (Utility.getPremimSDK(context) || Utility.isGoogleWalletSubscribed(context));
        } catch (Exception e) {
            Logcat.e(tag, "Exception :" + e.toString());
            return false;
        }

    }

    /**
     * Can only turn the portal flag on, never off. The flag is left untouched for premium users,
     * for a missing key and for values other than "true".
     */
    public static void checkHavePortal(JSONObject jobj, Context context) {
        try {
            if (jobj != null && jobj.has("haveportal") && jobj.get("haveportal").toString().equalsIgnoreCase("true") && !Utility.isUserPremium(context))
                Utility.setHavePortal(context, true);
        } catch (Exception e) {

        }
    }

    /**
     * Defaults the other way from getShowLogs: ads fire unless the key holds "false" (any case). A
     * null object, a missing key or an exception all give true.
     */
    public static boolean getFireAD(JSONObject jobj) {
        try {
            if (jobj != null && jobj.has("firead") && jobj.get("firead").toString().equalsIgnoreCase("false"))
                return false;
            else
                return true;
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isOpenBActivity(Context con) {
        return PreferenceData.getBooleanPrefs("isOpenBActivity", con);
    }

    /**
     * Applies the stored language code to this context's resources. When no code is stored yet, it
     * only seeds one for the next call.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setLanguage(Context context) {
        try {
            Locale locale;
            Configuration config;
            Resources resources;
            DisplayMetrics dm;
            String language = PreferenceData.getStringPrefs("language", context);
            if (language != null && language.length() > 0) {
                locale = new Locale(language);
                resources = context.getResources();
                dm = resources.getDisplayMetrics();
                config = resources.getConfiguration();
                // setLocale exists from API 17. On older releases the public locale field is
                // assigned directly instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    config.locale = locale;
                }
                // updateConfiguration pushes the changed configuration into the context's
                // Resources, so strings loaded afterwards resolve for the new locale.
                resources.updateConfiguration(config, dm);
                PreferenceData.getStringPrefs("language", context);
            } else {
                Logcat.e(tag, "setLocale: else: ");
                // Keeps the first two characters of the default locale; for example "fr_FR" is
                // stored as "fr". The locale itself is not changed on this call.
                PreferenceData.setStringPrefs("language", context, Locale.getDefault().toString().substring(0, 2));
            }
        } catch (Exception e) {

        }
    }

    public static void setHavePortal(Context con, boolean show) {
        PreferenceData.setBooleanPrefs("isHavePortal", con, show);
    }

    public static boolean isHavePortal(Context con) {
        return PreferenceData.getBooleanPrefs("isHavePortal", con);
    }

    /**
     * @return A progress dialog without title, with transparent background and cancel disabled
     */
    public static Dialog createDialog(Context context) {
        // The caller must show the dialog itself. Because it cannot be cancelled by back press, it
        // stays up until removeDialog or dismiss is called.
        Dialog progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.view_progress);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Helper function to remove a dialog from the screen.
     *
     * @param dialog The dialog box
     */
    public static void removeDialog(Dialog dialog) {
        // The null and isShowing checks let callers call this repeatedly or before a dialog exists
        // without error.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns the numeric value from a string by removing all non numeric characters
     *
     * @param str The string
     * @return The numeric string value
     */
    public static String getNumbericFromString(CharSequence str) {
        StringBuilder result = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // The characters strictly between '/' and ':' in ASCII are exactly '0' to '9'. For
            // example "+33 (6) 12-34" gives "3361234".
            if (c > '/' && c < ':') {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Decodes the whole string first, then returns everything after the last "text_to_speech=".
     * For example "a=1&text_to_speech=good%20night" gives "good night". Any later parameters stay
     * in the result, and a decode failure returns "".
     */
    public static String getTextToSpeech(String fulString) {
        String decodedURLValue = "";

        try {
            String decoded = URLDecoder.decode(fulString, "UTF-8");
            int startindx = decoded.lastIndexOf("text_to_speech=") + "text_to_speech=".length();
            decodedURLValue = decoded.substring(startindx);

        } catch (Exception e) {
        }

        return decodedURLValue;
    }

    /**
     * The value is read as seconds and returned in milliseconds, so "alarm_pop=12" gives 12000. A
     * tail that is not a plain integer, such as "12&x=1", fails to parse, and the default 7000 is
     * returned.
     */
    public static int getAlarmTime(String fulString) {
        String decodedURLValue = "";
        int intValue = 7000;
        try {
            String decoded = URLDecoder.decode(fulString, "UTF-8");
            int startindx = decoded.lastIndexOf("alarm_pop=") + "alarm_pop=".length();
            decodedURLValue = decoded.substring(startindx);
            intValue = Integer.parseInt(decodedURLValue);
            intValue = intValue * 1000;
        } catch (Exception e) {

        }
        return intValue;
    }


    /**
     * Same extraction as getAlarmTime with the key vibration_nb and a default of 5000 ms;
     * "vibration_nb=3" gives 3000.
     */
    public static int getVibrationTime(String fulString) {
        String decodedURLValue = "";
        int intValue = 5000;
        try {
            String decoded = URLDecoder.decode(fulString, "UTF-8");
            int startindx = decoded.lastIndexOf("vibration_nb=") + "vibration_nb=".length();
            decodedURLValue = decoded.substring(startindx);
            intValue = Integer.parseInt(decodedURLValue);
            intValue = intValue * 1000;

        } catch (Exception e) {
        }
        return intValue;
    }

    /**
     * Returns the decoded text after the last "message_picture=", with the same rules as
     * getTextToSpeech.
     */
    public static String getPictureMessagePop(String fulString) {
        String decodedURLValue = "";
        try {
            String decoded = URLDecoder.decode(fulString, "UTF-8");
            int startindx = decoded.lastIndexOf("message_picture=") + "message_picture=".length();
            decodedURLValue = decoded.substring(startindx);

        } catch (Exception e) {
        }

        return decodedURLValue;
    }

    /**
     * Returns the decoded text after the last "message_pop=", with the same rules as
     * getTextToSpeech.
     */
    public static String getMessagePop(String fulString) {
        String decodedURLValue = "";
        try {
            String decoded = URLDecoder.decode(fulString, "UTF-8");
            int startindx = decoded.lastIndexOf("message_pop=") + "message_pop=".length();
            decodedURLValue = decoded.substring(startindx);

        } catch (Exception e) {
        }

        return decodedURLValue;
    }


    /**
     * Lets the activity show over the lock screen and turns the display on. ACQUIRE_CAUSES_WAKEUP
     * switches the screen on at acquire, and ON_AFTER_RELEASE keeps it lit for the normal timeout
     * after the immediate release, so the lock never has to be held.
     */
    public static void riseAndShine(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock screenOn =
                pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "wakeup!");
        screenOn.acquire();
        screenOn.release();
    }

    public static void saveSecureDone(Context context, boolean secure) {
        PreferenceData.setBooleanPrefs("isSecureDone", context, secure);
    }

    public static boolean isSecureDone(Context context) {
        return PreferenceData.getBooleanPrefs("isSecureDone", context);
    }


    public static void saveLastLoadPackage(Context context, String packageName) {
        PreferenceData.setStringPrefs("LastLoadPackage", context, packageName);
    }

    public static String getLastLoadPackage(Context context) {
        return PreferenceData.getStringPrefs("LastLoadPackage", context);
    }

    public static void saveLastActiveProfile(Context context, int profile) {
        PreferenceData.setIntPref("lastActiveProfile", context, profile);
    }

    public static int getLastActiveProfile(Context context) {
        return PreferenceData.getIntPref("lastActiveProfile", context);
    }

    public static void setAutoStartPermission(Context context, boolean autoStart) {
        PreferenceData.setBooleanPrefs("autoStartPermission", context, autoStart);
    }

    public static boolean isAutoStartPermission(Context context) {
        return PreferenceData.getBooleanPrefs("autoStartPermission", context);
    }

    public static String getFacebookID(Context context) {
        return PreferenceData.getStringPrefs("facebookId", context);
    }

    /**
     * Also prints the raw time to standard output. The pattern gives a two-digit day, a month
     * abbreviation and a four-digit year, with the month text taken from the default locale, so it
     * changes with the device language.
     */
    public static String getCurrentTime() {
        String datestring = null;
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        datestring = df.format(c.getTime());
        return datestring;
    }

    /**
     * Returns true when the caller may go on. Returns false only while a dialog is shown that
     * offers the maker's auto-start settings screen.
     */
    public static boolean hasAutoStartPermission(final Context context) {
        try {
            if (!Utility.isAutoStartPermission(context)) {
                Intent intent = new Intent();
                String manufacturer = android.os.Build.MANUFACTURER;
                // Compared ignoring case. Each of the four listed makers maps to one explicit
                // settings activity.
                if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                } else if ("huawei".equalsIgnoreCase(manufacturer)) {
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                } else {
                    // Any other maker is recorded as granted, so this check returns true at once
                    // on every later call.
                    Utility.setAutoStartPermission(context, true);
                    return true;
                }

                // MATCH_DEFAULT_ONLY keeps only activities that startActivity can launch. An empty
                // list means the screen is absent on this build, and true is returned without
                // recording anything, so the lookup repeats next time.
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (list.size() > 0) {
                    final Intent finalIntent = intent;
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                    alertDialog.setMessage(context.getString(R.string.auto_start_permission_dialog_message));
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The flag is stored when OK is tapped, before the settings screen
                            // opens, so the dialog never comes back whatever the user does there.
                            // A failed launch is swallowed.
                            Utility.setAutoStartPermission(context, true);
                            try {
                                context.startActivity(finalIntent);
                            } catch (Exception e) {
                            }
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            // Any failure, including a missing package manager result, is treated as permission
            // present.
            return true;
        }
    }

    /**
     * Uses Float.toString so the decimal digits match what the float prints as, then rounds half
     * up and truncates to int. For example round(2.5f, 0) gives 3, while round(2.46f, 1) gives 2.5
     * and then 2.
     */
    public static int round(float d, int decimal) {
        BigDecimal value = new BigDecimal(Float.toString(d));
        value = value.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        return value.intValue();
    }

    /**
     * Returns the ISO code of the current network's country, which can be empty when the device is
     * not registered on a network.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkCountryIso();
    }

    /**
     * A lock is only considered configured when both checks pass. The backup check runs first, so
     * its log line appears even when the main password is also missing.
     */
    public static boolean checkForPattern(Context context) {
        if (!isbackuppasswordSet(context)) {
            Logcat.e(tag, "isBackPasswordSet");
            return false;
        } else if (!isPasswordSet(context)) {
            Logcat.e(tag, "isPasswordSet false");
            return false;
        } else {
            return true;
        }
    }

    /**
     * The OK path casts the context to Activity and finishes it after opening
     * RegisterPasswordActivity, so the caller must pass an Activity. Cancel has a null listener,
     * which only dismisses.
     */
    public static void alerForAppLock(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        alertDialog.setMessage(context.getString(R.string.set_app_lock));
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                context.startActivity(new Intent(context, RegisterPasswordActivity.class));
                ((Activity) context).finish();
            }
        });

        alertDialog.setNegativeButton(context.getString(R.string.cancel), null);
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * The main password counts as set when the "locker" preference is non-empty. An exception,
     * such as a null value, counts as not set.
     */
    private static boolean isPasswordSet(Context context) {
        boolean passwordSet = true;

        try {
            Logcat.e(tag, "isPasswordSet");
            if (PreferenceData.getStringPrefs("locker", context).equals(""))
                passwordSet = false;
            else
                passwordSet = true;
        } catch (Exception e) {
            passwordSet = false;
        }

        return passwordSet;
    }

    /**
     * A missing backup password only matters when the "Type" preference is 1; every other type
     * passes. Unlike isPasswordSet, an exception here counts as set.
     */
    private static boolean isbackuppasswordSet(Context context) {
        boolean isbackPassword = true;
        try {
            Logcat.e(tag, "isbackuppasswordSet");
            if (PreferenceData.getStringPrefs("backuppassword", context).equals("") && PreferenceData.getIntPref("Type", context) == 1)
                isbackPassword = false;
            else
                isbackPassword = true;
        } catch (Exception e) {
            isbackPassword = true;
        }
        return isbackPassword;
    }


    /**
     * Returns true below API 23 or when the overlay permission is already granted. When it is
     * missing, returns false if a settings screen can be opened to request it, and true if none
     * exists. An exception also gives true.
     */
    public static boolean isHaveManageOverlayPermission(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                return !(intent.resolveActivity(context.getPackageManager()) != null);
            }
        } catch (Exception ignored) {
            return true;
        }
        return true;
    }


    /**
     * Reads whether accessibility is enabled at all; when the setting is missing the value stays 0
     * and the result is false.
     */
    public static boolean isHaveAccessibilityPermission(Context context) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();
                    // Each entry has the form package/service, so only the part before '/' is
                    // compared, ignoring case. For example
                    // "x.y/.A:com.lorlario.phonelockapp/.LockService" matches on its second entry.
                    if (accessabilityService.split("/")[0].equalsIgnoreCase("com.lorlario.phonelockapp")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Get phone number
     *
     * @param con The application context
     * @return the stored phone number
     */
    public static String getPhoneNumber(Context con) {
        return PreferenceData.getStringPrefs("phoneNumber", con);
    }

    public static void savePhoneNumber(Context con, String phone) {
        PreferenceData.setStringPrefs("phoneNumber", con, phone);
    }


    /**
     * Alert box with an alert box with following parameters
     *
     * @param context The Application context
     * @param title   The Message box tile
     * @param message The message box message
     */
    public static void alert(Context context, String title, String message) {
        android.app.AlertDialog.Builder ab = new android.app.AlertDialog.Builder(context);
        // An empty title leaves the dialog untitled; the message is always set.
        if (0 != title.length()) {
            ab.setTitle(title);
        }
        ab.setMessage(message);
        // A null listener on the neutral button only dismisses the dialog.
        ab.setNeutralButton(context.getString(R.string.ok), null);
        ab.create().show();
    }

    public static int getUserId(Context context) {
        return PreferenceData.getIntPref("user_id", context);
    }

    public static void saveUserId(Context context, int userId) {
        PreferenceData.setIntPref("user_id", context, userId);
    }


    /**
     * Returns the MD5 digest of the string's default-charset bytes as lowercase hex, or "" if MD5
     * is unavailable.
     */
    public static final String getMD5Hash(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes());
            byte messageDigestMD5[] = messageDigest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();

            for (byte aMessageDigestMD5 : messageDigestMD5) {
                // Masking with 0xFF stops sign extension. Without it, the byte -1 would become
                // "ffffffff"; with it, the result is "ff".
                String h = Integer.toHexString(0xFF & aMessageDigestMD5);
                // Pads single-digit values, so 0x0A becomes "0a". Sixteen digest bytes always give
                // 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getPassword(Context context) {
        return PreferenceData.getStringPrefs("password", context);
    }

    public static void savePassword(Context context, String password) {
        PreferenceData.setStringPrefs("password", context, password);
    }

    public static void setGoogleWalletSubscibe(Context context, boolean isGoogleWalletSubscribed) {
        PreferenceData.setBooleanPrefs("isGoogleWalletSubscribed", context, isGoogleWalletSubscribed);
    }

    public static boolean isGoogleWalletSubscribed(Context context) {
        return PreferenceData.getBooleanPrefs("isGoogleWalletSubscribed", context);
    }

    /**
     * Returns a boxed Boolean, which isOrganic and isMobSDKPremium unbox.
     */
    public static Boolean getPremimSDK(Context context) {
        return PreferenceData.getBooleanPrefs("isPremiumSDK", context);
    }

    public static void savePremiumSDK(Context context, boolean isPremiunSDK) {
        PreferenceData.setBooleanPrefs("isPremiumSDK", context, isPremiunSDK);
    }

    public static Boolean getInAppPurchase(Context context) {
        return PreferenceData.getBooleanPrefs("inapppurchase", context);
    }

    public static void saveInAppPurchase(Context context, boolean isInAppPurchas) {
        PreferenceData.setBooleanPrefs("inapppurchase", context, isInAppPurchas);
    }


    public static void setReferringLink(Context context, String referringLink) {
        PreferenceData.setStringPrefs("referringLink", context, referringLink);
    }

    /**
     * Gets the stored referring link
     *
     * @param context The application context
     * @return The referring link
     */
    public static String getReferringLink(Context context) {
        return PreferenceData.getStringPrefs("referringLink", context);
    }


    public static String getAdvertisingID(Context context) {
        return PreferenceData.getStringPrefs("AdvertisingId", context);
    }

    public static void setAdvertisingID(Context context, String advertsingId) {
        PreferenceData.setStringPrefs("AdvertisingId", context, advertsingId);
    }


    /**
     * Gets the advertising id from google play
     *
     * @param context The application context
     * @return The advertising id or null if failed to retrieve
     */
    public static String getPlayAdId(Context context) {
        // Reaches the advertising id service by reflection, so Play services are not needed at
        // compile time. Catching Throwable turns a missing class, a missing method or a service
        // error into a null return.
        try {
            Object advertisingInfo = getAdvertisingInfoObject(context);
            // The null is the parameter-type array, which selects the no-argument getId; no
            // arguments are passed.
            return (String) invokeInstanceMethod(advertisingInfo, "getId", null);
        } catch (Throwable e) {
            /* Advertising id is not available */
        }

        return null;
    }

    /**
     * Calls the static getAdvertisingIdInfo(Context) by class name. That call blocks, which is why
     * getGoogleAdId only runs this path off the main thread.
     */
    private static Object getAdvertisingInfoObject(Context context) throws Exception {
        return invokeStaticMethod("com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo",
                new Class[]{Context.class}, context);
    }

    /* Helper functions */

    public static Object invokeInstanceMethod(Object instance, String methodName, Class[] parameterTypes, Object... parameters) throws Exception {
        // Looks the method up on the runtime class of the instance. getMethod finds public
        // methods, including inherited ones.
        Class c = instance.getClass();
        return invokeMethod(c, methodName, instance, parameterTypes, parameters);
    }

    public static Object invokeStaticMethod(String className, String methodName, Class[] parameterTypes, Object... parameters) throws Exception {
        Class c = Class.forName(className);
        return invokeMethod(c, methodName, null, parameterTypes, parameters);
    }

    /**
     * getMethod throws NoSuchMethodException rather than returning null when nothing matches. A
     * null instance is passed for static methods, and exceptions from the target arrive wrapped in
     * InvocationTargetException.
     */
    public static Object invokeMethod(Class c, String methodName, Object instance, Class[] parameterTypes, Object... parameters) throws Exception {
        Method m = c.getMethod(methodName, parameterTypes);
        if (m == null) {
            return null;
        }
        return m.invoke(instance, parameters);
    }


    /**
     * A user is organic when neither the in-app purchase flag nor the SDK premium flag is set; the
     * wallet flag is not consulted.
     */
    public static boolean isOrganic(Context context) {
        return !getInAppPurchase(context) && !getPremimSDK(context);
    }

    //Start unsub flag

    public static Boolean isShowUnsub(Context context) {
        return PreferenceData.getBooleanPrefs("showUnsub", context);
    }

    public static void setIsShowUnsub(Context context, boolean isShowUnsub) {
        PreferenceData.setBooleanPrefs("showUnsub", context, isShowUnsub);
    }


    //END

    //Start My Account flag

    public static Boolean isShowMyAccount(Context context) {
        return PreferenceData.getBooleanPrefs("ShowMyAccount", context);
    }

    public static void setIsShowMyAccount(Context context, boolean showMyAccount) {
        PreferenceData.setBooleanPrefs("ShowMyAccount", context, showMyAccount);
    }

    //END


    //START BillingChannelId

    public static void setBillingChannelId(Context context, String billingchennelId) {
        PreferenceData.setStringPrefs("BillingChannelId", context, billingchennelId);
    }

    public static String getBillingChannelId(Context context) {
        return PreferenceData.getStringPrefs("BillingChannelId", context);
    }


    /**
     * Handles an unlock deep link. It stores the flags, the premium state and the credentials,
     * records the referring link, and reports the install once. Nothing happens unless "unlock" is
     * "true", and any exception stops the remaining steps.
     */
    public static void setIsPremiumFromSDK(JSONObject jobj, Context context) {
        try {
            if (jobj != null && jobj.has("unlock") && jobj.get("unlock").toString().equalsIgnoreCase("true")) {

                // This check runs before savePremiumSDK. Because isUserPremium reads that flag,
                // writing it first would make this condition false and the subscribe event would
                // never be sent for a new unlock.
                if(jobj != null && jobj.has("reportToFb") && jobj.get("reportToFb") != null && jobj.getString("reportToFb").length() > 0 &&  jobj.getString("reportToFb").toLowerCase().contains("true") && !Utility.isUserPremium(context) ){
                    sendFBEvent(context);
                }

                // The three optional fields are copied only when present and not JSON null; a
                // missing field leaves the earlier stored value in place.
                if (jobj != null && jobj.has("Uns") && !jobj.isNull("Uns")) {
                    setIsShowUnsub(context, jobj.getBoolean("Uns"));
                }

                if (jobj != null && jobj.has("MAD") && !jobj.isNull("MAD")) {
                    setIsShowMyAccount(context, jobj.getBoolean("MAD"));
                }

                if (jobj != null && jobj.has("IDBillingChannel") && !jobj.isNull("IDBillingChannel")) {
                    setBillingChannelId(context, jobj.get("IDBillingChannel").toString());
                }
                savePremiumSDK(context, jobj.getBoolean("unlock"));

                isActiveUser = true;
                Logcat.e(tag, "isActive :" + isActiveUser);
                String phoneNumber = Utility.getPhoneNumber(context);
                String password = Utility.getPassword(context);
                // Deep-link values replace the stored password and phone number only when they are
                // non-empty.
                if (jobj.has("password") && !jobj.get("password").toString().equals("")) {
                    password = jobj.getString("password").toString();
                    Logcat.e(tag, "deeplink password received");
                }
                if (jobj.has("msisdn") && !jobj.get("msisdn").toString().equals("")) {
                    Logcat.e(tag, "msisdn :" + jobj.getString("msisdn"));
                    phoneNumber = jobj.getString("msisdn").toString();
                    Logcat.e(tag, "deeplink phonenumber :" + phoneNumber);
                }

                // Credentials are written only when the phone number changed. In that case the
                // user id is reset to 0. With the same number, a new password from the link is not
                // saved.
                if (!phoneNumber.equalsIgnoreCase(Utility.getPhoneNumber(context))) {
                    Logcat.e(tag, "password not equal");
                    Utility.savePhoneNumber(context, phoneNumber);
                    Utility.savePassword(context, password);
                    Utility.saveUserId(context, 0);

                } else {

                    Logcat.e(tag, "password equal");
                }

                // The return value is not used; the call is made for its side effect of storing
                // the URL-encoded link under the unlocked key.
                getUnlockedReferringLinkFromDeeplink(jobj, context);

                Logcat.e(tag, "AddToInstall :" + getAddToInstall(context));

                // addtoinstalls becomes true only after the server returns an install id, so the
                // install call is retried on every unlock until one succeeds.
                if (!getAddToInstall(context)) {

                    /*Call Install API */
                    setDeeplinkObject(context, jobj.toString().replace("\\", ""));
                    Logcat.e(tag, "CallInstall :");
                    // The endpoint comes from saveOpenPageFlow, so without an earlier open-page
                    // link the install call is skipped, though the deep link is still stored.
                    if (isOnline(context) && !getEndp(context).equals("")) {
                        new CallInstallApi(context).execute();
                    }
                }


            }
        } catch (Exception e) {
            Logcat.e(tag, "unlock exception:" + e.toString());
        }
    }


    /**
     * Logs a custom "Subscribe" event and the standard completed-registration event through the
     * Facebook app events logger.
     */
    public static void sendFBEvent(Context context){
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("Subscribe");
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
    }


    /**
     * Stores the link URL-encoded under unlockedReferringLink but returns it raw. A missing or
     * empty link, or a read error, returns "" and stores nothing. An encoding failure still
     * returns the link.
     */
    public static String getUnlockedReferringLinkFromDeeplink(JSONObject jobj, Context context) {

        String referringLink;

        try {

            if (jobj != null && jobj.has("~referring_link"))
                referringLink = jobj.getString("~referring_link").toString();
            else
                return "";

            if (referringLink == null || referringLink.equalsIgnoreCase(""))
                return "";
        } catch (Exception e) {
            Logcat.e("getReferringLinkFromDeeplink", "Exception: " + e.toString());
            return "";
        }


        try {
            Utility.setUnlockedReferringLink(context, URLEncoder.encode(referringLink, "UTF-8"));
        } catch (Exception e1) {

        }

        return referringLink;
    }


    /**
     * Opens the portal page in a browser and finishes the calling activity. The context is cast to
     * Activity, so an Activity must be passed.
     */
    public static void OpenInExternalBrowser(Context context) {
        String url;

        if (isOnline(context) && !getSDKEndp(context).equals("")) {
            // Values are concatenated as they are. The referring link is already URL-encoded in
            // storage, while the other values are not encoded here.
            url = getSDKEndp(context) + "/HTMLSDK_Native/index.html?flowName=" + getFlowName(context) + "&packageName=" + getPackageName(context) + "&osVersion=" + getOsVersion() + "&appVersionCode=" + getAppVersionCode() + "&typeOfBuild=" + getTypeOfBuild() + "&model=" + getModel() + "&platformId=1&lang=" + Locale.getDefault().getLanguage() + "&deviceId=" + getDeviceIdFromDevice(context) + "&isPremium=" + isUserPremium(context) + "&gpsAdid=" + Utility.getAdvertisingID(context) + "&referringLink=" + getReferringLink(context);
            Logcat.e(tag, "OpenPortalInExternalBrowser: " + url);


            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NO_HISTORY keeps the page out of the back stack, and NEW_TASK starts the browser in
            // its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            // EXTRA_APPLICATION_ID tells the browser which app launched the page, so repeated
            // opens can reuse the same tab.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());


            // Prefer Chrome, fall back to any browser
            try {
                intent.setPackage("com.android.chrome");
                context.startActivity(intent);
            } catch (Exception ex) {
                // Clearing the package lets any browser handle the intent. A failure on this
                // second attempt is not caught, and it reaches the caller before the activity is
                // finished.
                intent.setPackage(null);
                context.startActivity(intent);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);

            ((Activity) context).finish();
        }

        else {
            // When offline or without a stored SDK endpoint, a blocking dialog is shown, and its
            // OK button finishes the activity.
            Utility.alertForFinish(context);
        }
    }


    /**
     * Prefers the cached advertising id and only fetches when it is null or empty. Any exception
     * gives "".
     */
    public static String getGPSADID(Context context) {
        try {
            if (getAdvertisingID(context) != null && !getAdvertisingID(context).equals(""))
                return getAdvertisingID(context);
            else
                return getGoogleAdId(context);

        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Returns the stored advertising id after making sure a fetch is running or done. The returned
     * value depends on which thread the call is made from.
     */
    public static String getGoogleAdId(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Already off the main thread, so the id is read directly
            Logcat.e("info", "GoogleAdId being read in the background");

            // Off the main thread the blocking lookup runs inline, so the returned value is the
            // fresh result, or null when unavailable.
            setAdvertisingID(context, Utility.getPlayAdId(context));
            Logcat.e("info", "GoogleAdId read " + Utility.getAdvertisingID(context));

            return Utility.getAdvertisingID(context);

        } else {
            // On the main thread the id is read in a background task

            Logcat.e("info", "GoogleAdId being read in the foreground");

            // On the main thread the lookup runs in an AsyncTask and the method returns at once.
            // That return holds whatever was stored before, possibly empty, and the fresh id is
            // only seen by later calls.
            new AsyncTask<Context, Void, String>() {

                @Override
                protected String doInBackground(Context... params) {
                    Context ctx = params[0];
                    String adId = Utility.getPlayAdId(ctx);
                    Logcat.e("info", "GoogleAdId read " + adId);
                    Utility.setAdvertisingID(ctx, adId);
                    return Utility.getAdvertisingID(ctx);
                }

                @Override
                protected void onPostExecute(String id) {
                    Logcat.e("gpsadid", "id->" + id);
                    Utility.setAdvertisingID(context, id);
                }
            }.execute(context);
        }

        return getAdvertisingID(context);
    }


    /**
     * The dialog cannot be cancelled and has a single OK button that finishes the activity, so the
     * context must be an Activity.
     */
    public static void alertForFinish(final Context context) {

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(context);

        alertDialog.setTitle(context.getString(R.string.app_name));
        alertDialog.setMessage("" + context.getString(R.string.no_internet_cnx_found));

        alertDialog.setNeutralButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ((Activity) context).finish();
                    }
                });
        android.app.AlertDialog alert = alertDialog.create();
        alert.setCancelable(false);
        alert.show();
    }



    /**
     * Kept apart from referringLink; setIsPremiumFromSDK writes this key, while the install call
     * and browser URL read the other one.
     */
    public static void setUnlockedReferringLink(Context context, String referringLink) {
        PreferenceData.setStringPrefs("unlockedReferringLink", context, referringLink);
    }

    public static String getUnlockedReferringLink(Context context) {
        return PreferenceData.getStringPrefs("unlockedReferringLink", context);
    }


    // Open Page Flow


    public static void setInAppPurchase(JSONObject jobj, Context context) {
        try {

            if (jobj != null && jobj.has("inAppPurchase") && jobj.get("inAppPurchase").toString().equalsIgnoreCase("true")) {

                Logcat.e(tag, "inAppPurchase");

                saveInAppPurchase(context, jobj.getBoolean("inAppPurchase"));
                Utility.getReferringLinkFromDeeplink(jobj, context);
                Utility.setFlowName(context, "inAppPurchase");
                Utility.saveIsOpenPageFlow(context, false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chooses between the external page flow and the in-app purchase flow from "OpenPage". Each
     * branch sets the two flags opposite to each other. Both branches are skipped for premium
     * users, and other values change nothing.
     */
    public static void saveOpenPageFlow(JSONObject jobj, Context context) {
        try {

            if (jobj != null && jobj.has("OpenPage") && jobj.get("OpenPage").toString().equalsIgnoreCase("BScreenExternal") && !isUserPremium(context)) {
                saveIsOpenPageFlow(context, true);
                setFlowName(context, "BScreenExternal");

                // The endpoints are stored with an https prefix. They are later read by
                // CallInstallApi and OpenInExternalBrowser, which skip their work when the value
                // is empty.
                if (jobj != null && jobj.has("endp") && !jobj.isNull("endp"))
                    Utility.saveEndp(context, jobj.get("endp").toString());

                if (jobj != null && jobj.has("sdkendp") && !jobj.isNull("sdkendp"))
                    Utility.saveSDKEndp(context, jobj.get("sdkendp").toString());


                Utility.getReferringLinkFromDeeplink(jobj, context);
                saveInAppPurchase(context, false);

            } else if (jobj != null && jobj.has("OpenPage") && jobj.get("OpenPage").toString().equalsIgnoreCase("inAppPurchases") && !isUserPremium(context)) {
                saveInAppPurchase(context, true);
                Utility.getReferringLinkFromDeeplink(jobj, context);
                Utility.setFlowName(context, "inAppPurchases");
                saveIsOpenPageFlow(context, false);
            }
        } catch (Exception e) {

        }


    }

    public static void setDeviceID(Context context, String deviceID) {
        PreferenceData.setStringPrefs("deviceId", context, deviceID);
    }


    public static String getDeviceID(Context context) {
        return PreferenceData.getStringPrefs("deviceId", context);
    }

    /**
     * Returns the cached id, or reads ANDROID_ID and caches it. A null system value is stored as
     * "", and because "" counts as missing, the next call reads the system value again.
     */
    public static String getDeviceIdFromDevice(Context context) {
        String deviceID = getDeviceID(context);

        if (deviceID == null || deviceID.isEmpty()) {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceID == null) {
                setDeviceID(context, "");
                deviceID = "";
            } else if (!deviceID.isEmpty()) {
                setDeviceID(context, deviceID);
            }
        }

        return deviceID;
    }

    /**
     * Returns "-1" when no install id has been stored yet, including when the stored value is
     * empty.
     */
    public static String getIdInstall(Context context) {
        if (PreferenceData.getStringPrefs("idInstall", context) != null && !PreferenceData.getStringPrefs("idInstall", context).isEmpty())
            return PreferenceData.getStringPrefs("idInstall", context);
        else
            return "-1";
    }


    public static void setIdInstall(Context context, String IdInstall) {
        PreferenceData.setStringPrefs("idInstall", context, IdInstall);
    }


    /**
     * Fixed version code 4, sent in the install payload and the browser URL.
     */
    public static int getAppVersionCode() {
        return 4;
    }

    /**
     * Caches the context's package name on the first call; later calls return the stored value
     * without using the context. A null context with nothing cached gives "".
     */
    public static String getPackageName(Context context) {

        String packageId = getPackageID(context);

        if (packageId == null || packageId.isEmpty()) {

            try {

                if (context != null) {
                    String packageName = context.getPackageName();
                    setPackageID(context, packageName);
                    return packageName;
                } else {
                    return "";
                }

            } catch (Exception ex) {
                Logcat.e("getPackageName error", "" + ex.toString());
                return "";
            }

        } else {
            return packageId;
        }
    }


    public static void setLookupParams(Context context, String LookupParams) {
        PreferenceData.setStringPrefs("LookupParams", context, LookupParams);
    }


    public static String getLookupParams(Context context) {
        return PreferenceData.getStringPrefs("LookupParams", context);
    }


    /**
     * Fixed build type 1, sent in the install payload and the browser URL.
     */
    public static int getTypeOfBuild() {
        return 1;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static void setPackageID(Context context, String packageID) {
        PreferenceData.setStringPrefs("packageId", context, packageID);
    }

    public static String getPackageID(Context context) {
        return PreferenceData.getStringPrefs("packageId", context);
    }


    /**
     * Same steps as getUnlockedReferringLinkFromDeeplink, but writes the referringLink key that
     * CallInstallApi and OpenInExternalBrowser read.
     */
    public static String getReferringLinkFromDeeplink(JSONObject jobj, Context context) {

        String referringLink;

        try {

            if (jobj != null && jobj.has("~referring_link"))
                referringLink = jobj.getString("~referring_link").toString();
            else
                return "";

            if (referringLink == null || referringLink.equalsIgnoreCase(""))
                return "";
        } catch (Exception e) {
            Logcat.e("getReferringLinkFromDeeplink", "Exception: " + e.toString());
            return "";
        }


        try {
            Utility.setReferringLink(context, URLEncoder.encode(referringLink, "UTF-8"));
        } catch (Exception e1) {

        }

        return referringLink;
    }

    public static void saveIsOpenPageFlow(Context context, boolean isOpenPageFlow) {
        PreferenceData.setBooleanPrefs("OpenPageFlow", context, isOpenPageFlow);
    }

    public static boolean isOpenPageFlow(Context context) {
        return PreferenceData.getBooleanPrefs("OpenPageFlow", context);
    }

    public static String getFlowName(Context context) {
        return PreferenceData.getStringPrefs("flowName", context);
    }

    public static void setFlowName(Context context, String Flowname) {
        PreferenceData.setStringPrefs("flowName", context, Flowname);
    }


    public static void saveEndp(Context context, String endp) {
        PreferenceData.setStringPrefs("endp", context, "https://" + endp);
    }

    public static void saveSDKEndp(Context context, String sdkendp) {
        PreferenceData.setStringPrefs("sdkendp", context, "https://" + sdkendp);
    }

    public static String getEndp(Context context) {
        return PreferenceData.getStringPrefs("endp", context);
    }

    public static String getSDKEndp(Context context) {
        return PreferenceData.getStringPrefs("sdkendp", context);
    }


    public static String getDeeplinkObject(Context context) {
        return PreferenceData.getStringPrefs("deeplnkObject", context);
    }

    /**
     * Holds the unlock deep link as JSON text. CallInstallApi sends it as a string field, not as a
     * nested object.
     */
    public static void setDeeplinkObject(Context context, String deeplink) {
        PreferenceData.setStringPrefs("deeplnkObject", context, deeplink);
    }


    public static Boolean getAddToInstall(Context context) {
        return PreferenceData.getBooleanPrefs("addtoinstalls", context);
    }

    public static void setAddToInstall(Context context, Boolean AddToInstall) {
        PreferenceData.setBooleanPrefs("addtoinstalls", context, AddToInstall);
    }


    /**
     * Reads the install callback response. Only IDInstall changes state: any value other than -1
     * is stored, and addtoinstalls is set so that setIsPremiumFromSDK stops calling the install
     * API.
     */
    public static void readJsonObjectForInstall(JSONObject jobj, Context context) {
        if (jobj != null) {
            try {

                if (jobj.has("Error") && !jobj.isNull("Error")) {
                    jobj.get("Error").toString();
                }

                if (jobj.has("Result") && !jobj.isNull("Result")) {
                    jobj.get("Result").toString();
                }


                // getInt throws JSONException for a non-numeric id; it is caught here, and nothing
                // is recorded.
                if (jobj.has("IDInstall") && !jobj.isNull("IDInstall") && jobj.getInt("IDInstall") != -1) {

                    Logcat.e(tag, "AddToInstall :-1");
                    setIdInstall(context, jobj.get("IDInstall").toString());

                    Logcat.e(tag, "IdInstall :" + getIdInstall(context));
                    setAddToInstall(context, true);
                }
            } catch (JSONException e) {
            }
        }
    }


    /**
     * Posts the device and deep-link details to the install callback endpoint in the background,
     * then hands the response to readJsonObjectForInstall on the main thread. It holds the context
     * for the whole life of the task.
     */
    public static class CallInstallApi extends AsyncTask<String, Integer, JSONObject> {

        Context context;

        public CallInstallApi(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject jsonCallInstallObj = new JSONObject();
            String url = "";
            try {
                url = getEndp(context) + "/API/InAppWAP/InstallCallBack/Default.aspx?flowName=" + Utility.getFlowName(context);
                jsonCallInstallObj.put("model", getModel());
                jsonCallInstallObj.put("deviceId", Utility.getDeviceIdFromDevice(context));
                jsonCallInstallObj.put("gpsAdid", Utility.getAdvertisingID(context));
                jsonCallInstallObj.put("platformId", 1);
                jsonCallInstallObj.put("osVersion", getOsVersion());
                jsonCallInstallObj.put("packageName", getPackageName(context));
                jsonCallInstallObj.put("appVersionCode", getAppVersionCode());
                // Decoded again here because the referring link is stored URL-encoded.
                jsonCallInstallObj.put("referringLink", URLDecoder.decode(getReferringLink(context), "UTF-8"));
                jsonCallInstallObj.put("deepLinkObj", getDeeplinkObject(context));
                jsonCallInstallObj.put("typeOfBuild", Utility.getTypeOfBuild());
                jsonCallInstallObj.put("lang", Locale.getDefault().getLanguage());
                Logcat.e(tag, "url :" + url);
                Logcat.e(tag, "installJson: " + jsonCallInstallObj.toString());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Runs on the background thread; the response, or null, goes on to onPostExecute.
            return HttpPostClient.sendHttpPost(url, jsonCallInstallObj);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            try {
                Logcat.e(tag, "install result: " + jsonObject);
                // A null response, for example from a failed post, is ignored, so addtoinstalls
                // stays false and the install is retried on the next unlock.
                if (jsonObject != null) {
                    readJsonObjectForInstall(jsonObject, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(jsonObject);
        }
    }
}
