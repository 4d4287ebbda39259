/*
 * Static checks for fingerprint support through FingerprintManager, one for sensor hardware and
 * one for enrolled fingerprints. Both return false below Android M or when the service is
 * unavailable, so callers can run them before touching fingerprint APIs.
 */
package com.lorlario.phonelockapp.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerprintUtils {
    /**
     * Is FingerPrint available on device
     */
    public static boolean isFingerPrintAvailable(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return manager != null && manager.isHardwareDetected();
        }
        return false;
    }

    /**
     * To Check if  FingerPrint is already enrolled or not.
     */
    public static boolean hasFingerprintEnrolled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            // A device can pass the hardware check yet fail this one, so both checks are needed
            // before a scan.
            return manager != null && manager.hasEnrolledFingerprints();
        }
        return false;
    }
}
