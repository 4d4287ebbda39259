/*
 * Runs in the background listening to the accelerometer and, when it detects a shake, switches to
 * the profile stored under the ShakeProfile preference and applies that profile's device controls.
 * onSensorChanged samples readings at most every 100 ms and turns the change in the summed axis
 * values into a speed compared with SHAKE_THRESHOLD. A profile switch also needs a premium active
 * user and a non-empty locker password preference. When the task is removed or the service is
 * destroyed, a one-shot alarm is set to start it again.
 */
package com.lorlario.phonelockapp.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.lorlario.phonelockapp.app_alarm.AalarmReceiver;
import com.lorlario.phonelockapp.app_objects.DeviceInfo;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

/**
 * Background service that activates the shake profile when the device is shaken.
 */
public class SensorService extends Service implements SensorListener
{
    SensorManager sensorMgr;
    private static final int SHAKE_THRESHOLD = 2000;

    /**
     * The value -1 makes the first interval huge, so the first reading gives a near-zero speed and
     * cannot count as a shake.
     */
    private long lastUpdate = -1;
    private float x, y, z;
    private float last_x, last_y, last_z;
    public static Context mcontext;

    public static void start(Context context)
    {
        mcontext = context;
        context.startService(new Intent(context, SensorService.class));
    }

    @Override
    public boolean stopService(Intent name)
    {
        return super.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        // The system may recreate the service after killing it, without any guarantee that the
        // start command is redelivered.
        return Service.START_STICKY_COMPATIBILITY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn,
                               int flags)
    {
        return super.bindService(service, conn, flags);
    }

    @Override
    public void onCreate()
    {
        try
        {

            sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // The legacy SensorListener API returns false when the accelerometer is unsupported,
            // and the listener is then unregistered so no callbacks arrive.
            boolean accelerometerSupported = sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
            if (!accelerometerSupported)
            {
                sensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            }
        }
        catch (Exception e)
        {
            Logcat.e("SensorService", "Error : " + e.toString());
        }
        super.onCreate();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        try
        {
            Intent restartService = new Intent(this, AalarmReceiver.class);
            restartService.putExtra("StartService", 2000);
            // FLAG_ONE_SHOT lets the pending intent fire once. The trigger time of 2000 ms after
            // the epoch is already past, so the alarm goes off as soon as it is set.
            PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1001, restartService, PendingIntent.FLAG_ONE_SHOT);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, 2000L, restartServicePI);
        }
        catch (Exception e){
            Logcat.e("onTaskRemoved","Exception: "+e.toString());
        }
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // Sensor updates stop before the restart alarm is set, so the destroyed instance no
            // longer receives readings.
            sensorMgr.unregisterListener(this);
            Intent restartService = new Intent(this, AalarmReceiver.class);
            restartService.putExtra("StartService", 2000);
            PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1001, restartService, PendingIntent.FLAG_ONE_SHOT);
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, 2000L, restartServicePI);
        }
        catch (Exception e){
            Logcat.e("onTaskRemoved","Exception: "+e.toString());
        }
    }

    @Override
    public void onSensorChanged(int sensor, float[] sensorValues)
    {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER)
        {
            long curTime = System.currentTimeMillis();
            // Readings less than 100 ms apart are dropped entirely, and last_x, last_y and last_z
            // advance only for the readings that are kept.
            if ((curTime - lastUpdate) > 100)
            {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;
                x = sensorValues[0]; y = sensorValues[1]; z = sensorValues[2];
                // For example, an axis sum changing by 25 over 100 ms gives 25 / 100 * 10000 =
                // 2500, which is above the threshold. A change of 10 gives 1000 and is ignored.
                float speed = Math.abs((x + y + z) - (last_x + last_y + last_z)) / diffTime * 10000;
                if (speed > SHAKE_THRESHOLD)
                {
                    try{
                        // Both contexts open the database, and any failure is ignored so the steps
                        // below still run.
                        DatabaseFunctions.openDB(this);
                        DatabaseFunctions.openDB(mcontext);
                    }catch (Exception e)
                    {/*ignored*/}
                    String profile = PreferenceData.getStringPrefs("ShakeProfile", this);

                    Logcat.e("sensor", "shake detected w/ speed: " + speed + "  Profile: " + profile);

                    try {
                        Logcat.e("sensor", "isUserPremium: "+Utility.isUserPremium(this)+"  isActiveUser: "+Utility.isActiveUser);
                        if (Utility.isUserPremium(this) && Utility.isActiveUser){
                            Logcat.e("sensor", "Premium");
                            if (isPasswordSet()){
                                Logcat.e("sensor", "isPasswordSet");
                                // The placeholder text means no shake profile was chosen. A null
                                // preference would throw here, and the catch below would log it.
                                if(!profile.equals("No profile selected")) {
                                    // Controls are applied only if the active profile update
                                    // succeeded, and the profile's id is looked up by name to
                                    // fetch its details.
                                    if (DatabaseFunctions.updateActiveProfileByName(profile, this)) {
                                        DeviceInfo.setControls(this, DatabaseFunctions.getProfileDetails(DatabaseFunctions.isProfileAlreadyCreated(profile).getId()));
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e){Logcat.e("Senser :", "Exception :"+e.toString());}
                }
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }

    private boolean isPasswordSet(){
        try {
            Logcat.e("senser","KEY_LOCKER :"+ PreferenceData.getStringPrefs("locker",this));
            // Any exception counts as no password, so a failing preference read blocks the shake
            // profile switch.
            return !PreferenceData.getStringPrefs("locker",this).equals("");
        }catch (Exception e){return false;}
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy)
    {

    }
}
