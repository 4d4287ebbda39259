package com.lorlario.phonelockapp.app_objects;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;

import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.receivers.DeviceAdminSample;

/**
 * Carries out a remote command received by SMS. A message holds one command, "key=argument",
 * with the argument at the end; the key that comes first in the message decides.
 */
public class MessageHandler {
    private static final String tag = "MessageHandler";
    private static final String[] KEYS = {"text_to_speech=", "alarm_pop=", "vibration_nb=", "message_pop=", "message_picture=", "lock_unlock="};
    // While true the device is locked as lost, and the per-app lock screens stay away.
    public static boolean isAndroidLost = false;
    // Kept so the engine lives until it has spoken.
    private static TextToSpeech textToSpeech;

    public static void checkMessageBody(Context context, String messageBody) {
        String key = null;
        int keyIndex = -1;
        for (String k : KEYS) {
            int index = messageBody.indexOf(k);
            if (index >= 0 && (keyIndex < 0 || index < keyIndex)) {
                key = k;
                keyIndex = index;
            }
        }
        if (key == null) {
            return;
        }
        Logcat.e(tag, "command: " + key);
        switch (key) {
            case "text_to_speech=":
                speak(context, Utility.getTextToSpeech(messageBody));
                break;
            case "alarm_pop=":
                playAlarm(context, Utility.getAlarmTime(messageBody));
                break;
            case "vibration_nb=":
                vibrate(context, Utility.getVibrationTime(messageBody));
                break;
            case "message_pop=":
                showPopup(context, Utility.getMessagePop(messageBody));
                break;
            case "message_picture=":
                showPopup(context, Utility.getPictureMessagePop(messageBody));
                break;
            default:
                // The first word after the key; the SMS may go on with the app hash.
                String value = messageBody.substring(keyIndex + key.length()).trim().split("\\s+")[0];
                if (value.equals("lock")) {
                    lockDevice(context);
                } else if (value.equals("unlock")) {
                    isAndroidLost = false;
                }
                break;
        }
    }

    private static void speak(Context context, final String text) {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, tag);
                } else {
                    Logcat.e(tag, "text to speech init failed: " + status);
                }
            }
        });
    }

    /**
     * Sounds the alarm tone for the given milliseconds, at the alarm volume (silent at 0).
     */
    private static void playAlarm(Context context, int milliseconds) {
        final Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone == null) {
            Logcat.e(tag, "no alarm tone");
            return;
        }
        ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A short tone repeats until the time is up.
            ringtone.setLooping(true);
        }
        ringtone.play();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ringtone.stop();
            }
        }, milliseconds);
    }

    private static void vibrate(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Shows the text in a dialog over other apps (the overlay permission the remote access gates
     * ask for).
     */
    private static void showPopup(Context context, String text) {
        AlertDialog dialog = new AlertDialog.Builder(context.getApplicationContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setMessage(text)
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        dialog.show();
    }

    /**
     * Locks the device through the device admin; only then is the device marked lost.
     */
    private static void lockDevice(Context context) {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, DeviceAdminSample.class);
        if (devicePolicyManager != null && devicePolicyManager.isAdminActive(componentName)) {
            devicePolicyManager.lockNow();
            isAndroidLost = true;
        } else {
            Logcat.e(tag, "device admin not active");
        }
    }
}
