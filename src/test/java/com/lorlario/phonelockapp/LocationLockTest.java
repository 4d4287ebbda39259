/*
 * Tests the Wi-Fi location lock from the list screen through CreateLockLocationActivity to the
 * database, and checks the broadcast handling that switches profiles. setUp resets the static
 * state of DatabaseFunctions, Globals, Utility and AppMainActivity, then opens a fresh database.
 * It creates two profiles, Quiet and Loud, and two configured networks, and it grants every
 * permission and setting that the save path checks. The UI tests click through the activities that
 * Robolectric's application shadow reports as started, and waitFor lets background tasks finish
 * and post their results. The broadcast tests connect WindowChangeDetectingService through
 * reflection, then use sendWifiState to set the connection info and send
 * NETWORK_STATE_CHANGED_ACTION.
 */
package com.lorlario.phonelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorlario.phonelockapp.app_lockbroadcasts.WindowChangeDetectingService;
import com.lorlario.phonelockapp.app_objects.Globals;
import com.lorlario.phonelockapp.app_objects.LocationLockDetail;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Location lock: creating, editing, listing and deleting a Wi-Fi location, and the
 * receiver switching the near and away profiles on network-change broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationLockTest {

    private Application app;
    /**
     * quiet and loud hold the database ids of the two profiles that setUp creates.
     */
    private int quiet, loud;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DatabaseFunctions.db = null; // static: would still point at the previous test's database
        // LastSSID is static like db. Clearing it keeps a network remembered during an earlier
        // test from counting as the network the device is leaving.
        Globals.LastSSID = "";
        Utility.isActiveUser = true;
        // With isPatternTrue set, AppMainActivity opens without starting its lock screen.
        // LockSetupTest shows that when the flag is false, resuming the main screen starts
        // PasswordActivityNew.
        AppMainActivity.isPatternTrue = true;
        // These match what PIN registration stores (locker holds the PIN and Type is 0), so the
        // app counts as already registered.
        PreferenceData.setStringPrefs("locker", app, "1234");
        PreferenceData.setIntPref("Type", app, 0);
        DatabaseFunctions.openDB(app);
        // Quiet has its Wi-Fi flag set to 1 and Loud has it at 0. The broadcast test relies on
        // Wi-Fi being enabled after Quiet is applied.
        quiet = profile("Quiet", 1, "Silent");
        loud = profile("Loud", 0, "Normal");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Row 0 of the network spinner is not a network, because saving with it gives choose_wifi.
        // Row 1 is Office and row 2 is Home, in the order the networks are added here.
        for (String ssid : new String[]{"Office", "Home"}) {
            WifiConfiguration config = new WifiConfiguration();
            // The system keeps SSIDs in quotes, but the saved location holds the bare name, as the
            // assertions on getSsid show.
            config.SSID = "\"" + ssid + "\"";
            wifi.addNetwork(config);
        }
        // By default every condition that the save path checks is met.
        // saveStopsAtEachMissingCondition removes them one at a time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // This value names the app's own WindowChangeDetectingService as an enabled accessibility
        // service.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.lorlario.phonelockapp/.app_lockbroadcasts.WindowChangeDetectingService");
    }

    @After
    public void closeDatabase() {
        DatabaseFunctions.closeDB();
    }

    @Test
    public void locationIsCreatedEditedListedAndDeleted() {
        // This drawer position opens the screen that holds list_location.
        Globals.SelectedDrawerItemPosition = 3;
        Activity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.list_location);
        // The adapter is set only after the background load finishes, so the test polls instead of
        // reading it at once.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_empty_state).getVisibility());

        main.findViewById(R.id.fab_create_location).performClick();
        CreateLockLocationActivity create = startNext(CreateLockLocationActivity.class);
        // Profile spinners list "no profile" at row 0, then Quiet and Loud in creation order. So
        // near row 1 is Quiet, away row 2 is Loud, and wifi row 2 is Home.
        fill(create, "Home", 2, 1, 2);
        // the chosen last rows are the items the spinners report
        assertEquals("\"Home\"", ((WifiConfiguration) ((Spinner) create.findViewById(R.id.spinner_wifi)).getSelectedItem()).SSID);
        assertEquals(loud, ((ProfileInformation) ((Spinner) create.findViewById(R.id.spinner_away_operation)).getSelectedItem()).getId());
        create.findViewById(R.id.save).performClick();
        LocationLockDetail saved = DatabaseFunctions.getSavedLocation("Home");
        assertEquals("Home", saved.getSsid());
        assertEquals(quiet, saved.getNearProfileId());
        assertEquals(loud, saved.getAwayProfileId());
        assertTrue(create.isFinishing());
        // The list on the main screen refreshes after the save without being rebuilt, and it now
        // holds one entry.
        assertEquals(1, list.getAdapter().getCount());

        // a tap opens the entry for editing, with its network and profiles chosen
        shadowOf(list).performItemClick(0);
        CreateLockLocationActivity edit = startNext(CreateLockLocationActivity.class);
        assertEquals("Home", ((EditText) edit.findViewById(R.id.edittext_time_name)).getText().toString());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinner_wifi)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spinner_near_operation)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinner_away_operation)).getSelectedItemPosition());
        // The edit chooses Office, Loud for near, and row 0 for away, which stores 0 as the away
        // profile id.
        fill(edit, "Work", 1, 2, 0);
        edit.findViewById(R.id.save).performClick();
        // Reading the entry by the original id checks that the save updated the row instead of
        // adding a second one.
        LocationLockDetail updated = DatabaseFunctions.getSavedLocationById(saved.getId());
        assertEquals("Work", updated.getName());
        assertEquals("Office", updated.getSsid());
        assertEquals(loud, updated.getNearProfileId());
        assertEquals(0, updated.getAwayProfileId());
        assertEquals("Work", ((LocationLockDetail) list.getAdapter().getItem(0)).getName());

        // a long press deletes after confirmation
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion finishes in work posted to the main looper, so the looper must idle before
        // the database and the list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DatabaseFunctions.getSavedLocationById(saved.getId()));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_empty_state).getVisibility());
    }

    @Test
    public void saveStopsAtEachMissingCondition() {
        // Each click on save reports only the first condition still unmet. Every step then fixes
        // that condition and breaks the next one.
        CreateLockLocationActivity create = startCreate();
        View save = create.findViewById(R.id.save);

        save.performClick();
        assertEquals(create.getString(R.string.your_name), latestAlertMessage());
        fill(create, "Home", 0, 1, 0);
        save.performClick();
        assertEquals(create.getString(R.string.choose_wifi), latestAlertMessage());
        fill(create, "Home", 1, 0, 0);
        save.performClick();
        assertEquals(create.getString(R.string.choose_atleast_one), latestAlertMessage());

        // A location with only an away profile is complete, so the next click reaches the
        // permission checks.
        fill(create, "Home", 1, 0, 1);
        // The denial stays in place. The requested permissions list has fine location at index 1.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        save.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(create).getLastRequestedPermission().requestedPermissions[1]);

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        save.performClick();
        Intent permissions = shadowOf(app).getNextStartedActivity();
        assertEquals(AppPermissionActivity.class.getName(), permissions.getComponent().getClassName());
        // The permission screen gets an extra named permission with value 2 when accessibility is
        // switched off.
        assertEquals(2, permissions.getIntExtra("permission", 0));

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(false);
        save.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
        // None of the blocked clicks stored the location.
        assertNull(DatabaseFunctions.getSavedLocation("Home"));
    }

    @Test
    public void withoutProfilesOrNetworksTheScreenSaysSo() {
        // With no profiles and no configured networks, the create screen shows both problems as
        // soon as it opens.
        DatabaseFunctions.deleteProfile(quiet);
        DatabaseFunctions.deleteProfile(loud);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            wifi.removeNetwork(config.networkId);
        }
        CreateLockLocationActivity create = startCreate();
        // The no_profiles message is in a support-library AlertDialog, which ShadowDialog sees.
        // The network message is in a framework AlertDialog, which ShadowAlertDialog tracks, so
        // each message is read from its own kind of dialog.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(create.getString(R.string.no_profiles),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        assertEquals(create.getString(R.string.no_wifi_networks_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void wifiBroadcastAppliesNearProfileOnArrivalAndAwayProfileOnLeaving() throws Exception {
        // saveLocation takes a name, the bare SSID, the near profile and the away profile.
        DatabaseFunctions.saveLocation("Home", "Home", quiet, loud);
        Utility.setGoogleWalletSubscibe(app, true);
        DatabaseFunctions.closeDB(); // as in a process the system started for the service alone
        // With db cleared, the receiver has to open the database itself before it can look up the
        // location.
        DatabaseFunctions.db = null;
        connectAccessibilityService();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // Connecting to Home applies Quiet: it becomes the active profile, the ringer goes silent,
        // and Wi-Fi stays enabled because of Quiet's Wi-Fi flag.
        sendWifiState("Home", NetworkInfo.DetailedState.CONNECTED);
        assertEquals(quiet, DatabaseFunctions.getActiveProfile().getId());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());

        // A disconnect with no SSID counts as leaving Home, so Loud is applied and the ringer
        // returns to normal.
        sendWifiState(null, NetworkInfo.DetailedState.DISCONNECTED);
        assertEquals(loud, DatabaseFunctions.getActiveProfile().getId());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void wifiSwitchingNeedsAPremiumActiveUserAndASavedNetwork() throws Exception {
        DatabaseFunctions.saveLocation("Home", "Home", quiet, loud);
        connectAccessibilityService();

        // Premium has not been set yet, so the connection changes nothing.
        sendWifiState("Home", NetworkInfo.DetailedState.CONNECTED); // not premium
        assertNull(DatabaseFunctions.getActiveProfile());
        Utility.setGoogleWalletSubscibe(app, true);
        Utility.isActiveUser = false;
        sendWifiState("Home", NetworkInfo.DetailedState.CONNECTED);
        assertNull(DatabaseFunctions.getActiveProfile());
        Utility.isActiveUser = true;
        // Cafe is not a saved location, so connecting to it applies nothing.
        sendWifiState("Cafe", NetworkInfo.DetailedState.CONNECTED); // not a saved location
        assertNull(DatabaseFunctions.getActiveProfile());

        // moving from the saved network to another one counts as leaving it
        sendWifiState("Home", NetworkInfo.DetailedState.CONNECTED);
        sendWifiState("Cafe", NetworkInfo.DetailedState.CONNECTED);
        assertEquals(loud, DatabaseFunctions.getActiveProfile().getId());
    }

    /**
     * Saves a profile under a new name, looks up its id by that name, stores the Wi-Fi flag and
     * ringer mode for it, and returns the id.
     */
    private int profile(String name, int wifi, String mode) {
        DatabaseFunctions.saveProfile(name, 0);
        int id = DatabaseFunctions.isProfileAlreadyCreated(name).getId();
        DatabaseFunctions.saveProfileDetails(id, wifi, 0, 0, mode);
        return id;
    }

    private CreateLockLocationActivity startCreate() {
        CreateLockLocationActivity create = Robolectric.buildActivity(CreateLockLocationActivity.class).setup().get();
        // Idling lets the spinners load their networks and profiles, and lets any dialogs appear,
        // before the test reads them.
        idle();
        return create;
    }

    private <T extends Activity> T startNext(Class<T> type) {
        // Takes the next queued intent. The assertion fails if the intent was started for a
        // different class.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void fill(Activity screen, String name, int wifi, int near, int away) {
        ((EditText) screen.findViewById(R.id.edittext_time_name)).setText(name);
        ((Spinner) screen.findViewById(R.id.spinner_wifi)).setSelection(wifi);
        ((Spinner) screen.findViewById(R.id.spinner_near_operation)).setSelection(near);
        ((Spinner) screen.findViewById(R.id.spinner_away_operation)).setSelection(away);
        // Idling runs the selection callbacks that the spinners post, so the screen sees the new
        // choices before a save click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestAlertMessage() {
        // Reads the message of the latest framework AlertDialog, which is where the save checks
        // show their text.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Connects the accessibility service as the system does, which registers the receiver. */
    private void connectAccessibilityService() throws Exception {
        // setupService creates the service. onServiceConnected is not public, so reflection calls
        // it to register the receiver the way the system would on connecting.
        WindowChangeDetectingService service = Robolectric.setupService(WindowChangeDetectingService.class);
        Method connected = WindowChangeDetectingService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
    }

    /** What the system does on a Wi-Fi change: new connection info, then the broadcast. */
    private void sendWifiState(String ssid, NetworkInfo.DetailedState state) {
        // When ssid is null, the info keeps no SSID set, as it would for a disconnect.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // The detailed state and the plain state both follow the connected flag, so DISCONNECTED
        // gives a network that is down on both counts.
        boolean connected = state == NetworkInfo.DetailedState.CONNECTED;
        NetworkInfo network = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        // The broadcast is delivered through the main looper, so idling runs the receiver before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle() {
        // The condition is never true, so this always runs all 25 rounds: 0.5 s of real time and
        // 2.5 s of clock.
        waitFor(() -> false);
    }

    /** Background tasks run on real threads: lets them finish and their results post. */
    private static void waitFor(BooleanSupplier done) {
        // The condition is checked before each round. A condition that is already true costs no
        // wait, and a condition that stays false ends after 25 rounds of 20 ms real sleep plus 100
        // ms of clock each.
        for (int i = 0; i < 25 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
