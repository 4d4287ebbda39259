/*
 * Watches window-state changes through the accessibility framework and, when the foreground
 * package is one the database marks as protected, sends an app-local RESTRICTED_APP_STARTED
 * broadcast naming that package and a profile id. Each event is filtered (keyboards and this app
 * itself are skipped), compared with the last loaded package kept by Utility, and checked first
 * against the default secure list and then against the active profile. Broadcasts land in
 * AppLockBroadcastReceiver, which this service registers at connect time on Android O and later
 * and unregisters in onDestroy.
 */
package com.lorlario.phonelockapp.app_lockbroadcasts;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lorlario.phonelockapp.app_objects.ApplicationInformation;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.concurrent.TimeUnit;

public class WindowChangeDetectingService extends AccessibilityService {

    /**
     * Held in a static field and replaced on every app switch that reaches the retriever call.
     */
    private static SmsRetrieverClient smsRetrieverClient;
    /**
     * Static so the registered instance survives until onDestroy unregisters it; it stays null
     * below Android O, where nothing is registered here.
     */
    public static AppLockBroadcastReceiver appLockBroadcastReceiver;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // Only TYPE_WINDOW_STATE_CHANGED is requested, so onAccessibilityEvent sees just window
        // switches.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }
        // From Android O, manifest receivers get few implicit broadcasts, so the receiver is
        // registered at runtime instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appLockBroadcastReceiver = new AppLockBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lorlario.phonelockapp.app_lockbroadcasts.RESTRICTED_APP_STARTED");
            filter.addAction("android.intent.action.BOOT_COMPLETED");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 and later accept an export flag; RECEIVER_NOT_EXPORTED stops other
                // apps from sending these actions to the receiver.
                registerReceiver(appLockBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(appLockBroadcastReceiver, filter);
            }
        }

    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        // Events without a package or class name are dropped, since the package is needed for
        // every lookup below.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null && event.getClassName() != null) {

            String foregroundAppPackageName = event.getPackageName().toString();
            // Ignore windows that belong to an input method (keyboard)
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A keyboard window appearing over an app would otherwise count as an app switch and
            // overwrite the last loaded package.
            if (inputMethodManager != null && inputMethodManager.getInputMethodList().size() > 0) {
                for (int i = 0; i < inputMethodManager.getInputMethodList().size(); i++) {
                    if (foregroundAppPackageName.equals(inputMethodManager.getInputMethodList().get(i).getPackageName())) {
                        return;
                    }
                }
            }
            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getRunningTasks(Integer.MAX_VALUE);

            // This app's own windows, such as its lock screen, are ignored so showing the lock
            // cannot trigger another lock.
            if (!foregroundAppPackageName.equals("com.lorlario.phonelockapp")) {
                // A real switch: a last package is stored and differs from the current one, so the
                // new package is saved before any check.
                if (Utility.getLastLoadPackage(this) != null && !Utility.getLastLoadPackage(this).equals(foregroundAppPackageName)) {

                    Utility.saveLastLoadPackage(this, foregroundAppPackageName);

                    long millis = System.currentTimeMillis();
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
                    // The preferences hold the time in seconds and package of a previous event;
                    // the switch only acts when LastPackage is present.
                    Long lastTime = PreferenceData.getLongPref("LastTime", this);
                    String lastPackageName = PreferenceData.getStringPrefs("LastPackage", this);

                    smsRetrieverClient = SmsRetriever.getClient(getApplicationContext());

                    Task<Void> task = smsRetrieverClient.startSmsRetriever();

                    task.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    });
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    });
                    if (lastPackageName != null) {

                        // Default secure apps use profile id 0; other apps are looked up in the
                        // active profile, and nothing is sent without one.
                        if (DatabaseFunctions.isDefaultApplicationSecure(foregroundAppPackageName)) {
                            if (!lastPackageName.equals(foregroundAppPackageName)) {
                                callBroadcastReceiver(foregroundAppPackageName, 0);
                            } else {
                                // Reopening the same package within three seconds is skipped: with
                                // lastTime 1000, seconds 1003 sends nothing while 1004 sends the
                                // broadcast.
                                if (seconds > lastTime + (3)) {
                                    callBroadcastReceiver(foregroundAppPackageName, 0);
                                }
                            }
                        } else {
                            ProfileInformation activeProfile = DatabaseFunctions.getActiveProfile();

                            if (activeProfile != null) {

                                int profileId = activeProfile.getId();
                                ApplicationInformation appInfo = DatabaseFunctions.isApplicationProtectedForProfile(profileId, foregroundAppPackageName);
                                if (appInfo != null) {
                                    if (!lastPackageName.equals(foregroundAppPackageName)) {
                                        callBroadcastReceiver(appInfo.getPackageName(), profileId);
                                    } else {
                                        if (seconds > lastTime + (3)) {
                                            callBroadcastReceiver(appInfo.getPackageName(), profileId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Utility.saveLastLoadPackage(this, foregroundAppPackageName);
                    if (!Utility.isSecureDone(this)) {

                        if (DatabaseFunctions.isDefaultApplicationSecure(foregroundAppPackageName)) {
                            callBroadcastReceiver(foregroundAppPackageName, 0);
                        } else {
                            ProfileInformation activeProfile = DatabaseFunctions.getActiveProfile();

                            if (activeProfile != null) {
                                int profileId = activeProfile.getId();
                                ApplicationInformation appInfo = DatabaseFunctions.isApplicationProtectedForProfile(profileId, foregroundAppPackageName);
                                if (appInfo != null) {
                                    callBroadcastReceiver(appInfo.getPackageName(), profileId);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
        Logcat.e("Window change", "onInterrupt");
    }

    @Override
    public void onDestroy() {
        // The null check and reset keep a second onDestroy from unregistering a receiver twice,
        // which would throw.
        if (appLockBroadcastReceiver != null) {
            unregisterReceiver(appLockBroadcastReceiver);
            appLockBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    private void callBroadcastReceiver(String packageName, int profileId) {
        Intent intent = new Intent();
        intent.setAction("com.lorlario.phonelockapp.app_lockbroadcasts.RESTRICTED_APP_STARTED");
        // Setting the package makes the broadcast explicit so only this app's receiver gets it,
        // matching the not-exported registration.
        intent.setPackage(getPackageName());
        intent.putExtra("protectedpackagename", packageName);
        // Receiver reads "protectedpackagename" and "profileId"; 0 marks a default secure app
        // rather than a profile.
        intent.putExtra("profileId", profileId);
        sendBroadcast(intent);
    }
}
