/*
 * Robolectric tests of the Settings screen reached through the main screen's drawer: language,
 * PIN, pattern and lock-type changes, the recovery email, the terms and privacy pages, and the
 * checks that refuse a fingerprint lock or wrong patterns. A custom runner adds ExitInterceptor,
 * so a Runtime.exit call in the instrumented SettingsActivity only records its status. setUp
 * reopens the database, clears the recorded status, marks the lock as passed and fakes a sensor
 * with an enrolled finger. Tests seed a lock with storePin or storePattern and open screens with
 * drawer and next. They drive keypads and pattern cells, hand each finished screen's result back
 * with returnResult because every activity is built on its own, and check the stored lock with
 * assertLock.
 */
package com.lorlario.phonelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import haibison.android.lockpattern.LockPatternActivity;
import haibison.android.lockpattern.utils.AlpSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The Settings screen, opened from the main screen's drawer with a lock set.
 * SettingsActivity is instrumented so that its Runtime.exit call (the language restart) is
 * recorded instead of ending the test run.
 */
@RunWith(SettingsTest.ExitRecordingRunner.class)
@Config(instrumentedPackages = "com.lorlario.phonelockapp.SettingsActivity")
public class SettingsTest {
    /**
     * The app's package, which is also the key of its own row in the lock database.
     */
    private static final String PKG = "com.lorlario.phonelockapp";
    private final Application app = RuntimeEnvironment.getApplication();

