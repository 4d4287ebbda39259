/*
 * Robolectric tests for time entries, which switch the active profile by alarm. The tests create
 * entries on CreateLockTimeActivity and list, edit and delete them from the main screen's time
 * section. They fire their alarms and send a boot broadcast to see alarms armed again. Setup,
 * profile creation, dialog answers, started-intent checks and idle come from ProfilesTest by
 * static import, and database calls from DatabaseFunctions. Scheduled alarms are read through
 * ShadowAlarmManager: each carries a "TimeId" extra and a trigger time, and fire() fires the first
 * one. The clock cannot be moved, so entries take times built by now(), placing the current minute
 * before, on or after a stored start or end.
 */
package com.lorlario.phonelockapp;

import static com.lorlario.phonelockapp.ProfilesTest.*;
import static com.lorlario.phonelockapp.databases.DatabaseFunctions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.lorlario.phonelockapp.app_objects.RepeatInfo;
import com.lorlario.phonelockapp.app_objects.TimeInfo;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Time entries switch profiles by alarm, repeat on chosen weekdays and are re-armed at boot. */
@RunWith(RobolectricTestRunner.class)
public class TimeLockTest {
    private Application app;
    /**
     * Ids set by profiles(). The tests read Home as the active profile before any switch.
     */
    private int home;
    private int work;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Shared preparation with ProfilesTest, so both classes start from the same app state.
        ProfilesTest.prepare(app);
    }

    @After
    public void tearDown() {
        DatabaseFunctions.closeDB();
    }

    private void profiles() {
        home = profile("Home", 1, 0, 0, 0, "Normal");
        work = profile("Work", 0, 1, 1, 0, "Silent");
    }

    private ShadowAlarmManager manager() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return manager().getScheduledAlarms();
    }

    private static int timeId(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Returns -1 when the saved intent has no "TimeId". The tests show an end alarm carrying
        // the entry id plus 20000.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("TimeId", -1);
    }

    private static String at(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The trigger time is formatted in the default time zone as "H:mm", so it compares
        // directly with stored entry times.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.triggerAtTime);
        return hm(c, 0);
    }

    private static String hm(Calendar c, int plusHours) {
        // The hour has no leading zero and the minute is padded to two digits. plusHours wraps
        // past midnight: 23:07 with plusHours 2 gives (23 + 2) % 24 = 1, so "1:07". The date is
        // not changed.
        return (c.get(Calendar.HOUR_OF_DAY) + plusHours) % 24 + ":" + String.format("%02d", c.get(Calendar.MINUTE));
    }

    private void fire() {
        // Always fires the first scheduled alarm, so tests arm or keep exactly the alarm they mean
        // to fire.
        manager().fireAlarm(alarms().get(0));
        idle();
    }

    private static void pick(CreateLockTimeActivity screen, int viewId, int hour, int minute) {
        // Clicking the time view opens the picker. The time is set on the dialog and confirmed, so
        // the screen's own listener receives it.
        screen.findViewById(viewId).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    }

    private static CreateLockTimeActivity open(Intent intent) {
        CreateLockTimeActivity screen = Robolectric.buildActivity(CreateLockTimeActivity.class, intent).setup().get();
        // setup() runs the screen through resume, and idle lets its loading work finish before the
        // test reads views.
        idle();
        return screen;
    }

    /** The current time as the receiver writes it ("H:mm"), away from a minute's end, moved by hours. */
    private static String now(int plusHours) throws InterruptedException {
        // Waits out the last seconds of a minute so the returned minute is still current when the
        // code under test compares it. For example, at 12:00:58 it sleeps until 12:01:00 and
        // returns "12:01".
        while (Calendar.getInstance().get(Calendar.SECOND) > 56) {
            Thread.sleep(200);
        }
        return hm(Calendar.getInstance(), plusHours);
    }

    @Test
    public void createScreenChecksInputAndGatesThenSavesAndArmsStart() {
        profiles();
        AppMainActivity main = openSection(2);
        main.findViewById(R.id.fab_create_time).performClick();
        CreateLockTimeActivity screen = open(lastStarted(app));
        Spinner spinner = (Spinner) screen.findViewById(R.id.spinner_profile);
        assertEquals(2, spinner.getCount());
        // Position 1 is Work, as the saved profile id checked below shows.
        spinner.setSelection(1);
        idle();

        pick(screen, R.id.textview_from_time, 18, 0);
        // An end of 17:00 against a start of 18:00. The first save reports the missing name, so
        // the name is checked before the times.
        pick(screen, R.id.textview_to_time, 17, 0);
        screen.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.required_name), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edittext_time_name)).setText("Gym");
        screen.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.invalid_time), ShadowToast.getTextOfLatestToast());
        // 19:05 is after the 18:00 start, so the times now pass the check.
        pick(screen, R.id.textview_to_time, 19, 5);
        screen.findViewById(R.id.checkbox_repeat).performClick();
        // With repeat ticked, Monday and Friday give "1000100" in the Monday-to-Sunday order read
        // back below.
        screen.findViewById(R.id.text_mon).performClick();
        screen.findViewById(R.id.text_fri).performClick();

        // With the first gate off, saving opens notification policy settings; with the second off,
        // it opens AppPermissionActivity. The null check confirms neither attempt stored the
        // entry.
        gates(app, false, true);
        screen.findViewById(R.id.save).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started(app));
        gates(app, true, false);
        screen.findViewById(R.id.save).performClick();
        assertEquals(AppPermissionActivity.class.getName(), started(app));
        assertNull(getSavedTime("Gym"));

        gates(app, true, true);
        screen.findViewById(R.id.save).performClick();
        TimeInfo gym = getSavedTime("Gym");
        assertEquals("18:00-19:05 " + work + " 1", gym.getTimeFrom() + "-" + gym.getTimeTo() + " "
                + gym.getProfileId() + " " + gym.getIsRepeat());
        RepeatInfo days = getSavedRepeatedTimeById(gym.getId());
        assertEquals("1000100", "" + days.getMon() + days.getTue() + days.getWed() + days.getThu()
                + days.getFri() + days.getSat() + days.getSun());
        // Saving arms the start alarm for 18:00, repeating daily because the entry repeats. The
        // editor closes and the list shows one entry.
        assertEquals(1, alarms().size());
        assertEquals(gym.getId(), timeId(alarms().get(0)));
        assertEquals("18:00", at(alarms().get(0)));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).interval);
        assertTrue(screen.isFinishing());
        assertEquals(1, ((ListView) main.findViewById(R.id.list_time)).getAdapter().getCount());
    }

    @Test
    public void createScreenWithoutProfilesOffersToCreateOne() {
        CreateLockTimeActivity screen = open(new Intent(app, CreateLockTimeActivity.class));
        assertEquals(app.getString(R.string.no_profiles), dialogMessage());
        // The first answer accepts the offer; the second names the profile, which gets "Normal" as
        // its mode.
        answer(null, true);
        answer("Work", true);
        int id = isProfileAlreadyCreated("Work").getId();
        assertEquals("Normal", getProfileDetails(id).getPhoneMode());
        assertTrue(screen.isFinishing());
        assertEquals(CreateLockTimeActivity.class.getName(), started(app)); // reopened with the new profile
    }

    @Test
    public void listShowsEntriesThatEditAndDeleteWithTheirAlarm() throws Exception {
        profiles();
        // Arguments are name, a date string, start, end, profile id and the repeat flag.
        saveTime("Gym", "2024-01-01", "18:00", "19:05", work, 1);
        TimeInfo gym = getSavedTime("Gym");
        // The row id is 0 and the days run Monday to Sunday, so only Monday and Wednesday are
        // ticked.
        saveRepeatedTime(new RepeatInfo(0, gym.getId(), 1, 0, 1, 0, 0, 0, 0));
        // The start alarm is armed here so the edit below can be seen moving it rather than adding
        // a second one.
        CreateLockTimeActivity.startAlaram(gym, app);
        AppMainActivity main = openSection(2);
        ListView list = (ListView) main.findViewById(R.id.list_time);
        View row = list.getChildAt(0);
        // Two spaces appear before the days because the repeat text itself begins with a space, as
        // the check at the end of this test also shows.
        assertEquals("Gym 18:00  Monday, Wednesday", text(row, R.id.text_time_name) + " "
                + text(row, R.id.text_time) + " " + text(row, R.id.text_repeat));

        list.performItemClick(list.getChildAt(0), 0, 0);
        CreateLockTimeActivity screen = open(lastStarted(app));
        assertEquals("Gym", text(screen.getWindow().getDecorView(), R.id.edittext_time_name));
        // The start moves to 6:30 and Wednesday is unticked. The profile stays Work, and the
        // single alarm now triggers at 6:30.
        pick(screen, R.id.textview_from_time, 6, 30);
        screen.findViewById(R.id.text_wed).performClick();
        screen.findViewById(R.id.save).performClick();
        TimeInfo edited = getSavedTimeById(gym.getId());
        assertEquals("6:30", edited.getTimeFrom());
        assertEquals(work, edited.getProfileId());
        assertEquals(0, getSavedRepeatedTimeById(gym.getId()).getWed());
        assertEquals(1, alarms().size());
        assertEquals("6:30", at(alarms().get(0)));

        // A long press asks for confirmation. Accepting deletes the entry, its repeat row and its
        // alarm, and empties the list.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        answer(null, true);
        assertNull(getSavedTimeById(gym.getId()));
        assertNull(getSavedRepeatedTimeById(gym.getId()));
        assertTrue(alarms().isEmpty());
        assertEquals(0, list.getAdapter().getCount());

        // a one-off entry edited into a repeating one keeps its ticked days, and its alarm acts on them
        saveTime("Night", "2024-01-01", "0:00", now(0).equals("23:59") ? "23:58" : "23:59", work, 0);
        list = (ListView) openSection(2).findViewById(R.id.list_time);
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen = open(shadowOf(app).getNextStartedActivity());
        screen.findViewById(R.id.checkbox_repeat).performClick();
        // Clicking all seven days after ticking repeat selects every weekday.
        for (int day : new int[]{R.id.text_mon, R.id.text_tue, R.id.text_wed, R.id.text_thu, R.id.text_fri, R.id.text_sat, R.id.text_sun}) {
            screen.findViewById(day).performClick();
        }
        screen.findViewById(R.id.save).performClick();
        list = (ListView) openSection(2).findViewById(R.id.list_time);
        assertEquals(" Monday, Tuesday, Wednesday, Thursday, Friday, Saturday, Sunday", text(list.getChildAt(0), R.id.text_repeat));
        Utility.setGoogleWalletSubscibe(app, true);
        // The first alarm is the entry's start. With today ticked and premium on, firing it makes
        // Work active.
        fire();
        assertEquals(work, getActiveProfile().getId());
    }

    @Test
    public void alarmSwitchesToTheProfileAtStartAndBackAtEnd() throws Exception {
        profiles();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Wi-Fi starts off so the switch and the later restore can both be seen.
        wifi.setWifiEnabled(false);
        // The end is computed once and kept, so the end alarm's trigger time can be compared with
        // it.
        String end = now(2);
        saveTime("Meeting", "2024-01-01", now(1), end, work, 0);
        TimeInfo meeting = getSavedTime("Meeting");
        CreateLockTimeActivity.startAlaram(meeting, app);

        fire(); // not premium: nothing happens
        assertEquals(home, getActiveProfile().getId());
        Utility.setGoogleWalletSubscibe(app, true);
        // For an inactive user the alarm fires without switching, and nothing is left scheduled.
        Utility.isActiveUser = false;
        // Armed again before each firing, so the first scheduled alarm is this entry's start.
        CreateLockTimeActivity.startAlaram(meeting, app);
        fire();
        assertEquals(home, getActiveProfile().getId());
        assertTrue(alarms().isEmpty());

        Utility.isActiveUser = true;
        CreateLockTimeActivity.startAlaram(meeting, app);
        fire();
        // Work becomes active and Home is recorded as the last profile. Wi-Fi turns on and the
        // ringer goes silent, and only the end alarm remains.
        assertEquals(work, getActiveProfile().getId());
        assertEquals(home, Utility.getLastActiveProfile(app));
        assertTrue(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(1, alarms().size());
        assertEquals(end, at(alarms().get(0)));
        assertEquals(meeting.getId() + 20000, timeId(alarms().get(0))); // the entry's end alarm

        // the end time comes: the clock can't move, so the entry's end moves to now
        updateTime("Meeting", "2024-01-01", meeting.getTimeFrom(), now(0), work, 0, meeting.getId());
        fire();
        // The end restores Home, turns Wi-Fi off again and sets the ringer back to normal.
        assertEquals(home, getActiveProfile().getId());
        assertFalse(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(alarms().isEmpty()); // a one-off entry is done
    }

    @Test
    public void repeatingEntryActsOnCheckedWeekdaysAndRearmsItsStart() throws Exception {
        profiles();
        Utility.setGoogleWalletSubscibe(app, true);
        String start = now(1);
        saveTime("Daily", "2024-01-01", start, now(2), work, 1);
        TimeInfo daily = getSavedTime("Daily");
        int[] d = {1, 1, 1, 1, 1, 1, 1};
        // Calendar counts Sunday as 1; the repeat row runs Monday to Sunday
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Today is unticked, so a fire today must not switch.
        d[today] = 0;
        saveRepeatedTime(new RepeatInfo(0, daily.getId(), d[0], d[1], d[2], d[3], d[4], d[5], d[6]));
        CreateLockTimeActivity.startAlaram(daily, app);

        fire();
        assertEquals(home, getActiveProfile().getId());
        // The start alarm stays scheduled at the start time for the next day.
        assertEquals(start, at(alarms().get(0)));

        d[today] = 1;
        int row = getSavedRepeatedTimeById(daily.getId()).getId();
        // The existing repeat row is updated by its own id, which now ticks today.
        updateRepeatedTime(new RepeatInfo(row, daily.getId(), d[0], d[1], d[2], d[3], d[4], d[5], d[6]));
        fire();
        assertEquals(work, getActiveProfile().getId());

        // The end moves to the current minute, so the next fire ends the entry.
        updateTime("Daily", "2024-01-01", start, now(0), work, 1, daily.getId());
        fire();
        assertEquals(home, getActiveProfile().getId());
        // For a repeating entry the end switches back to Home and the start alarm is armed again
        // daily, rather than left empty.
        assertEquals(1, alarms().size());
        assertEquals(start, at(alarms().get(0)));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).interval);

        // an inexact end alarm comes a minute after the stored end time
        Calendar late = Calendar.getInstance();
        late.add(Calendar.MINUTE, -1);
        updateTime("Daily", "2024-01-01", start, hm(late, 0), work, 1, daily.getId());
        // The first fire is the re-armed start, which switches to Work. The second fires the end
        // alarm it scheduled, which still returns to Home.
        fire();
        assertEquals(work, getActiveProfile().getId());
        fire();
        assertEquals(home, getActiveProfile().getId());
    }

    @Test
    public void bootRearmsTheStartAlarmOfEverySavedEntry() {
        profiles();
        saveTime("Once", "2024-01-01", "7:15", "8:00", work, 0);
        saveTime("Daily", "2024-01-01", "22:40", "23:00", home, 1);
        assertTrue(alarms().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(2, alarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            TimeInfo entry = getSavedTimeById(timeId(alarm));
            assertEquals(entry.getTimeFrom(), at(alarm));
            assertEquals(entry.getIsRepeat() == 1 ? AlarmManager.INTERVAL_DAY : 0, alarm.interval);
        }
    }
}
