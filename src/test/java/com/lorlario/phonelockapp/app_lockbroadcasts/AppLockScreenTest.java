/*
 * Robolectric tests that feed synthetic window-state events to WindowChangeDetectingService and
 * check which lock screen the app starts, and whether the locked app is launched again after
 * unlocking. setUp clears the statics an earlier test left behind, stores a PIN registration and
 * the last-opened package and time, saves this app and Mail with lock flag 1, installs Mail with a
 * launcher activity, and connects the service. window() sends one event and drains the main
 * looper. nextLockScreen checks the screen started and the protected package, and assertReopened
 * checks Mail's relaunch and the LastPackage and LastTime it records.
 */
package com.lorlario.phonelockapp.app_lockbroadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lorlario.phonelockapp.FingerprintActivity;
import com.lorlario.phonelockapp.PasswordActivityNew;
import com.lorlario.phonelockapp.PatternActivity;
import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.app_objects.MessageHandler;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import haibison.android.lockpattern.LockPatternActivity;
import haibison.android.lockpattern.utils.AlpSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The lock screen over a locked app: the accessibility service sees the window, its receiver opens
 * the lock screen of the stored "Type", and the right PIN, pattern or finger opens the app again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockScreenTest {
    /**
     * LAUNCHER is never saved, so its window stands for leaving Mail without starting a lock.
     */
    private static final String MAIL = "com.example.mail", LAUNCHER = "com.example.launcher";
    private Application app;
    private WindowChangeDetectingService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // app statics outlive a test: no database of an earlier test, no lost-phone mode
        if (DatabaseFunctions.db != null) {
            DatabaseFunctions.closeDB();
        }
        MessageHandler.isAndroidLost = false;
        DatabaseFunctions.openDB(app);
        // as a finished registration leaves it
        PreferenceData.setStringPrefs("locker", app, "1234");
        PreferenceData.setStringPrefs("backuppassword", app, "1234");
        PreferenceData.setIntPref("Type", app, 0);
        // LastTime 0 puts the last unlock far in the past, so the first Mail window locks.
        PreferenceData.setStringPrefs("LastPackage", app, app.getPackageName());
        PreferenceData.setLongPref("LastTime", app, 0);
        DatabaseFunctions.saveDefaultLock("AppLocker", app.getPackageName(), 1);
        // Mail needs an installed main activity with a launcher filter for the relaunch in
        // assertReopened to resolve.
        install(MAIL);
        DatabaseFunctions.saveDefaultLock("Mail", MAIL, 1);
        service = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
        // Building the service does not connect it, so onServiceConnected is called by hand before
        // any event is sent.
        service.onServiceConnected();
    }

    @After
    public void tearDown() {
        DatabaseFunctions.closeDB();
    }

    @Test
    public void pinScreenOpensOverLockedAppAndReopensItWithTheThreeSecondGrace() {
        window(LAUNCHER);
        // A window from an unsaved package starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        window(MAIL);
        Intent lock = nextLockScreen(PasswordActivityNew.class);
        // one receiver only: a static RESTRICTED_APP_STARTED filter would open it twice
        assertNull(shadowOf(app).getNextStartedActivity());

        PasswordActivityNew pin = Robolectric.buildActivity(PasswordActivityNew.class, lock).setup().get();
        // Back on the PIN screen starts a home intent.
        pin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back leaves for home", shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        tap(pin, R.id.button_nine);
        // A single wrong digit neither unlocks nor starts anything.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Erase drops the 9, so the next four digits form 1234, the stored PIN.
        tap(pin, R.id.button_erase);
        tap(pin, R.id.button_one);
        tap(pin, R.id.button_two);
        tap(pin, R.id.button_three);
        tap(pin, R.id.button_four);
        assertReopened(pin);

        // The unlock just stored LastPackage Mail and LastTime now. Leaving and returning to Mail
        // right away starts no lock screen.
        window(app.getPackageName());
        window(MAIL);
        window(LAUNCHER);
        window(MAIL);
        assertNull("back within 3 s", shadowOf(app).getNextStartedActivity());
        // Moving LastTime 4 seconds back (e.g. now 1000 gives 996) makes the next Mail window lock
        // again.
        PreferenceData.setLongPref("LastTime", app, nowSeconds() - 4);
        window(LAUNCHER);
        window(MAIL);
        nextLockScreen(PasswordActivityNew.class);
    }

    @Test
    public void patternAndFingerprintScreensFollowTheLockType() {
        PreferenceData.setIntPref("Type", app, 1);
        // Stored pattern 1235 matches the cells tapped below before "done".
        AlpSettings.Security.setPattern(app, "1235".toCharArray());
        window(MAIL);
        PatternActivity pattern = Robolectric.buildActivity(PatternActivity.class, nextLockScreen(PatternActivity.class)).setup().get();
        // PatternActivity starts the pattern grid for a result; that result is handed back by hand
        // with receiveResult.
        Intent compare = shadowOf(pattern).getNextStartedActivityForResult().intent;
        Activity grid = Robolectric.buildActivity(LockPatternActivity.class, compare).setup().get();
        for (String tag : new String[]{"cell1", "cell2", "cell3", "cell5", "done"}) {
            grid.getWindow().getDecorView().findViewWithTag(tag).performClick();
        }
        shadowOf(pattern).receiveResult(compare, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertReopened(pattern);

        // The queue is cleared so the next started activity read is the fingerprint screen.
        shadowOf(app).clearNextStartedActivities();
        PreferenceData.setLongPref("LastTime", app, nowSeconds() - 4);
        PreferenceData.setIntPref("Type", app, 2);
        // Permission, hardware and one enrolled fingerprint must all be present for the
        // fingerprint screen to authenticate.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        window(LAUNCHER);
        window(MAIL);
        FingerprintActivity finger = Robolectric.buildActivity(FingerprintActivity.class, nextLockScreen(FingerprintActivity.class)).setup().get();
        fingerprints.authenticationSucceeds();
        // Two seconds of looper time let the delayed reopen run after the successful match.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertReopened(finger);
    }

    @Test
    public void unlockedAppsOwnWindowsAndKeyboardsNeverLock() {
        String keyboard = "com.example.keyboard";
        DatabaseFunctions.saveDefaultLock("Keyboard", keyboard, 1);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is saved with lock flag 1 but registered as an input method, so its window
        // must not lock.
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(keyboard, keyboard + ".Ime", "Keyboard", null)));
        // nothing unlocked yet: a locked window would lock even without a switch
        window(keyboard);
        window(app.getPackageName());
        window("com.example.camera");
        window(LAUNCHER);
        assertNull(shadowOf(app).getNextStartedActivity());
        // No broadcast is sent either, so the receiver that opens the lock screen is never
        // reached.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    private void window(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        // The class name matches the installed activity, package plus ".Main", which
        // assertReopened expects.
        event.setClassName(packageName + ".Main");
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextLockScreen(Class<? extends Activity> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(MAIL, intent.getStringExtra("protectedpackagename"));
        return intent;
    }

    private void assertReopened(Activity lockScreen) {
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(MAIL, MAIL + ".Main"), launch.getComponent());
        assertTrue(lockScreen.isFinishing());
        assertEquals(MAIL, PreferenceData.getStringPrefs("LastPackage", app));
        // LastTime is in whole seconds and must be within 1 s of now.
        assertTrue(nowSeconds() - PreferenceData.getLongPref("LastTime", app) <= 1);
    }

    private static long nowSeconds() {
        // LastTime is stored in seconds, so the comparisons use whole seconds too.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    private static void tap(Activity activity, int id) {
        View button = activity.findViewById(id);
        button.performClick();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
