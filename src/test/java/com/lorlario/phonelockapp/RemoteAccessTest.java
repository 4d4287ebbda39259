/*
 * Robolectric tests that open the Remote Access screen from the main screen's drawer and run it
 * against a local AccountServer, then send SMS Retriever broadcasts to the receiver the splash
 * leaves running. setUp starts the server on a free port and points the "api.server" system
 * property at it. It captures System.out so the printed "Remote access for ...: on/off" lines can
 * be checked, and it stores a PIN lock with the lock-passed flag so screens open without asking.
 * Screen tests use openRemoteAccess, tap and assertPermissionStep, which idle the main looper and
 * read the next started activity. SMS tests first call startSplashAndTurnRemoteAccessOn and then
 * sms. await polls for work done off the main thread, and tearDown undoes the property, stdout,
 * server and static lost flag.
 */
package com.lorlario.phonelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import accountserver.AccountServer;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.lorlario.phonelockapp.app_lockbroadcasts.AppLockBroadcastReceiver;
import com.lorlario.phonelockapp.app_objects.MessageHandler;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.receivers.DeviceAdminSample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Remote access: the Remote Access screen's gates and the server's on/off state, the device admin
 * step, and the commands that arrive by SMS through the receiver the splash registers.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest {
    /**
     * The account name used for sign-up against the server and typed into the sign-in form; the
     * printed on/off lines are matched on it.
     */
    private static final String NUMBER = "15551234567";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects everything written to System.out during a test; the server-state checks search it,
     * and await adds it to its failure message.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    /**
     * A fresh server per test; start(0) lets the system pick a free port, which port() reads back.
     */
    private AccountServer server;

    @Before
    public void setUp() {
        server = AccountServer.start(0);
        // The app builds its API address from this property, so every request goes to this test's
        // server until a test points it elsewhere.
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
        // Kept so tearDown can put the real stdout back.
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
        // a PIN lock is set and the app's own lock screen was passed
        PreferenceData.setStringPrefs("locker", app, "1234");
        AppMainActivity.isPatternTrue = true;
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        System.clearProperty("api.server");
        server.stop();
        // The flag is static and would otherwise carry a lock from one test into the next.
        MessageHandler.isAndroidLost = false;
    }

    // ---- the Remote Access screen ----

    @Test
    public void tapOfflineOrWithoutPremiumLeavesBoxOffAndOkOpensUpgrade() throws Exception {
        RemoteAccessActivity screen = openRemoteAccess();
        // The active network is saved before it is cleared, so the second half of the test can
        // restore it.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the tap stops at the connectivity check: a toast, no dialog and the box stays
        // off.
        CheckBox box = tap(screen);
        assertFalse(box.isChecked());
        assertEquals(app.getString(R.string.no_internet_cnx_found), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Online but without a premium subscription, the same tap shows the upgrade prompt
        // instead.
        tap(screen);
        assertFalse(box.isChecked());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.upgrade_msg),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(UpgradeToPremiumActivity.class.getName(), nextStarted().getComponent().getClassName());
        // No path through this test turns the remote access preference on.
        assertFalse(PreferenceData.getBooleanPrefs("RemoteAccess", app));
    }

    @Test
    public void premiumTapPassesEachGateThenServerTurnsRemoteAccessOnAndOff() throws Exception {
        // Premium is set first so every tap below reaches the permission gates instead of the
        // upgrade prompt.
        Utility.setGoogleWalletSubscibe(app, true);
        get("Login?type=signup&email=" + NUMBER + "&password=secret"); // the user has an account
        // a device whose settings app offers the overlay grant
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "OverlaySettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + app.getPackageName())), settings);
        RemoteAccessActivity screen = openRemoteAccess();

        // The gates are checked in order, and each tap reopens the first one that is still
        // missing: step 1 is the overlay grant, step 2 the accessibility service, and step 3 the
        // device admin. Granting one moves the next tap on to the following step.
        assertPermissionStep(screen, 1);
        ShadowSettings.setCanDrawOverlays(true);
        assertPermissionStep(screen, 2);
        grantAccessibility();
        assertPermissionStep(screen, 3);
        shadowOf(devicePolicy()).setActiveAdmin(new ComponentName(app, DeviceAdminSample.class));
        // With all three steps met, the next gate is notification policy access, opened through
        // the system settings action rather than AppPermissionActivity.
        CheckBox box = tap(screen);
        assertFalse(box.isChecked());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextStarted().getAction());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);

        // the runtime permissions: the system grants them and answers the request
        tap(screen);
        // The next tap asks for runtime permissions; the test reads which ones and the request
        // code so it can answer as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertFalse(box.isChecked());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every requested permission
        // is reported granted.
        int[] granted = new int[request.requestedPermissions.length];
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        // no signed-in number yet: the sign-in screen, and signing in there turns access on
        Intent signInIntent = nextStarted();
        assertEquals(SignInUpActivityNew.class.getName(), signInIntent.getComponent().getClassName());
        // Without a signed-in number no remote access request has been sent yet.
        assertFalse(printed.toString().contains("Remote access for"));
        SignInUpActivityNew signIn = Robolectric.buildActivity(SignInUpActivityNew.class, signInIntent).setup().get();
        ((EditText) signIn.findViewById(R.id.edittext_phonenumber_signin)).setText(NUMBER);
        ((EditText) signIn.findViewById(R.id.edittext_password)).setText("secret");
        signIn.findViewById(R.id.button_signin).performClick();
        // Sign-in talks to the server off the main thread, so the success dialog is awaited rather
        // than checked at once.
        await(() -> shows(ShadowDialog.getLatestDialog(), app.getString(R.string.successfull_login)));
        // while the server does not answer, neither this request nor a tap's leaves access on
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("api.server", "http://127.0.0.1:" + closed.getLocalPort());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !PreferenceData.getBooleanPrefs("RemoteAccess", app));
        // performClick without idling shows the box checked at once, before the request has an
        // answer.
        box.performClick();
        assertTrue(box.isChecked()); // the tap's request is under way
        // When the request fails the box is cleared again and the preference stays off.
        await(() -> !box.isChecked());
        assertFalse(PreferenceData.getBooleanPrefs("RemoteAccess", app));
        // Pointing back at the live server lets the next tap succeed.
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
        tap(screen);
        // The server's printed line, the box and the preference are updated at different moments,
        // so all three are awaited together.
        await(() -> printed.toString().contains("Remote access for " + NUMBER + ": on") && box.isChecked()
                && PreferenceData.getBooleanPrefs("RemoteAccess", app));
        assertTrue(PreferenceData.getBooleanPrefs("RemoteAccess", app));

        // tapping again asks; choosing to turn it off signs out and the server turns it off
        tap(screen);
        // A tap on a box that is already on opens a question instead of clearing the box.
        assertTrue(box.isChecked());
        Dialog ask = ShadowDialog.getLatestDialog();
        // This button is the turn-off choice: it signs out, and the server prints the off state.
        ask.findViewById(R.id.buttonCancel).performClick();
        await(() -> printed.toString().contains("Remote access for " + NUMBER + ": off") && !box.isChecked()
                && !PreferenceData.getBooleanPrefs("RemoteAccess", app));
        assertFalse(ask.isShowing());
        assertFalse(PreferenceData.getBooleanPrefs("RemoteAccess", app));
    }

    @Test
    public void deviceAdminStepAddsDeviceAdminSampleAndThenTheGatePasses() throws Exception {
        // Overlay and accessibility are granted beforehand, so the first tap lands directly on
        // step 3.
        Utility.setGoogleWalletSubscibe(app, true);
        ShadowSettings.setCanDrawOverlays(true);
        grantAccessibility();
        RemoteAccessActivity screen = openRemoteAccess();
        Intent step = assertPermissionStep(screen, 3);
        ActivityController<AppPermissionActivity> permission =
                Robolectric.buildActivity(AppPermissionActivity.class, step).setup();
        // On step 3 the button starts the system screen for adding a device admin.
        permission.get().findViewById(R.id.button_permission).performClick();
        Intent add = nextStarted();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        // The extra names the receiver that the system screen will activate.
        ComponentName admin = add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(new ComponentName(app, DeviceAdminSample.class), admin);
        // the receiver is declared as a device admin whose policies let it lock the screen
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin), PackageManager.GET_META_DATA);
        assertTrue(new DeviceAdminInfo(app, receivers.get(0)).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
        // While the admin is not yet active, the step screen stays open.
        assertFalse(permission.get().isFinishing());

        // the user activates it in the system screen; back on the step, the flow is complete
        shadowOf(devicePolicy()).setActiveAdmin(admin);
        // Resuming makes the step check again; with the admin now active it finishes itself.
        permission.pause().resume();
        assertTrue(permission.get().isFinishing());
        // A tap now passes all three gates and reaches notification policy access.
        tap(screen);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void featureListShowsElevenDifferentFeatureNames() throws Exception {
        RemoteAccessActivity screen = openRemoteAccess();
        int[] dots = {R.id.text_dot_phone_style, R.id.text_dot_lock_unlock, R.id.text_dot_enable_disable,
                R.id.text_dot_alarm, R.id.text_dot_vibrate, R.id.text_dot_logs, R.id.text_dot_text_to_speech,
                R.id.text_dot_gps, R.id.text_dot_message_picture, R.id.text_dot_list_apps, R.id.text_dot_message_popup};
        Set<String> names = new HashSet<>();
        for (int dot : dots) {
            // Each dot view sits in a row whose second child holds the feature name.
            ViewGroup row = (ViewGroup) screen.findViewById(dot).getParent();
            assertTrue(row.isShown());
            String name = ((TextView) row.getChildAt(1)).getText().toString();
            // Names of three characters or fewer fail, which rules out empty rows.
            assertTrue(name, name.length() > 3);
            names.add(name);
        }
        // The set drops repeats, so a size of 11 proves that the eleven rows all have different
        // names.
        assertEquals(11, names.size());
    }

    // ---- commands by SMS ----

    @Test
    public void smsToPremiumUserWithRemoteAccessReachesMessageHandlerAndIsSpoken() throws Exception {
        // After this helper, each sms call reaches the SMS receiver with premium and remote access
        // on.
        startSplashAndTurnRemoteAccessOn();
        // The text after the key is URL-encoded and decoded before it is spoken: %20 becomes a
        // space and %3F a question mark.
        sms("text_to_speech=Where%20is%20my%20phone%3F");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never finishes initialising by itself; calling onInit with SUCCESS
        // lets the queued text be spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Where is my phone?", shadowOf(tts).getLastSpokenText());
        // encoded text before the key: the argument is still the text after it
        sms("Lost%20phone text_to_speech=Call me");
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Call me", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void smsCarriesNoCommandWithoutPremiumRemoteAccessSuccessOrAKey() throws Exception {
        // Each message before the last one misses one condition, and none of them may have any
        // effect.
        startSplashAndTurnRemoteAccessOn();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // First condition: remote access is off.
        PreferenceData.setBooleanPrefs("RemoteAccess", app, false);
        sms("vibration_nb=3");
        PreferenceData.setBooleanPrefs("RemoteAccess", app, true);
        // Second condition: the premium subscription is off.
        Utility.setGoogleWalletSubscibe(app, false);
        sms("vibration_nb=3");
        Utility.setGoogleWalletSubscibe(app, true);
        // a carrier-billing code goes to its own path, which waits for a server
        sms("Your code is 1234 vibration_nb=3");
        // A broadcast with a TIMEOUT status carries text but must not be treated as a command.
        Intent timeout = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "vibration_nb=3");
        app.sendBroadcast(timeout);
        // Words close to real keys but not matching any, so no command is recognised.
        sms("vibration=3 alarm=2 message=Hello lock");
        shadowOf(Looper.getMainLooper()).idle();
        // None of the rejected messages vibrated, spoke, showed a dialog or marked the phone lost.
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(MessageHandler.isAndroidLost);

        // With every condition met, the same text vibrates: 3 becomes 3000 ms, so the number
        // counts seconds.
        sms("vibration_nb=3");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(3000, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void alarmSoundsTheAlarmToneForTheGivenSeconds() throws Exception {
        startSplashAndTurnRemoteAccessOn();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is recorded so the test can inspect the alarm tone's
        // player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Any source is reported as 1000 ms long with no preparation delay, so the player can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        sms("alarm_pop=2");
        // The player created last is the one the alarm command made.
        MediaPlayer tone = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tone).getState());
        // Looping keeps a 1000 ms tone sounding for the whole 2 seconds.
        assertTrue(tone.isLooping());
        // At 1.9 s of simulated time the tone still plays; by 2.1 s the player has been released
        // (END), so 2 means two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tone).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tone).getState());
    }

    @Test
    public void popupsShowTheirDecodedTextOverOtherApps() throws Exception {
        startSplashAndTurnRemoteAccessOn();
        // The popup text is URL-decoded, so %20 turns into spaces.
        sms("message_pop=Call%20me%20on%20555-0100");
        assertPopup("Call me on 555-0100");
        // Encoded words before the key do not change the argument, which is the plain text after
        // it.
        sms("Found%20it%3F message_pop=Call me");
        assertPopup("Call me");
        // text before the key is encoded too; the argument is still the text after the key
        sms("Lost%20phone%21 message_picture=Reward%3A%20100%24");
        assertPopup("Reward: 100$");
    }

    @Test
    public void lockCommandLocksThroughDeviceAdminAndKeepsLockScreensAwayUntilUnlock() throws Exception {
        startSplashAndTurnRemoteAccessOn();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Without an active device admin the lock command does nothing and does not mark the phone
        // lost.
        sms("lock_unlock=lock");
        assertFalse(keyguard.isDeviceLocked()); // no device admin yet: nothing is locked
        assertFalse(MessageHandler.isAndroidLost);

        shadowOf(devicePolicy()).setActiveAdmin(new ComponentName(app, DeviceAdminSample.class));
        sms("lock_unlock=lock");
        // With the admin active the device locks and the static lost flag is set.
        assertTrue(keyguard.isDeviceLocked());
        assertTrue(MessageHandler.isAndroidLost);
        // While the phone is marked lost, opening a locked app starts no lock screen.
        openLockedApp();
        assertNull(nextStarted());

        // Unlock clears the flag, and a locked app brings up the app's PIN screen again.
        sms("lock_unlock=unlock");
        assertFalse(MessageHandler.isAndroidLost);
        openLockedApp();
        assertEquals(PasswordActivityNew.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- helpers ----

    private RemoteAccessActivity openRemoteAccess() throws Exception {
        // A new main screen is built on every call; setup lays out the drawer so the sixth row,
        // index 5, exists as a child.
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.list_drawer);
        drawer.performItemClick(drawer.getChildAt(5), 5, 5);
        Intent intent = nextStarted();
        assertEquals(RemoteAccessActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent so it gets the same extras the app sent.
        return Robolectric.buildActivity(RemoteAccessActivity.class, intent).setup().get();
    }

    /**
     * Idling after the click runs the work the click posted, so callers can assert on its outcome.
     */
    private CheckBox tap(RemoteAccessActivity screen) {
        CheckBox box = screen.findViewById(R.id.checkbox_remote_access);
        box.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return box;
    }

    /** A tap opens the given step of AppPermissionActivity and leaves the box off. */
    private Intent assertPermissionStep(RemoteAccessActivity screen, int step) {
        assertFalse(tap(screen).isChecked());
        Intent intent = nextStarted();
        assertEquals(AppPermissionActivity.class.getName(), intent.getComponent().getClassName());
        // A missing extra reads as 0, which never matches a step, so it fails the check.
        assertEquals(step, intent.getIntExtra("permission", 0));
        return intent;
    }

    private void grantAccessibility() {
        ContentResolver resolver = app.getContentResolver();
        // The platform lists enabled accessibility services in this secure setting as
        // "package/class" entries; this one names the app's WindowChangeDetectingService.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, app.getPackageName()
                + "/com.lorlario.phonelockapp.app_lockbroadcasts.WindowChangeDetectingService");
    }

    private DevicePolicyManager devicePolicy() {
        return (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Idling first records activity starts posted to the main looper; each call takes one started
     * intent, or null when there is none.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The splash registers SMSReceiver and closes, unregistering it; the manifest's SMSReceiver
     * goes on. Then the test's user is premium and has remote access on.
     */
    private void startSplashAndTurnRemoteAccessOn() throws Exception {
        // an installed app is signed; Robolectric's package has no signature
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        // setup runs the splash through create, start and resume.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The SMS receiver is registered only after the splash's own work, so the test waits for a
        // registered receiver that filters the retriever action.
        await(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.intentFilter.hasAction(SmsRetriever.SMS_RETRIEVED_ACTION)));
        // Draining the started intents leaves later nextStarted calls with only what the SMS tests
        // cause.
        while (nextStarted() != null) {
            // the screens the splash goes on to are not part of this
        }
        // Destroying the splash unregisters its receiver, so only the manifest's SMSReceiver
        // handles the broadcasts below.
        splash.pause().stop().destroy();
        // Dialogs from the splash are forgotten, so getLatestDialog later sees only dialogs from
        // commands.
        ShadowDialog.reset();
        Utility.setGoogleWalletSubscibe(app, true);
        PreferenceData.setBooleanPrefs("RemoteAccess", app, true);
    }

    /**
     * Sends the broadcast the SMS Retriever would send for a received message, with a SUCCESS
     * status, and idles so the receiver and what it posts have run before returning.
     */
    private void sms(String message) {
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(Dialog dialog, String message) {
        // A null or hidden dialog, or one without the standard message view, counts as not showing
        // the text.
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return view != null && message.equals(view.getText().toString());
    }

    private void assertPopup(String text) {
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // TYPE_APPLICATION_OVERLAY is the window type for drawing over other apps, which needs the
        // overlay grant.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, popup.getWindow().getAttributes().type);
        assertEquals(text, ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        // Dismissing leaves no popup showing when the next command is checked.
        popup.dismiss();
    }

    /** What WindowChangeDetectingService broadcasts when a locked app comes to the front. */
    private void openLockedApp() {
        // setClass makes the broadcast explicit to AppLockBroadcastReceiver; the package extra
        // names some locked app.
        app.sendBroadcast(new Intent(AppLockBroadcastReceiver.RESTRICTED_APP_STARTED_BROADCAST)
                .setClass(app, AppLockBroadcastReceiver.class).putExtra("protectedpackagename", "com.example.mail"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void get(String api) throws Exception {
        // Calls the server's API directly, bypassing the app; HttpURLConnection throws on an error
        // status, so a refused call fails the test.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/phoneguard/Apis/" + api).openStream()) {
            assertNotNull(in);
        }
    }

    /**
     * Polls up to 500 times 20 ms, about 10 seconds, idling the main looper between checks so
     * callbacks posted from background work can run.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out " + printed, condition.call());
    }
}
