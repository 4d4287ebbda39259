/*
 * Robolectric tests that drive the app list in AppMainActivity against a real database that is
 * opened fresh for each test. setUp clears the statics an earlier test left behind, stores a
 * finished PIN registration, saves three apps and switches accessibility on. Only then does it
 * build the activity, and it waits for the list adapter to be set. The tests click switches, the
 * search fields, sort and the lock-all box, then read the result back from the rows on screen or
 * from DatabaseFunctions. The helpers rows, answer, waitFor and idle each drain the main looper,
 * so that posted and background work has landed before anything is checked.
 */
package com.lorlario.phonelockapp.app_fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlario.phonelockapp.AppMainActivity;
import com.lorlario.phonelockapp.AppPermissionActivity;
import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.RegisterPasswordActivity;
import com.lorlario.phonelockapp.app_objects.Globals;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Utility;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The App Lock list in AppMainActivity: the saved apps, a row's lock switch, search, sort and
 * lock all / unlock all.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockListTest {
    /**
     * Saved in this order, so before any sort the rows read Mail, Camera, Zoo. Each package is
     * "com.example." plus the lowercased name, e.g. "Zoo" gives "com.example.zoo".
     */
    private static final String[] SAVED = {"Mail", "Camera", "Zoo"};
    private Application app;
    private AppMainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // app statics outlive a test: no database of an earlier test, the first drawer section
        if (DatabaseFunctions.db != null) {
            DatabaseFunctions.closeDB();
        }
        Globals.SelectedDrawerItemPosition = 0;
        DatabaseFunctions.openDB(app);
        // as a finished registration leaves it; the app's own lock is passed
        PreferenceData.setStringPrefs("locker", app, "1234");
        PreferenceData.setStringPrefs("backuppassword", app, "1234");
        PreferenceData.setIntPref("Type", app, 0);
        AppMainActivity.isPatternTrue = true;
        for (String name : SAVED) {
            // An 8x8 bitmap gives every row a non-null icon drawable, which the first test checks.
            DatabaseFunctions.saveApps(name, "com.example." + name.toLowerCase(),
                    new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        // the accessibility service switched on in the system settings
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The service entry pairs this app's package with a relative class name. The overlay test
        // later turns ACCESSIBILITY_ENABLED back to 0 to reach the permission steps.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.app_lockbroadcasts.WindowChangeDetectingService");
        // setup() runs the activity through create, start and resume, so the list view exists but
        // its adapter may still be unset.
        main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        list = main.findViewById(R.id.list_app);
        // The adapter arrives later. This polls up to 100 rounds of about 20 ms each and stops
        // early once the adapter is set; if it is never set, the loop does not fail and the later
        // asserts will.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            idle();
        }
    }

    @After
    public void tearDown() {
        DatabaseFunctions.closeDB();
    }

    @Test
    public void savedAppsShowWithIconAndARowSwitchLocksThatAppOnly() {
        // Row 1 is Camera because of the insertion order, so only com.example.camera should
        // change.
        assertArrayEquals(SAVED, rows());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable());
        rowSwitch(1).performClick();
        assertTrue(DatabaseFunctions.isDefaultApplicationSecure("com.example.camera"));
        assertFalse(DatabaseFunctions.isDefaultApplicationSecure("com.example.mail"));
        // Laying the list out again rebinds the rows, so the switch read next shows the state
        // stored in the database.
        rows();
        assertTrue(rowSwitch(1).isChecked());
        rowSwitch(1).performClick();
        assertFalse(DatabaseFunctions.isDefaultApplicationSecure("com.example.camera"));
    }

    @Test
    public void searchFieldAndActionBarSearchNarrowTheListAndSayWhenNothingMatches() {
        main.findViewById(R.id.image_search).performClick();
        assertEquals("first tap opens the field", View.VISIBLE, main.findViewById(R.id.edittext_search).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.image_sort).getVisibility());
        TextView field = main.findViewById(R.id.edittext_search);
        field.setText("AM");
        // "AM" keeps only Camera ("c-am-era"), so the match ignores case and can fall anywhere in
        // the name.
        assertArrayEquals(new String[]{"Camera"}, rows());
        // the filtering half, which runs in the background, leaves the shown rows to the publishing half
        ReflectionHelpers.callInstanceMethod(((Filterable) list.getAdapter()).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "zz"));
        assertEquals(1, list.getAdapter().getCount());
        field.setText("zz");
        // Typing "zz" empties the list, and the loading text view is reused to say no match was
        // found.
        assertEquals(0, rows().length);
        TextView empty = main.findViewById(R.id.textview_loading);
        assertTrue(empty.isShown());
        assertEquals(app.getString(R.string.no_match_found), empty.getText().toString());
        // Clearing the field first lets the action-bar query start again from all three rows.
        field.setText("");

        MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("mai", false);
        assertArrayEquals(new String[]{"Mail"}, rows());
    }

    @Test
    public void sortTogglesAToZAndZToAAlsoAfterASearch() {
        View sort = main.findViewById(R.id.image_sort);
        // The first tap sorts A to Z and the second Z to A, so the sort toggles from tap to tap.
        sort.performClick();
        assertArrayEquals(new String[]{"Camera", "Mail", "Zoo"}, rows());
        sort.performClick();
        assertArrayEquals(new String[]{"Zoo", "Mail", "Camera"}, rows());
        View search = main.findViewById(R.id.image_search);
        search.performClick();
        ((TextView) main.findViewById(R.id.edittext_search)).setText("zoo");
        ((TextView) main.findViewById(R.id.edittext_search)).setText("");
        // Opening the search, typing and clearing a query, then closing it again leaves the toggle
        // where it was, so the next tap gives A to Z.
        search.performClick();
        sort.performClick();
        assertArrayEquals(new String[]{"Camera", "Mail", "Zoo"}, rows());
        // A new activity over an empty database; this tap asserts nothing and only has to run
        // without throwing on zero rows.
        withNoApps().findViewById(R.id.image_sort).performClick();
    }

    @Test
    public void lockAllAndUnlockAllAskFirst() {
        // a pattern lock with no backup PIN: the box's Yes first sends the user to create the pattern
        PreferenceData.setIntPref("Type", app, 1);
        PreferenceData.setStringPrefs("backuppassword", app, null);
        CheckBox all = main.findViewById(R.id.check_locker);
        // The tap alone locks nothing, and Yes starts the pattern-creation screen instead of
        // locking.
        all.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(DatabaseFunctions.isDefaultApplicationSecure("com.example.mail"));
        // a PIN lock, which has no backup PIN, locks every app
        PreferenceData.setIntPref("Type", app, 0);
        // The earlier tap may have left the box checked, so it is reset to make the next tap ask
        // to lock.
        all.setChecked(false);
        all.performClick();
        assertEquals(app.getString(R.string.are_you_sure_lock_all_apps), message());
        // Until Yes is pressed, no app is locked.
        assertFalse(DatabaseFunctions.isAllAppLocked(0));
        answer(DialogInterface.BUTTON_POSITIVE);
        // Locking runs in the background, so this polls the database until the last saved app is
        // locked too.
        waitFor(true);
        assertTrue(all.isChecked());
        rows();
        assertTrue(rowSwitch(0).isChecked() && rowSwitch(2).isChecked());

        // With every app locked, the same menu action now asks to unlock all.
        shadowOf(main).clickMenuItem(R.id.action_lock_all);
        assertEquals(app.getString(R.string.are_you_sure_unlock_all_apps), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(false);
        for (String name : SAVED) {
            assertFalse(DatabaseFunctions.isDefaultApplicationSecure("com.example." + name.toLowerCase()));
        }
        assertFalse(all.isChecked());

        // with no apps listed, lock all runs and the box shows it
        all = withNoApps().findViewById(R.id.check_locker);
        all.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The box is read only after it becomes visible, polling up to 100 rounds.
        for (int i = 0; i < 100 && all.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertTrue(all.isChecked());
    }

    @Test
    public void withNoLockSetTheActionsSendTheUserToSetOne() {
        PreferenceData.setIntPref("Type", app, 1);
        PreferenceData.setStringPrefs("backuppassword", app, null);
        rows();
        // With a pattern lock and no backup PIN, a row switch shows the backup-password toast and
        // stays off.
        rowSwitch(0).performClick();
        assertEquals(app.getString(R.string.setbackup_password), ShadowToast.getTextOfLatestToast());
        assertFalse(rowSwitch(0).isChecked());
        // With no lock stored at all, the switch instead raises the set-app-lock dialog, and still
        // nothing is saved.
        PreferenceData.setStringPrefs("locker", app, null);
        rowSwitch(0).performClick();
        assertFalse(rowSwitch(0).isChecked());
        assertFalse(DatabaseFunctions.isDefaultApplicationSecure("com.example.mail"));
        assertEquals(app.getString(R.string.set_app_lock), message());
        // Dismissed so that message() next reads the dialog raised by the menu action.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(main).clickMenuItem(R.id.action_lock_all);
        assertEquals(app.getString(R.string.set_app_lock), message());
        // Yes opens RegisterPasswordActivity and finishes the main screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RegisterPasswordActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void overlayAndAccessibilityStepsOpenTheSystemScreensThenTheLockGoesOn() {
        // Overlay drawing is denied, and a settings activity is registered to answer
        // ACTION_MANAGE_OVERLAY_PERMISSION with a package URI, so that the permission button's
        // intent resolves.
        ShadowSettings.setCanDrawOverlays(false);
        ComponentName overlayScreen = new ComponentName("com.android.settings", "com.android.settings.Overlay");
        IntentFilter overlay = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        overlay.addCategory(Intent.CATEGORY_DEFAULT);
        overlay.addDataScheme("package");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(overlayScreen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(overlayScreen, overlay);
        // Accessibility is turned off as well, so a row switch opens the permission steps instead
        // of locking.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        rows();
        rowSwitch(0).performClick();
        assertFalse(rowSwitch(0).isChecked());
        Intent gate = shadowOf(app).getNextStartedActivity();
        // With permission 1, the steps screen hides the device-admin layout and shows the overlay
        // text.
        assertEquals(1, gate.getIntExtra("permission", 0));
        ActivityController<AppPermissionActivity> controller = Robolectric.buildActivity(AppPermissionActivity.class, gate).setup();
        AppPermissionActivity steps = controller.get();
        assertEquals(View.GONE, steps.findViewById(R.id.layout_device_admin).getVisibility());
        assertEquals(app.getString(R.string.floating_window_text), text(steps, R.id.text_decsription));
        steps.findViewById(R.id.button_permission).performClick();
        Intent system = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        assertEquals("package:" + app.getPackageName(), system.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming makes the screen check again. With overlays granted it moves to the
        // next step, whose button asks in a dialog before opening the accessibility settings.
        controller.pause().resume();
        assertEquals(app.getString(R.string.usage_access_text), text(steps, R.id.text_decsription));
        steps.findViewById(R.id.button_permission).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // Once accessibility is on, resuming finishes the steps screen, and the same row switch
        // now locks Mail.
        controller.pause().resume();
        assertTrue(steps.isFinishing());
        rowSwitch(0).performClick();
        assertTrue(DatabaseFunctions.isDefaultApplicationSecure("com.example.mail"));
    }

    /**
     * Reuses the shared database, so the apps saved in setUp are gone for the rest of that test.
     */
    private static AppMainActivity withNoApps() {
        DatabaseFunctions.removeAllApp();
        return Robolectric.buildActivity(AppMainActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app names on the rows shown, laid out afresh. */
    private String[] rows() {
        idle();
        // The exact 1000x2000 measure and layout make ListView create child views for the rows
        // that fit (all three here). Without it the child count can be zero or stale.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_appname)).getText().toString());
        }
        return names.toArray(new String[0]);
    }

    private CheckBox rowSwitch(int row) {
        // The row index is a child index, so it is valid only after rows() has laid the list out.
        return list.getChildAt(row).findViewById(R.id.check_locker);
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if the latest dialog is no longer showing.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Lock all runs in the background: waits until every saved app has the given lock state. */
    private void waitFor(boolean locked) {
        // Both the all-locked flag and Zoo, the last saved app, must match. The loop gives up
        // after 100 rounds, and one more idle lets the UI updates post.
        for (int i = 0; i < 100 && (DatabaseFunctions.isAllAppLocked(0) != locked
                || DatabaseFunctions.isDefaultApplicationSecure("com.example.zoo") != locked); i++) {
            idle();
        }
        idle();
    }

    private static void idle() {
        try {
            // The sleep gives background threads time to finish before the main looper is drained.
            // An interrupt is rethrown unchecked and fails the test.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
