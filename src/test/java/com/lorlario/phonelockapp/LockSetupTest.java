/*
 * Tests the three ways to register the app's lock (PIN, pattern with a backup PIN, and
 * fingerprint) and the unlock screens they lead to, for the app itself and for a locked foreign
 * app. Each screen is built from the intent the previous screen started, which started() takes
 * from the application shadow's queue. returnResult hands a finished child's result back to the
 * parent that opened it. keys, draw and touch act like a user on the keypad, the pattern grid and
 * the fingerprint sensor. After each flow the tests check the stored preferences, the single
 * PasswordMaster row, AppMainActivity.isPatternTrue, and the intents started afterwards.
 */
package com.lorlario.phonelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lorlario.phonelockapp.app_lockbroadcasts.AppLockBroadcastReceiver;
import com.lorlario.phonelockapp.app_objects.AppDetails;
import com.lorlario.phonelockapp.app_objects.ApplicationInformation;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import haibison.android.lockpattern.LockPatternActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Setting up the app's lock (PIN, pattern, fingerprint) on the registration screens and
 * unlocking the app itself, through the keypad buttons, the pattern grid and the fingerprint shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class LockSetupTest {
    /**
     * OWN is this app's package. MAIL is a foreign package that install() adds to the package
     * manager.
     */
    private static final String OWN = "com.lorlario.phonelockapp", MAIL = "com.example.mail";
    /**
     * The array is indexed by digit, so the key for character c is KEYS[c - '0'].
     */
    private static final int[] KEYS = {R.id.button_zero, R.id.button_one, R.id.button_two, R.id.button_three,
            R.id.button_four, R.id.button_five, R.id.button_six, R.id.button_sevan, R.id.button_eight, R.id.button_nine};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The executor runs each task at once on the calling thread, so database writes and app
        // scans finish inside the click that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background tasks end before the next step
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
    }

    @After
    public void tearDown() {
        // db is still null when a test never opens the database, so the close is skipped then.
        if (DatabaseFunctions.db != null) {
            DatabaseFunctions.closeDB(); // the next test opens its own database
        }
    }

    @Test
    public void firstLockWithPin() {
        registerPin("123");
        assertEquals("123", pref("locker"));
        assertEquals(0, PreferenceData.getIntPref("Type", app));
        // Registering a PIN leaves exactly one PasswordMaster row, holding the PIN with type 0.
        assertEquals("123|0", passwordRow());
        assertEquals("123", DatabaseFunctions.getPassword(OWN));
        // The app's own package is locked with the same PIN.
        assertTrue(DatabaseFunctions.isDefaultApplicationSecure(OWN));
    }

    @Test
    public void pinSetupRefusesShortPinBadEmailAndDifferentConfirmation() {
        RegisterPasswordActivity register = Robolectric.buildActivity(RegisterPasswordActivity.class).setup().get();
        register.findViewById(R.id.button_password).performClick();
        PasswordSaveActivity save = open(PasswordSaveActivity.class);
        // Each refusal shows a toast and starts nothing. Two digits are refused for length, and
        // three digits move the check on to the e-mail.
        assertRefused(save, R.string.enter_your_password);
        keys(save, "12");
        assertRefused(save, R.string.password_legnth);
        keys(save, "3");
        assertRefused(save, R.string.enter_your_email);
        ((EditText) save.findViewById(R.id.edittext_email)).setText("me@example");
        assertRefused(save, R.string.invalid_email_address);
        ((EditText) save.findViewById(R.id.edittext_email)).setText("Me-2@mail.Example-1.com");
        save.findViewById(R.id.button_save).performClick();
        ConfirmPasswordActivity confirm = open(ConfirmPasswordActivity.class);
        keys(confirm, "124");
        assertRefused(confirm, R.string.password_not_match);
        // x erases the last digit, so 124 becomes 12 and then 123, which matches the first entry.
        keys(confirm, "x3");
        confirm.findViewById(R.id.button_save).performClick();
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void firstLockWithPatternAndBackupPin() {
        registerPattern("1478", "555");
        // The pattern is stored as its cell numbers, each followed by a space, so 1478 becomes "1
        // 4 7 8 " with a trailing space.
        assertEquals("1 4 7 8 ", pref("locker"));
        assertEquals(1, PreferenceData.getIntPref("Type", app));
        assertEquals("555", pref("backuppassword"));
        assertEquals("1 4 7 8 |1", passwordRow());
        assertTrue(DatabaseFunctions.isDefaultApplicationSecure(OWN));
    }

    @Test
    public void firstLockWithFingerprint() {
        RegisterPasswordActivity register = registerFinger();
        assertTrue(register.isFinishing());
        // Fingerprint locks store fixed markers instead of a secret: FingerprintPassword in the
        // preferences and FingerprintLock in the database row.
        assertEquals("FingerprintPassword", pref("locker"));
        assertEquals(2, PreferenceData.getIntPref("Type", app));
        assertEquals("FingerprintLock|2", passwordRow());
        assertTrue(DatabaseFunctions.isDefaultApplicationSecure(OWN));
    }

    @Test
    public void fingerprintNeedsSensorAndEnrolledFingerAndChangeLockStoresNothing() {
        RegisterPasswordActivity register = Robolectric.buildActivity(RegisterPasswordActivity.class).setup().get();
        ShadowFingerprintManager sensor = sensor(register);
        sensor.setIsHardwareDetected(false);
        register.findViewById(R.id.button_finger).performClick();
        assertEquals(app.getString(R.string.fingerprint_not_support), ShadowToast.getTextOfLatestToast());
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(false);
        register.findViewById(R.id.button_finger).performClick();
        assertEquals(app.getString(R.string.fingerprint_enroll_from_settings), ShadowToast.getTextOfLatestToast());
        // When the sensor is missing or has no enrolled finger, only a toast appears and no setup
        // screen starts.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With ChangeLock set, a successful touch returns RESULT_OK to the caller and stores
        // nothing, so locker stays unset.
        FingerprintSetupActivity change = Robolectric.buildActivity(FingerprintSetupActivity.class,
                new Intent(app, FingerprintSetupActivity.class).putExtra("ChangeLock", true)).setup().get();
        touch(change);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(change.isFinishing());
        assertNull(pref("locker"));
        assertFalse(register.isFinishing());
        // Once the fingerprint service is removed from this context, getSystemService returns
        // nothing, and the screen shows the same not-supported toast as a device without the
        // hardware.
        Shadow.<ShadowContextImpl>extract(register.getBaseContext()).removeSystemService(Context.FINGERPRINT_SERVICE);
        register.findViewById(R.id.button_finger).performClick(); // a device without the fingerprint service
        assertEquals(app.getString(R.string.fingerprint_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationFillsAppList() {
        // Each installed package gets a launcher activity, so registration lists both apps.
        install(MAIL, "Mail");
        install("com.example.maps", "Maps");
        Robolectric.buildActivity(RegisterPasswordActivity.class).setup();
        assertEquals("[Mail, Maps]", appNames());
        shadowOf(app.getPackageManager()).deletePackage("com.example.maps");
        // Registering again rebuilds the stored list, so the deleted Maps package disappears from
        // it.
        Robolectric.buildActivity(RegisterPasswordActivity.class).setup();
        assertEquals("[Mail]", appNames());
        assertEquals(MAIL, ApplicationInformation.getAppInfoByPackageName(app, MAIL).getPackageName());
        // A package that is not installed returns null.
        assertNull(ApplicationInformation.getAppInfoByPackageName(app, "com.example.none"));
    }

    @Test
    public void appLocksItselfBehindPin() {
        registerPin("123");
        ActivityController<AppMainActivity> main = startFromSplash();
        // The lock screen is told that the package being protected is the app itself.
        PasswordActivityNew lock = open(PasswordActivityNew.class);
        assertEquals(OWN, lock.getIntent().getStringExtra("protectedpackagename"));
        keys(lock, "999");
        assertFalse(lock.isFinishing());
        // Three presses of x clear the wrong 999, and 123 then unlocks.
        keys(lock, "xxx123");
        assertTrue(lock.isFinishing());
        assertTrue(AppMainActivity.isPatternTrue);
        // While isPatternTrue stays set, returning to the main screen starts no second lock
        // screen.
        main.pause().resume(); // back on the main screen: no second lock screen
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.get().isFinishing());

        AppMainActivity.isPatternTrue = false;
        main.pause().resume();
        // With the flag cleared, resuming starts the lock screen again, and Back there sends the
        // user to the home screen.
        pressBack(open(PasswordActivityNew.class));
        assertHome();
    }

    @Test
    public void appLocksItselfBehindPatternWithBackupPinAfterThreeWrongTries() {
        registerPattern("1478", "555");
        startFromSplash();
        PatternActivity lock = open(PatternActivity.class);
        LockPatternActivity grid = open(LockPatternActivity.class);
        draw(grid, "1478");
        returnResult(grid, lock);
        assertTrue(lock.isFinishing());
        assertTrue(AppMainActivity.isPatternTrue);

        AppMainActivity.isPatternTrue = false;
        lock = Robolectric.buildActivity(PatternActivity.class, lock.getIntent()).setup().get();
        grid = open(LockPatternActivity.class);
        // The same grid takes three wrong patterns. After the third, the result sent to
        // PatternActivity opens the backup PIN screen.
        draw(grid, "1234");
        draw(grid, "1235");
        draw(grid, "9874");
        returnResult(grid, lock);
        PasswordActivityNew backup = open(PasswordActivityNew.class);
        // The Forget_password extra marks the PIN screen as the backup for a forgotten pattern.
        assertTrue(backup.getIntent().hasExtra("Forget_password"));
        assertEquals(OWN, backup.getIntent().getStringExtra("protectedpackagename"));
        keys(backup, "555");
        assertTrue(backup.isFinishing());
        assertTrue(AppMainActivity.isPatternTrue);

        lock = Robolectric.buildActivity(PatternActivity.class, lock.getIntent()).setup().get();
        grid = open(LockPatternActivity.class);
        // Pressing Back on the grid returns a result that PatternActivity answers by sending the
        // user home.
        pressBack(grid);
        returnResult(grid, lock);
        assertHome();
    }

    @Test
    public void fingerprintLockOpensAppAndProtectedForeignApp() {
        install(MAIL, "Mail");
        registerFinger();
        startFromSplash();
        FingerprintActivity lock = open(FingerprintActivity.class);
        // A failed scan keeps the lock screen open.
        sensor(lock).authenticationFails();
        idle();
        assertFalse(lock.isFinishing());
        touch(lock);
        assertTrue(lock.isFinishing());
        assertTrue(AppMainActivity.isPatternTrue);
        // A successful unlock records the unlocked package in LastPackage.
        assertEquals(OWN, pref("LastPackage"));

        // The broadcast a locked foreign app triggers opens FingerprintActivity for that package.
        // A touch then starts MAIL's activity and records MAIL in LastPackage.
        new AppLockBroadcastReceiver().onReceive(app, new Intent(AppLockBroadcastReceiver.RESTRICTED_APP_STARTED_BROADCAST)
                .putExtra("protectedpackagename", MAIL));
        touch(open(FingerprintActivity.class));
        assertEquals(MAIL, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(MAIL, pref("LastPackage"));

        new AppLockBroadcastReceiver().onReceive(app, new Intent(AppLockBroadcastReceiver.RESTRICTED_APP_STARTED_BROADCAST)
                .putExtra("protectedpackagename", MAIL));
        ActivityController<FingerprintActivity> left = Robolectric.buildActivity(FingerprintActivity.class,
                started(FingerprintActivity.class)).setup();
        pressBack(left.get());
        assertHome();
        left.destroy(); // the scan ends with the screen
        // With the screen destroyed, no scan is pending, so the sensor shadow throws instead of
        // reporting a success.
        assertThrows(IllegalStateException.class, sensor(lock)::authenticationSucceeds);

        FingerprintActivity change = Robolectric.buildActivity(FingerprintActivity.class,
                new Intent(app, FingerprintActivity.class).putExtra("ChangeLock", true)).setup().get();
        touch(change);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // Changing the lock returns RESULT_OK and leaves LastPackage as the last real unlock set
        // it.
        assertEquals(MAIL, pref("LastPackage"));
    }

    // --- the registration paths, as the screens join them ---

    private void registerPin(String pin) {
        // The PIN path: the register screen, then the two PIN screens. The save screen's result
        // finishes register, which then starts AppMainActivity.
        RegisterPasswordActivity register = Robolectric.buildActivity(RegisterPasswordActivity.class).setup().get();
        register.findViewById(R.id.button_password).performClick();
        PasswordSaveActivity save = enterPinTwice(pin);
        returnResult(save, register);
        assertTrue(register.isFinishing());
        started(AppMainActivity.class);
    }

    private void registerPattern(String cells, String backupPin) {
        RegisterPasswordActivity register = Robolectric.buildActivity(RegisterPasswordActivity.class).setup().get();
        register.findViewById(R.id.button_pattern).performClick();
        // The grid asks for the pattern twice, once to draw it and once to confirm it. Its result
        // makes register open the PIN screens for the backup PIN.
        LockPatternActivity grid = open(LockPatternActivity.class);
        draw(grid, cells);
        draw(grid, cells);
        returnResult(grid, register);
        assertTrue(enterPinTwice(backupPin).isFinishing());
        started(AppMainActivity.class);
    }

    private RegisterPasswordActivity registerFinger() {
        RegisterPasswordActivity register = Robolectric.buildActivity(RegisterPasswordActivity.class).setup().get();
        // The sensor has hardware and one enrolled finger, so the finger button opens the setup
        // screen instead of showing a toast.
        sensor(register).setIsHardwareDetected(true);
        sensor(register).setDefaultFingerprints(1);
        register.findViewById(R.id.button_finger).performClick();
        FingerprintSetupActivity setup = open(FingerprintSetupActivity.class);
        touch(setup);
        assertTrue(setup.isFinishing());
        started(AppMainActivity.class);
        return register;
    }

    /** PasswordSaveActivity (PIN and recovery e-mail), then ConfirmPasswordActivity; returns the first. */
    private PasswordSaveActivity enterPinTwice(String pin) {
        PasswordSaveActivity save = open(PasswordSaveActivity.class);
        keys(save, pin);
        ((EditText) save.findViewById(R.id.edittext_email)).setText("me@example.com");
        save.findViewById(R.id.button_save).performClick();
        ConfirmPasswordActivity confirm = open(ConfirmPasswordActivity.class);
        keys(confirm, pin);
        confirm.findViewById(R.id.button_save).performClick();
        // The confirm screen's result goes back to the save screen, which then finishes. Callers
        // pass that finished screen to returnResult.
        returnResult(confirm, save);
        return save;
    }

    /** The splash screen as the launcher starts it, up to the main screen it opens. */
    private ActivityController<AppMainActivity> startFromSplash() {
        // The app is given a signature before the splash screen runs.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(OWN).signatures =
                new Signature[] {new Signature("3082")};
        // Setting the flag first lets the assertion below show that the splash screen is what
        // clears it.
        AppMainActivity.isPatternTrue = true; // as left by an earlier unlock
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idle();
        assertFalse(AppMainActivity.isPatternTrue);
        // The main screen is built from the intent the splash screen started, and its controller
        // is returned so tests can pause and resume it.
        return Robolectric.buildActivity(AppMainActivity.class, started(AppMainActivity.class)).setup();
    }

    // --- driving the screens ---

    private static void keys(Activity activity, String keys) {
        for (char key : keys.toCharArray()) {
            // Only digits and x are valid. Any other character gives an index outside KEYS.
            activity.findViewById(key == 'x' ? R.id.button_x : KEYS[key - '0']).performClick();
        }
    }

    private static void draw(Activity grid, String cells) {
        for (char cell : cells.toCharArray()) {
            // Grid cells are found by the tags cell1 to cell9, and the pattern is sent by clicking
            // the view tagged done.
            grid.getWindow().getDecorView().findViewWithTag("cell" + cell).performClick();
        }
        grid.getWindow().getDecorView().findViewWithTag("done").performClick();
    }

    private static ShadowFingerprintManager sensor(Activity activity) {
        // The sensor is read from the given screen's context, so test changes reach the screen
        // that uses it.
        return Shadow.extract(activity.getSystemService(Context.FINGERPRINT_SERVICE));
    }

    private static void touch(Activity fingerprintScreen) {
        // Idling lets the success callback and the screen's delayed follow-up run before the
        // caller checks it.
        sensor(fingerprintScreen).authenticationSucceeds();
        idle();
    }

    private static void pressBack(Activity activity) {
        // A key-down and key-up pair makes a full Back press that the activity handles.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void idle() {
        // Three clock seconds covers delayed posts from the lock and splash screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void assertRefused(Activity screen, int message) {
        screen.findViewById(R.id.button_save).performClick();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void assertHome() {
        assertTrue(started(null).hasCategory(Intent.CATEGORY_HOME));
    }

    /** Drains the started activities up to the first of this class (null: the first without one). */
    private Intent started(Class<?> screen) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName component = intent.getComponent();
            // With screen null, only an intent without a component matches, such as the home
            // intent. Intents skipped along the way are discarded.
            if (screen == null ? component == null : component != null && component.getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        // The error is raised only after the queue is empty.
        throw new AssertionError((screen == null ? "home" : screen.getSimpleName()) + " was not started");
    }

    private <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /**
     * The child must be finishing already. Its own intent matches the request the parent made, so
     * the result reaches the parent's result handler with the child's result code and data.
     */
    private static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    // --- reading what was stored ---

    private String pref(String key) {
        return PreferenceData.getStringPrefs(key, app);
    }

    private static String passwordRow() {
        // Registration must leave exactly one row. The row is returned as password|type to keep
        // the assertions short.
        try (Cursor row = DatabaseFunctions.db.rawQuery("SELECT Password, Type FROM PasswordMaster", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            return row.getString(0) + "|" + row.getInt(1);
        }
    }

    /**
     * Installs a package under the given label and gives it a MAIN/LAUNCHER activity, so launcher
     * queries find it.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private static String appNames() {
        ArrayList<String> names = new ArrayList<>();
        for (AppDetails details : DatabaseFunctions.getApps(0)) {
            // Every listed app must have an icon. The names are sorted so that the stored order
            // does not affect the comparison.
            assertNotNull(details.getIcon());
            names.add(details.getAppName());
        }
        Collections.sort(names);
        return names.toString();
    }
}
