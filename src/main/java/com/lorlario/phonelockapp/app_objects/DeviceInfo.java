package com.lorlario.phonelockapp.app_objects;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;

/**
 * Applies a profile's details to the device.
 */
public class DeviceInfo {
    private static final String tag = "DeviceInfo";

    /**
     * Turns Wi-Fi, Bluetooth and mobile data on or off and sets the ringer mode from the profile's
     * details. Null does nothing. Each step runs on its own, so a refusal is logged and the other
     * steps still run.
     */
    public static void setControls(Context context, ProfileInformation profile) {
        if (profile == null) {
            return;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.setWifiEnabled(profile.getIsWifiEnable() == 1)) {
                Logcat.e(tag, "wifi: refused");
            }
        } catch (Exception e) {
            Logcat.e(tag, "wifi: " + e.toString());
        }
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            boolean done = profile.getIsBluetoothEnable() == 1 ? bluetoothAdapter.enable() : bluetoothAdapter.disable();
            if (!done) {
                Logcat.e(tag, "bluetooth: refused");
            }
        } catch (Exception e) {
            Logcat.e(tag, "bluetooth: " + e.toString());
        }
        try {
            // Only allowed for system apps; elsewhere the platform refuses and it is logged.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Utility.invokeInstanceMethod(telephonyManager, "setDataEnabled", new Class[]{boolean.class}, profile.getIsMobileDataEnable() == 1);
        } catch (Exception e) {
            Logcat.e(tag, "mobile data: " + e.toString());
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if ("Silent".equals(profile.getPhoneMode())) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else if ("Vibrate".equals(profile.getPhoneMode())) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } else {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
        } catch (Exception e) {
            Logcat.e(tag, "ringer mode: " + e.toString());
        }
    }
}
