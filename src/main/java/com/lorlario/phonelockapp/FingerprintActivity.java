/*
 * Runs a fingerprint scan through FingerprintHandler (mode 0) and gets the outcome through the
 * Callback methods. In ChangeLock mode a match only reports RESULT_OK. Otherwise a match marks the
 * app as unlocked, stores the package and time in preferences and resets the package's ShowedLock;
 * for another app it relaunches that app, then finishes. Back leaves for the home screen unless a
 * change is being confirmed. onDestroy stops the scan and clears the static instance.
 */
package com.lorlario.phonelockapp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;
import com.lorlario.phonelockapp.fingerprint.FingerprintHandler;

import java.util.concurrent.TimeUnit;

/**
 * Fingerprint lock screen for the package in "protectedpackagename". With the "ChangeLock" extra
 * it only confirms the current fingerprint and returns RESULT_OK.
 */
public class FingerprintActivity extends AppCompatActivity implements FingerprintHandler.Callback {
    private static final String tag = "FingerprintActivity";
    private static FingerprintActivity fingerprintActivity;
    private ImageView mImageFingerprint;
    private TextView mTextStatus;
    private FingerprintHandler mFingerprintHandler;
    private String packageName;
    private boolean isChangeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        setContentView(R.layout.activity_fingerprint);
        // Set before the scan starts, so getInstance already works during any callback.
        fingerprintActivity = this;
        mImageFingerprint = (ImageView) findViewById(R.id.fingerprint_image);
        mTextStatus = (TextView) findViewById(R.id.fingerprint_status);
        packageName = getIntent().getStringExtra("protectedpackagename");
        isChangeLock = getIntent().hasExtra("ChangeLock");
        // Opened before the scan, since a match writes ShowedLock through DatabaseFunctions.
        DatabaseFunctions.openDB(this);
        fingerPrintSetup();
    }

    /**
     * The live instance, or null; FingerprintHandler restarts the scan through it after a lockout.
     */
    public static FingerprintActivity getInstance() {
        return fingerprintActivity;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void fingerPrintSetup() {
        FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        // Fingerprint setup uses the same handler with 1 in place of this 0.
        mFingerprintHandler = new FingerprintHandler(this, this, mImageFingerprint, mTextStatus, 0);
        mFingerprintHandler.startAuth(manager, null);
    }

    @Override
    public void onAuthenticated() {
        if (isChangeLock) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // As PatternActivity does on a matching pattern.
        AppMainActivity.isPatternTrue = true;
        Utility.saveSecureDone(this, true);
        PreferenceData.setStringPrefs("LastPackage", this, packageName);
        // Stored in whole seconds; for example, 123456 ms becomes 123 s.
        PreferenceData.setLongPref("LastTime", this, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        DatabaseFunctions.updateShowedLock(packageName, 0);
        // For this app's own package nothing is launched; finishing uncovers the screen that
        // opened the lock.
        if (!packageName.equals("com.lorlario.phonelockapp")) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
            // NEW_TASK is needed to start from here, and CLEAR_TOP with SINGLE_TOP bring a running
            // instance forward instead of stacking a new one.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(launchIntent);
        }
        finish();
    }

    /**
     * The screen stays on every error; after a lockout FingerprintHandler restarts the scan.
     */
    @Override
    public void onError(int errMsgId) {
        Logcat.e(tag, "onError: " + errMsgId);
    }

    @Override
    public void onBackPressed() {
        if (isChangeLock) {
            // In ChangeLock mode Back returns to the caller as usual, which receives no RESULT_OK.
            super.onBackPressed();
            return;
        }
        // A lock screen is left for the home screen, not for the app behind it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The scan is stopped before the screen goes, so the sensor is not left listening.
        mFingerprintHandler.stopAuth();
        if (fingerprintActivity == this) {
            fingerprintActivity = null;
        }
        super.onDestroy();
    }
}
