/*
 * Robolectric tests drive the profile screens, the device-control step and the accessibility lock
 * service against the app database reached through the static DatabaseFunctions handle. Before
 * each test, prepare reopens that handle, stores a PIN lock, sets the app's static flags, runs
 * paused AsyncTasks inline and opens both permission gates; tearDown closes the handle. Tests seed
 * rows with profile, open the main activity on a drawer row with openSection, and read results
 * back three ways: through the DatabaseFunctions queries, through the started-activity queue
 * (lastStarted, started) and through the latest dialog (answer, dialogMessage). Activity starts
 * pile up in one queue, so lastStarted drains it and each check sees only the newest start.
 */
package com.lorlario.phonelockapp;

import static com.lorlario.phonelockapp.databases.DatabaseFunctions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorlario.phonelockapp.app_lockbroadcasts.WindowChangeDetectingService;
import com.lorlario.phonelockapp.app_objects.DeviceInfo;
import com.lorlario.phonelockapp.app_objects.Globals;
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
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;

/** Profiles are created, edited, switched (applying the device controls) and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // prepare runs before every test because the database handle and the app flags it sets are
        // statics that persist between tests in the same class loader.
        prepare(app);
    }

    @After
    public void tearDown() {
        // This pairs with openDB in prepare; the next prepare also nulls the static field before
        // reopening, so a handle left open cannot carry over.
        DatabaseFunctions.closeDB();
    }

    /** A PIN lock already set and passed, background tasks run in turn, every gate open. */
    static void prepare(Application app) {
        DatabaseFunctions.db = null; // the static handle still points at an earlier test's database
        DatabaseFunctions.openDB(app);
        PreferenceData.setStringPrefs("locker", app, "1234");
        PreferenceData.setIntPref("Type", app, 0);
        AppMainActivity.isPatternTrue = true;
        Utility.isActiveUser = true;
        // With the executor replaced by Runnable::run, each AsyncTask's background step runs on
        // the calling thread as soon as it is executed. Only the main looper then needs idling for
        // its results to be delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        gates(app, true, true);
    }

    /**
     * policyAccess sets the shadowed notification policy grant. accessibility writes
     * ACCESSIBILITY_ENABLED as 1 or 0, while the enabled-services string always names the app's
     * window service, so between calls only that 0/1 flag changes.
     */
    static void gates(Context app, boolean policyAccess, boolean accessibility) {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(policyAccess);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, accessibility ? 1 : 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.lorlario.phonelockapp/.app_lockbroadcasts.WindowChangeDetectingService");
    }

    /**
     * The profile row is saved first, and its id is then read back by name, because saveProfile's
     * result is not used. The device settings are stored under that id exactly as passed; for
     * example, profile("Work", 0, 1, 1, 1, "Silent") gives an inactive Work profile with wifi,
     * bluetooth and data all 1.
     */
    static int profile(String name, int active, int wifi, int bluetooth, int data, String mode) {
        saveProfile(name, active);
        int id = isProfileAlreadyCreated(name).getId();
        saveProfileDetails(id, wifi, bluetooth, data, mode);
        return id;
    }

    /**
     * The drawer row goes into the static Globals field before the activity is built, so the
     * activity opens on that section; row 1 is the profile list in these tests.
     */
    static AppMainActivity openSection(int drawerRow) {
        Globals.SelectedDrawerItemPosition = drawerRow;
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Runs the tasks already due on the paused main looper without advancing its clock; work
     * posted with a delay stays queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the newest started intent, or null when nothing was started. Older intents are
     * dropped, so the next call only sees starts made after this one.
     */
    static Intent lastStarted(Application app) {
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    /**
     * Gives the class name for explicit intents and the action for implicit ones such as a
     * settings screen. Nothing started means lastStarted returns null, and this then throws
     * NullPointerException.
     */
    static String started(Application app) {
        Intent i = lastStarted(app);
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    /**
     * Searches depth first, root included, visiting children in index order and returning the
     * first instance of type, or null. The loop condition tests instanceof ViewGroup before each
     * cast, so a leaf view simply ends the loop.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the text (if any) into the latest dialog and presses its positive or negative button. */
    static void answer(String text, boolean positive) {
        // button1 and button2 are the platform ids AlertDialog gives its positive and negative
        // buttons; idling afterwards lets the work posted by the click run.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (text != null) {
            find(dialog, EditText.class).setText(text);
        }
        dialog.findViewById(positive ? android.R.id.button1 : android.R.id.button2).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    @Test
    public void addButtonAsksNameSavesProfileAndOpensEditor() {
        AppMainActivity main = openSection(1);
        main.findViewById(R.id.fab).performClick();
        // Two spaces count as no name: a toast is shown and no profile row is written.
        answer("  ", true);
        assertEquals(app.getString(R.string.profile_name_required), ShadowToast.getTextOfLatestToast());
        assertTrue(getProfiles().isEmpty());

        main.findViewById(R.id.fab).performClick();
        answer("Work", true);
        ProfileInformation work = isProfileAlreadyCreated("Work");
        ProfileInformation details = getProfileDetails(work.getId());
        // A new profile's details start as wifi, bluetooth and data 0 with mode Normal, which
        // concatenate to "000Normal".
        assertEquals("000Normal", "" + details.getIsWifiEnable() + details.getIsBluetoothEnable()
                + details.getIsMobileDataEnable() + details.getPhoneMode());
        Intent editor = lastStarted(app);
        assertEquals(AddLockProfileActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("" + work.getId(), editor.getStringExtra("ProfileId"));
        assertEquals("Work", editor.getStringExtra("ProfileName"));
        assertEquals(1, ((ListView) main.findViewById(R.id.list_profile)).getAdapter().getCount());

        // without a lock the user is sent to set one
        PreferenceData.setStringPrefs("locker", app, null);
        main.findViewById(R.id.fab).performClick();
        assertEquals(app.getString(R.string.set_app_lock), dialogMessage());
        answer(null, true);
        assertEquals(RegisterPasswordActivity.class.getName(), started(app));
    }

    /**
     * ProfileId goes in as a String, the form the add button sends. Idling lets the app list
     * loaded at start get bound before the test reads the rows.
     */
    private Activity openEditor(int id) {
        Intent intent = new Intent(app, AddLockProfileActivity.class)
                .putExtra("ProfileId", "" + id).putExtra("ProfileName", "Work").putExtra("isactive", false);
        Activity editor = Robolectric.buildActivity(AddLockProfileActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so row must be
     * on screen.
     */
    private static CheckBox lockBox(RecyclerView list, int row) {
        return (CheckBox) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.check_locker);
    }

    @Test
    public void editorLocksAppsSearchesAndKeepsPremiumSettings() {
        int work = profile("Work", 0, 0, 0, 0, "Normal");
        BitmapDrawable icon = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        saveApps("Calendar", "com.example.calendar", icon);
        saveApps("Maps", "com.example.maps", icon);
        // Notes is inserted with only a name and package, unlike the two saveApps rows, giving
        // three listed apps, one of them with no icon.
        DatabaseFunctions.db.execSQL("INSERT INTO ApplicationListMaster (AppName, PackageName) VALUES ('Notes', 'com.example.notes')");
        // With the subscription recorded, the editor shows the premium settings block; the test
        // checks this below and clears the flag at the end.
        Utility.setGoogleWalletSubscibe(app, true);

        Activity editor = openEditor(work);
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.list_app);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is Maps. The first click locks it for this profile, and the second click unlocks
        // it again.
        lockBox(list, 1).performClick();
        assertTrue(isApplicationSecureForProfile("com.example.maps", work));
        lockBox(list, 1).performClick();
        assertFalse(isApplicationSecureForProfile("com.example.maps", work));

        editor.findViewById(R.id.action_search).performClick();
        idle();
        // An upper-case query still matches Maps, so the filter ignores case and leaves one row.
        find(editor.getWindow().getDecorView(), SearchView.class).setQuery("MAP", false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Maps", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.textview_appname));
        // the filter's background step leaves the shown rows as they are until its results are published
        ReflectionHelpers.callInstanceMethod(((Filterable) list.getAdapter()).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, ""));
        assertEquals(1, list.getAdapter().getItemCount());
        // an app without icon bytes, bound into the row that showed the locked Maps, gets its own box
        lockBox(list, 0).performClick();
        // Switching the query to NOTES rebinds row 0 from Maps, whose box was just checked, to
        // Notes. An unchecked box here shows that the checked state is not carried over to the new
        // app.
        find(editor.getWindow().getDecorView(), SearchView.class).setQuery("NOTES", false);
        idle();
        assertFalse(lockBox(list, 0).isChecked());
        lockBox(list, 0).performClick();
        assertTrue(isApplicationSecureForProfile("com.example.notes", work));

        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_additional).getVisibility());
        // Each click is saved at once with no separate save step, so the details read wifi 1,
        // bluetooth 0, data 1 and Vibrate.
        editor.findViewById(R.id.checkbox_wifi).performClick();
        editor.findViewById(R.id.checkbox_mobile_data).performClick();
        editor.findViewById(R.id.radio_phone_vibrate).performClick();
        ProfileInformation details = getProfileDetails(work);
        assertEquals("101Vibrate", "" + details.getIsWifiEnable() + details.getIsBluetoothEnable()
                + details.getIsMobileDataEnable() + details.getPhoneMode());

        // A fresh editor loads the stored details back into the checkboxes and the radio group.
        Activity reopened = openEditor(work);
        assertTrue(((CheckBox) reopened.findViewById(R.id.checkbox_wifi)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.checkbox_mobile_data)).isChecked());
        assertTrue(((RadioButton) reopened.findViewById(R.id.radio_phone_vibrate)).isChecked());

        Utility.setGoogleWalletSubscibe(app, false);
        assertEquals(View.GONE, openEditor(work).findViewById(R.id.layout_additional).getVisibility());
    }

    /**
     * getChildAt counts the child views that are laid out, which matches adapter position only
     * while the list sits at its top.
     */
    private static View selector(AppMainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.list_profile);
        return list.getChildAt(row).findViewById(R.id.imageview_selector);
    }

    @Test
    public void selectorActivatesOnlyThatProfileAndAppliesIt() {
        int home = profile("Home", 1, 0, 0, 0, "Normal");
        int work = profile("Work", 0, 1, 1, 1, "Silent");
        WifiManager wifi = app.getSystemService(WifiManager.class);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Wifi and bluetooth start off, so the later checks show that the switch itself turned
        // them on.
        wifi.setWifiEnabled(false);
        BluetoothAdapter.getDefaultAdapter().disable();
        AppMainActivity main = openSection(1);

        gates(app, false, true);
        selector(main, 1).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started(app));
        // With the policy granted but accessibility off, the tap leads to AppPermissionActivity.
        // Home stays active and wifi is untouched.
        gates(app, true, false);
        selector(main, 1).performClick();
        Intent permission = lastStarted(app);
        assertEquals(AppPermissionActivity.class.getName(), permission.getComponent().getClassName());
        assertEquals(2, permission.getIntExtra("permission", 0));
        assertEquals(home, getActiveProfile().getId());
        assertFalse(wifi.isWifiEnabled());

        // Once both gates pass, Work becomes the only active profile and Home is remembered as
        // last active. Work's settings of 1, 1, 1 and Silent then reach wifi, bluetooth, mobile
        // data and the ringer.
        gates(app, true, true);
        selector(main, 1).performClick();
        assertEquals(work, getActiveProfile().getId());
        assertEquals(0, getProfiles().get(0).getIsActive());
        assertEquals(home, Utility.getLastActiveProfile(app));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(app.getSystemService(TelephonyManager.class).isDataEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // tapping the active profile again leaves none active
        selector(main, 1).performClick();
        assertNull(getActiveProfile());
    }

    @Test
    public void setControlsSkipsNullAndAppliesEachStepOnItsOwn() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        AudioManager audio = app.getSystemService(AudioManager.class);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(phone).setDataEnabled(true);
        // A null profile leaves wifi, data and the ringer exactly as they were.
        DeviceInfo.setControls(app, null);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false); // no adapter: that step fails alone
        // This profile turns wifi and data off and sets vibrate; all three changes land even
        // though the bluetooth step has no adapter.
        DeviceInfo.setControls(app, new ProfileInformation(1, 0, 1, 0, "Vibrate"));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(phone.isDataEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void longPressDeletesProfileAfterConfirming() {
        int home = profile("Home", 0, 0, 0, 0, "Normal");
        profile("Work", 0, 0, 0, 0, "Normal");
        AppMainActivity main = openSection(1);
        ListView list = (ListView) main.findViewById(R.id.list_profile);

        // The long-click listener is called directly for row 1, Work. The negative button cancels,
        // so both rows stay.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertEquals(app.getString(R.string.want_to_delete_profile), dialogMessage());
        answer(null, false);
        assertEquals(2, list.getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        answer(null, true);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, getProfiles().size());
        assertEquals(home, getProfiles().get(0).getId());
    }

    @Test
    public void appsLockedForTheActiveProfileOpenTheLockScreen() throws Exception {
        int home = profile("Home", 1, 0, 0, 0, "Normal");
        int work = profile("Work", 0, 0, 0, 0, "Normal");
        // Maps is locked only for Work while Home is active, so the first event starts nothing.
        lockApplication("Maps", "com.example.maps", work, 1);
        WindowChangeDetectingService service = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
        // onServiceConnected is protected on AccessibilityService, so reflection calls it as the
        // system would when binding the service.
        Method connected = WindowChangeDetectingService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.maps");
        event.setClassName("com.example.maps.MainActivity");

        service.onAccessibilityEvent(event);
        idle();
        assertNull(lastStarted(app));

        // After Work becomes active, the same window event opens the lock screen for the package,
        // and Home is kept as the last active profile.
        updateActiveProfile(work, app);
        service.onAccessibilityEvent(event);
        idle();
        Intent lock = lastStarted(app);
        assertEquals(PasswordActivityNew.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.example.maps", lock.getStringExtra("protectedpackagename"));
        assertEquals(home, Utility.getLastActiveProfile(app));

        // back to the app last unlocked after more than 3 s: the lock names the active profile too
        PreferenceData.setStringPrefs("LastPackage", app, "com.example.maps");
        // LastTime is stored in seconds, so now minus 4 is past the 3 s window.
        PreferenceData.setLongPref("LastTime", app, System.currentTimeMillis() / 1000 - 4);
        // The launcher event moves the foreground package away, so the following Maps event counts
        // as a return to the last unlocked app.
        event.setPackageName("com.example.launcher");
        service.onAccessibilityEvent(event);
        event.setPackageName("com.example.maps");
        service.onAccessibilityEvent(event);
        idle();
        // The newest broadcast carries the active profile's id under profileId.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(work, sent.get(sent.size() - 1).getIntExtra("profileId", -1));
    }
}
