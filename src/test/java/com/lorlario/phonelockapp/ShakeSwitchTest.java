/*
 * Robolectric tests that drive the shake-profile screen and the accelerometer-driven SensorService
 * end to end, against a database opened fresh for each test. setUp resets static state and meets
 * every condition a shake switch needs: an active user, a stored lock, notification policy access,
 * an enabled accessibility service and an accelerometer. Individual tests then take those
 * conditions away one at a time. The tests seed two profiles and pick one on ShakeActivity. They
 * start SensorService with the intent the activity sent, feed synthetic readings through
 * shakeWith, and read the active profile back from the database. idle and shakeWith sleep in real
 * time as well as advancing the main looper.
 */
package com.lorlario.phonelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;
import com.lorlario.phonelockapp.services.SensorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * Shake: choosing the shake profile on ShakeActivity, and SensorService switching to it
 * when the phone is shaken.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeSwitchTest {

    private Application app;
    /**
     * The only sensor added to the shadow SensorManager. shakeWith tags every event with it, so
     * listeners registered for it receive the readings.
     */
    private Sensor accelerometer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DatabaseFunctions.db = null; // static: would still point at the previous test's database
        // This flag is static and the gate test sets it to false, so it is set back here before
        // every test.
        Utility.isActiveUser = true;
        // A non-empty "locker" value is one of the shake conditions. The gate test shows that an
        // empty value blocks the switch.
        PreferenceData.setStringPrefs("locker", app, "1234");
        PreferenceData.setIntPref("Type", app, 0);
        // Marks notification policy access as granted in the shadow NotificationManager, so the
        // code under test sees it as given.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // Accessibility is switched on and the app's WindowChangeDetectingService is listed as
        // enabled, so a check of these secure settings finds it active.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.lorlario.phonelockapp/.app_lockbroadcasts.WindowChangeDetectingService");
        // The accelerometer is created and added to the shadow SensorManager, so a lookup for
        // TYPE_ACCELEROMETER finds a sensor to register with.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // Opened only after the static handle is cleared. It is closed again in closeDatabase, so
        // each test works on its own data.
        DatabaseFunctions.openDB(app);
    }

    @After
    public void closeDatabase() {
        DatabaseFunctions.closeDB();
    }

    /**
     * Saves Quiet and then Loud, reading each id back by name for its details row. Quiet gets
     * "Silent" and Loud "Normal". After seeding, activeProfile() returns "Loud", so any later
     * check that still reads "Loud" means no switch happened.
     */
    private void seedProfiles() {
        for (String name : new String[]{"Quiet", "Loud"}) {
            DatabaseFunctions.saveProfile(name, name.equals("Loud") ? 1 : 0); // Loud is active
            int id = DatabaseFunctions.isProfileAlreadyCreated(name).getId();
            DatabaseFunctions.saveProfileDetails(id, 0, 0, 0, name.equals("Quiet") ? "Silent" : "Normal");
        }
    }

    /**
     * The premium flag is set before the screen opens. Row 0 is Quiet: tapping it stores the
     * choice and starts SensorService, and a strong shake then makes Quiet active and sets the
     * ringer to silent, matching Quiet's "Silent" details.
     */
    @Test
    public void chosenProfileIsActivatedByAShake() {
        seedProfiles();
        Utility.setGoogleWalletSubscibe(app, true);
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        ListView list = shake.findViewById(R.id.listview_profile);
        // The list is counted only after idle, because its rows arrive from background work.
        idle();
        assertEquals(2, list.getAdapter().getCount());

        row(list, 0).performClick();
        assertEquals("Quiet", PreferenceData.getStringPrefs("ShakeProfile", app));
        // The intent the screen started is reused below, so the service runs with exactly what the
        // activity sent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SensorService.class.getName(), started.getComponent().getClassName());

        startSensorService(started);
        shakeWith(20f);
        assertEquals("Quiet", activeProfile());
        assertEquals(AudioManager.RINGER_MODE_SILENT,
                ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    /**
     * A second tap on the same row clears the choice: the pref holds the no_profile_selected
     * string, and a shake then leaves Loud active.
     */
    @Test
    public void tappingTheChosenProfileAgainLeavesNoneAndShakesChangeNothing() {
        seedProfiles();
        Utility.setGoogleWalletSubscibe(app, true);
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        ListView list = shake.findViewById(R.id.listview_profile);
        idle();
        row(list, 0).performClick();
        row(list, 0).performClick();
        assertEquals(app.getString(R.string.no_profile_selected), PreferenceData.getStringPrefs("ShakeProfile", app));
        startSensorService(shadowOf(app).getNextStartedService());
        shakeWith(20f);
        assertEquals("Loud", activeProfile());
    }

    /**
     * A single service instance handles every shake. Each condition is removed in turn and Loud
     * stays active; only a 20f shake with all conditions met switches to Quiet.
     */
    @Test
    public void shakeSwitchesOnlyAStrongShakeOfAPremiumActiveUserWithALock() {
        seedProfiles();
        // The choice is written straight to the pref, without going through ShakeActivity.
        PreferenceData.setStringPrefs("ShakeProfile", app, "Quiet");
        ServiceController<SensorService> service = startSensorService(new Intent(app, SensorService.class));
        shakeWith(20f); // not premium
        assertEquals("Loud", activeProfile());
        Utility.setGoogleWalletSubscibe(app, true);
        Utility.isActiveUser = false;
        shakeWith(20f);
        assertEquals("Loud", activeProfile());
        Utility.isActiveUser = true;
        // An empty lock value blocks the switch even for a premium, active user.
        PreferenceData.setStringPrefs("locker", app, "");
        shakeWith(20f);
        assertEquals("Loud", activeProfile());
        PreferenceData.setStringPrefs("locker", app, "1234");
        shakeWith(2f); // a movement under the threshold
        assertEquals("Loud", activeProfile());
        shakeWith(20f);
        assertEquals("Quiet", activeProfile());
        // Destroying the service must unregister its accelerometer listener, which the empty
        // listener list of the shadow SensorManager confirms.
        service.destroy();
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    public void bootStartsTheSensorService() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered only when the main looper runs, so the receiver has not acted
        // before this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * With no profiles, the screen offers to create one. Accepting opens a second dialog with a
     * text field. Saving "Night" stores a profile with a details row, finishes the screen and
     * starts ShakeActivity again.
     */
    @Test
    public void withoutProfilesTheScreenOffersToCreateOne() {
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        idle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(shake.getString(R.string.no_profiles),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The field is found by walking the dialog's view tree, so it needs no view id.
        findEditText(ask.getWindow().getDecorView()).setText("Night");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(DatabaseFunctions.getProfileDetails(DatabaseFunctions.isProfileAlreadyCreated("Night").getId()));
        assertTrue(shake.isFinishing());
        assertEquals(ShakeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String activeProfile() {
        // The name of whichever profile the database currently marks as active.
        return DatabaseFunctions.getActiveProfile().getProfileName();
    }

    /**
     * Builds a new row view from the adapter rather than one attached to the ListView. Clicking it
     * runs the listener the adapter set on that view, not the ListView's item listener.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private ServiceController<SensorService> startSensorService(Intent intent) {
        // create() runs onCreate, and startCommand(0, 1) runs onStartCommand with the given
        // intent, flags 0 and start id 1. The controller is returned so a test can destroy the
        // service later.
        return Robolectric.buildService(SensorService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Readings 150 ms apart (SensorService reads the wall clock): at rest, moved on x and y, back
     * at rest. Each change counts, so a strong movement is two shakes.
     */
    private void shakeWith(float amount) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // z stays at 9.8 for gravity while x and y move together. With 20f each change is large;
        // with 2f the same pattern stays small enough that no profile switch follows.
        for (float moved : new float[]{0f, amount, 0f}) {
            try {
                // The sleep comes before each reading, so consecutive readings are at least 150 ms
                // apart, including the first reading of a later call.
                Thread.sleep(150);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so the helper needs no throws clause.
                throw new RuntimeException(e);
            }
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{moved, moved, 9.8f}).build());
        }
    }

    /**
     * Depth-first search that returns the first EditText it reaches, or null if the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check runs on every pass, so a plain View, which has no children, skips
        // the loop and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Background tasks run on real threads: lets them finish and their results post. */
    private static void idle() {
        // 25 rounds of 20 ms real sleep plus 100 ms of looper time, about half a second real and
        // 2.5 s simulated. This gives background threads time to post their results and lets those
        // posts run.
        for (int i = 0; i < 25; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