    public static class ExitRecordingRunner extends RobolectricTestRunner {
        public ExitRecordingRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // The default interceptors are copied into a new list so one more can be added.
            List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
            interceptors.add(new ExitInterceptor());
            return interceptors;
        }
    }

    /** Runtime.exit in instrumented classes only records its status. */
    public static class ExitInterceptor extends Interceptor {
        /**
         * Static because the runner creates the interceptor, not the test; null means exit was
         * never called in this test.
         */
        static Integer exitStatus;

        public ExitInterceptor() {
            // The MethodRef matches Runtime.exit by class and name.
            super(new MethodRef(Runtime.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // The Runtime arrives as the instance and the status as the first parameter; null is
            // returned because exit is void.
            return (theClass, runtime, params) -> {
                exit((Runtime) runtime, (Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit",
                    MethodType.methodType(void.class, Runtime.class, int.class));
        }

        /**
         * Records the status and returns normally, so the activity and the test go on running.
         */
        static void exit(Runtime runtime, int status) {
            exitStatus = status;
        }
    }

    @Before
    public void setUp() {
        if (DatabaseFunctions.db != null) { // each test starts on its own fresh database
            DatabaseFunctions.db.close();
            DatabaseFunctions.db = null;
        }
        // Opens a new connection, so each test starts from the database state that openDB gives.
        DatabaseFunctions.openDB(app);
        ExitInterceptor.exitStatus = null;
        AppMainActivity.isPatternTrue = true;
        // Permission, hardware and an enrolled finger make the fingerprint option usable unless a
        // test takes one of them away.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        fingerprints().setIsHardwareDetected(true);
        fingerprints().setHasEnrolledFingerprints(true);
    }

    // ---- the settings ----

    @Test
    public void languageIsListedSavedAndRestartsTheAppFromTheSplash() throws Exception {
        // With "fr" stored, the spinner must start on French.
        PreferenceData.setStringPrefs("language", app, "fr");
        storePin("2468");
        SettingsActivity settings = openSettings();
        Spinner spinner = settings.findViewById(R.id.spinner_language);
        // 13 languages are listed.
        assertEquals(13, spinner.getCount());
        assertEquals(app.getString(R.string.French), spinner.getSelectedItem());
        assertNull(shadowOf(app).getNextStartedActivity()); // showing the saved one restarts nothing

        // Position 5 is Russian, stored as "ru".
        spinner.setSelection(5);
        idle();
        assertEquals("ru", PreferenceData.getStringPrefs("language", app));
        // The restart called Runtime.exit(0), which the interceptor recorded instead of ending the
        // run.
        assertEquals(Integer.valueOf(0), ExitInterceptor.exitStatus);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly NEW_TASK plus CLEAR_TASK, so the restart clears the old task's
        // screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // The splash reads the package's signatures, and Robolectric's package has none, so one is
        // set.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).signatures =
                new Signature[] {new Signature("3082")};
        Robolectric.buildActivity(SplashScreenActivity.class, restart).setup();
        Intent home = null;
        for (int i = 0; i < 100 && home == null; i++) { // the splash waits on a background task
            Thread.sleep(20);
            idle();
            home = shadowOf(app).getNextStartedActivity();
        }
        // After up to 100 tries of 20 ms, the splash must have started the main screen.
        assertEquals(AppMainActivity.class.getName(), home.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(AppMainActivity.class, home).setup().get();
        // The main screen's configuration follows the stored language.
        assertEquals("ru", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        ListView drawer = main.findViewById(R.id.list_drawer);
        assertEquals("Блокировка приложений", // the drawer's App Lock row, in Russian
                ((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.text_title)).getText().toString());
        // The language-change flag is cleared once the app has restarted.
        assertFalse(PreferenceData.getBooleanPrefs("Lang_Chng", app));
    }

    @Test
    public void changingThePinAsksTheCurrentOneThenSavesADifferentNewOne() {
        storePin("2468");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.layout_change_password).performClick();
        CurrentPasswordActivity current = next(CurrentPasswordActivity.class);
        // A wrong current PIN shows a mismatch toast and keeps the screen open.
        keypad(current, "1111");
        current.findViewById(R.id.button_save).performClick();
        assertEquals(app.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(current.isFinishing());
        // The four x taps erase the wrong digits one by one before the right PIN goes in.
        keypad(current, "xxxx2468");
        current.findViewById(R.id.button_save).performClick();

        PasswordSaveActivity save = next(PasswordSaveActivity.class);
        // A new PIN equal to the current one is refused.
        newPin(save, "2468");
        assertEquals(app.getString(R.string.old_password_different), ShadowToast.getTextOfLatestToast());
        newPin(save, "xxxx1357");
        ConfirmPasswordActivity confirm = next(ConfirmPasswordActivity.class);
        // 1358 differs from the 1357 just entered, so confirmation fails.
        keypad(confirm, "1358");
        confirm.findViewById(R.id.button_save).performClick();
        assertEquals(app.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
        // x erases the 8 and 7 replaces it, giving 1357.
        keypad(confirm, "x7");
        confirm.findViewById(R.id.button_save).performClick();
        returnResult(save, confirm);
        assertEquals(app.getString(R.string.password_change_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(save.isFinishing());
        // Both the preference and the database row now hold 1357 with type 0.
        assertLock("1357", 0, "1357");
    }

    @Test
    public void changingThePatternComparesTheCurrentOneThenSavesTheNewOne() {
        storePattern("1234", "2468");
        SettingsActivity settings = openSettings();
        // With a pattern lock (type 1) the row is labelled as a pattern change.
        assertEquals(app.getString(R.string.change_pattern),
                ((TextView) settings.findViewById(R.id.textview_change_password)).getText().toString());
        settings.findViewById(R.id.layout_change_password).performClick();
        LockPatternActivity compare = next(LockPatternActivity.class);
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, compare.getIntent().getAction());
        pattern(compare, "1234");
        returnResult(settings, compare);
        LockPatternActivity create = next(LockPatternActivity.class);
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, create.getIntent().getAction());
        // Creating a pattern takes it twice, once to draw and once to confirm.
        pattern(create, "9876");
        pattern(create, "9876");
        returnResult(settings, create);
        // The pattern is stored as each cell followed by a space, the form storePattern writes.
        assertLock("9 8 7 6 ", 1, "9 8 7 6 ");
    }

    @Test
    public void changingTheLockTypeConfirmsTheCurrentLockThenSavesTheNewOne() {
        // PIN -> pattern: the PIN is confirmed; a pattern needs a backup PIN, made next
        storePin("2468");
        SettingsActivity settings = openSettings();
        // Position 1 of the lock list is the pattern.
        chooseLock(settings, 1);
        CurrentPasswordActivity current = next(CurrentPasswordActivity.class);
        keypad(current, "2468");
        current.findViewById(R.id.button_save).performClick();
        returnResult(settings, current);
        LockPatternActivity create = next(LockPatternActivity.class);
        pattern(create, "1478");
        pattern(create, "1478");
        returnResult(settings, create);
        PasswordSaveActivity backup = next(PasswordSaveActivity.class);
        newPin(backup, "5555");
        ConfirmPasswordActivity confirm = next(ConfirmPasswordActivity.class);
        keypad(confirm, "5555");
        confirm.findViewById(R.id.button_save).performClick();
        returnResult(backup, confirm);
        next(AppMainActivity.class);
        assertLock("1 4 7 8 ", 1, null); // the backup screen adds no row over the PIN's
        // The backup PIN is kept in its own preference.
        assertEquals("5555", PreferenceData.getStringPrefs("backuppassword", app));

        // pattern -> fingerprint: the pattern is confirmed, then a finger is set up
        settings = openSettings();
        // Position 2 of the lock list is the fingerprint.
        chooseLock(settings, 2);
        LockPatternActivity compare = next(LockPatternActivity.class);
        pattern(compare, "1478");
        returnResult(settings, compare);
        FingerprintSetupActivity setup = next(FingerprintSetupActivity.class);
        touchSensor();
        returnResult(settings, setup);
        // The preference holds "FingerprintPassword" while the database row holds
        // "FingerprintLock", both with type 2.
        assertLock("FingerprintPassword", 2, "FingerprintLock");

        // fingerprint -> PIN: the finger is confirmed, then a new PIN is made
        settings = openSettings();
        // Under a fingerprint lock the password-change and email rows are hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.layout_change_password).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_email).getVisibility());
        chooseLock(settings, 1); // a cancelled finger check leaves the fingerprint lock in force
        FingerprintActivity finger = next(FingerprintActivity.class);
        finger.onBackPressed();
        returnResult(settings, finger);
        // Position 0 of the lock list is the PIN.
        chooseLock(settings, 0);
        finger = next(FingerprintActivity.class);
        touchSensor();
        returnResult(settings, finger);
        PasswordSaveActivity save = next(PasswordSaveActivity.class);
        newPin(save, "9090");
        confirm = next(ConfirmPasswordActivity.class);
        keypad(confirm, "9090");
        confirm.findViewById(R.id.button_save).performClick();
        returnResult(save, confirm);
        assertLock("9090", 0, "9090");
    }

    @Test
    public void recoveryEmailSavesAValidAddressAndRefusesEmptyOrMalformedOnes() {
        storePin("2468");
        SettingsActivity settings = openSettings();
        // Each case gives the typed text, the toast it brings and the stored address afterwards;
        // empty and malformed input keep the previous address, while mixed case, digits, hyphens
        // and a many-part domain are accepted.
        String[][] cases = {
                {"", app.getString(R.string.enter_your_email), "me@mail.com"},
                {"not-an-address", app.getString(R.string.invalid_email_address), "me@mail.com"},
                {"new.me@post.org", app.getString(R.string.recovery_email_update), "new.me@post.org"},
                {"Me-2@mail.Post-1.example.org", app.getString(R.string.recovery_email_update), "Me-2@mail.Post-1.example.org"}};
        for (String[] c : cases) {
            settings.findViewById(R.id.layout_change_email).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
            // The dialog opens prefilled with the address stored at that point.
            assertEquals(PreferenceData.getStringPrefs("recoverEmail", app), input.getText().toString());
            input.setText(c[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(c[2], PreferenceData.getStringPrefs("recoverEmail", app));
        }
    }

    @Test
    public void termsAndPrivacyOpenInTheBrowserFromSettingsAndInTheAppFromTheDrawer() {
        storePin("2468");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.relative_terms_of_use).performClick();
        // From Settings the terms open as a VIEW intent carrying the page address, so the browser
        // shows it.
        assertEquals("https://legal.example/terms", shadowOf(app).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.relative_privacy_policy).performClick();
        Intent privacy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://legal.example/privacy", privacy.getDataString());

        // Drawer rows 7 and 8 open the in-app page; pages[row - 7] maps row 7 to the first address
        // and row 8 to the second.
        String[] pages = {"https://urlzs.com/nH9K4", "https://urlzs.com/WPnRW"};
        for (int row = 7; row <= 8; row++) {
            drawer(row);
            TermsAndPrivacyPolicyActivity page = next(TermsAndPrivacyPolicyActivity.class);
            WebView web = page.findViewById(R.id.webview_load);
            assertEquals(pages[row - 7], shadowOf(web).getLastLoadedUrl());
        }
        // offline, the page is not loaded and the user is told why
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        drawer(7);
        TermsAndPrivacyPolicyActivity page = next(TermsAndPrivacyPolicyActivity.class);
        // No URL was loaded because the screen saw no network.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webview_load)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.no_internet_cnx_found), ShadowToast.getTextOfLatestToast());
    }

    // ---- rules and error paths the settings rest on ----

    @Test
    public void fingerprintIsRefusedWithoutASensorOrAnEnrolledFinger() {
        storePin("2468");
        SettingsActivity settings = openSettings();
        // With a sensor but no enrolled finger, the user is told to enroll one in settings.
        fingerprints().setHasEnrolledFingerprints(false);
        chooseLock(settings, 2);
        assertEquals(app.getString(R.string.fingerprint_enroll_from_settings), ShadowToast.getTextOfLatestToast());
        // With no sensor at all, the not-supported toast is shown instead.
        fingerprints().setIsHardwareDetected(false);
        chooseLock(settings, 2);
        assertEquals(app.getString(R.string.fingerprint_not_support), ShadowToast.getTextOfLatestToast());
        // Neither refusal started a screen, and the PIN lock is unchanged.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertLock("2468", 0, "2468");
    }

    @Test
    public void threeWrongPatternsLeaveThePatternAndWarn() {
        storePattern("1234", "2468");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.layout_change_password).performClick();
        LockPatternActivity compare = next(LockPatternActivity.class);
        // Three wrong patterns on the compare screen end it.
        for (int i = 0; i < 3; i++) {
            pattern(compare, "4321");
        }
        returnResult(settings, compare);
        // Settings shows the try-later warning, starts nothing, and the pattern lock stays as it
        // was.
        assertEquals(app.getString(R.string.wrong_pattern_try_later), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertLock("1 2 3 4 ", 1, "1 2 3 4 ");
    }

    // ---- helpers ----

    /** A PIN lock as RegisterPasswordActivity and PasswordSaveActivity store it. */
    private void storePin(String pin) {
        PreferenceData.setStringPrefs("recoverEmail", app, "me@mail.com");
        PreferenceData.setStringPrefs("LastPackage", app, PKG);
        PreferenceData.setStringPrefs("locker", app, pin);
        PreferenceData.setIntPref("Type", app, 0);
        // The app's own package gets a default lock row, then its password with type 0.
        DatabaseFunctions.saveDefaultLock("AppLocker", PKG, 1);
        DatabaseFunctions.setPassword("AppLocker", PKG, pin, 0);
    }

    /** A pattern lock with its backup PIN, as RegisterPasswordActivity and the pattern screen store it. */
    private void storePattern(String cells, String backupPin) {
        AlpSettings.Security.setPattern(app, cells.toCharArray());
        // The regex puts a space after every character, so "1234" becomes "1 2 3 4 ".
        String lock = cells.replaceAll("(.)", "$1 ");
        // storePin seeds the email, package and row; the type and row are then switched to the
        // pattern.
        storePin(lock);
        PreferenceData.setIntPref("Type", app, 1);
        PreferenceData.setStringPrefs("backuppassword", app, backupPin);
        DatabaseFunctions.updateAppPassword(PKG, lock, 1);
    }

    private SettingsActivity openSettings() {
        // Row 6 of the drawer is Settings.
        drawer(6);
        return next(SettingsActivity.class);
    }

    private void drawer(int row) {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
        // Screens the main screen started by itself are drained so the next started intent comes
        // from the drawer tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the main screen opened on its own
        }
        ListView list = main.findViewById(R.id.list_drawer);
        // The row view comes from the adapter rather than the list's children, so it exists even
        // if the row has not been laid out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private <T extends Activity> T next(Class<T> type) {
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails if no activity or a different one was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        // The finished screen must have called finish. Its own start intent is passed so the
        // caller can match the result to the request it made.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static void chooseLock(SettingsActivity settings, int position) {
        settings.findViewById(R.id.layout_change_lock).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_lock);
        // Positions follow the list: 0 PIN, 1 pattern, 2 fingerprint.
        list.getAdapter().getView(position, null, list).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps keypad keys: digits, or x for the erase key. */
    private static void keypad(Activity activity, String keys) {
        int[] digits = {R.id.button_zero, R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four,
                R.id.button_five, R.id.button_six, R.id.button_sevan, R.id.button_eight, R.id.button_nine};
        for (char key : keys.toCharArray()) {
            // key - '0' maps '0' to '9' onto indices 0 to 9; any character other than a digit or x
            // would be out of range.
            activity.findViewById(key == 'x' ? R.id.button_x : digits[key - '0']).performClick();
        }
    }

    private static void newPin(PasswordSaveActivity save, String keys) {
        keypad(save, keys);
        ((EditText) save.findViewById(R.id.edittext_email)).setText("me@mail.com");
        save.findViewById(R.id.button_save).performClick();
    }

    private static void pattern(Activity patternScreen, String cells) {
        View root = patternScreen.getWindow().getDecorView();
        for (char cell : cells.toCharArray()) {
            // Pattern cells are found by their "cell" tags, and the "done" tag submits the
            // drawing.
            root.findViewWithTag("cell" + cell).performClick();
        }
        root.findViewWithTag("done").performClick();
    }

    private ShadowFingerprintManager fingerprints() {
        // Shadow.extract reaches the shadow so the sensor and enrolled finger can be set.
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private void touchSensor() {
        fingerprints().authenticationSucceeds();
        // Two seconds of simulated time let the steps the app delays after a successful read run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The lock in force, and, unless null, the app's row in the database. */
    private static void assertLock(String lock, int type, String stored) {
        assertEquals(lock, PreferenceData.getStringPrefs("locker", RuntimeEnvironment.getApplication()));
        assertEquals(type, PreferenceData.getIntPref("Type", RuntimeEnvironment.getApplication()));
        if (stored == null) {
            return;
        }
        // Only the first row is checked; storePin made exactly one row in this fresh database.
        try (Cursor row = DatabaseFunctions.db.rawQuery("SELECT Password, Type FROM PasswordMaster", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(stored, row.getString(0));
            assertEquals(type, row.getInt(1));
        }
    }

    /**
     * A depth-first search that returns the first view of the type in child order, or null when
     * there is none.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs everything queued on the main looper, including work that clicks and results
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
