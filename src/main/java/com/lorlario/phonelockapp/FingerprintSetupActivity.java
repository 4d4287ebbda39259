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

import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;
import com.lorlario.phonelockapp.fingerprint.FingerprintHandler;

/**
 * Sets the fingerprint as the app's lock once a finger is recognised. With the "ChangeLock" extra
 * it only returns RESULT_OK, and SettingsActivity stores the lock.
 */
public class FingerprintSetupActivity extends AppCompatActivity implements FingerprintHandler.Callback {
    private static final String tag = "FingerprintSetupActivity";
    private static FingerprintSetupActivity fingerprintSetupActivity;
    private ImageView mImageFingerprint;
    private TextView mTextStatus;
    private FingerprintHandler mFingerprintHandler;
    private boolean isChangeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        setContentView(R.layout.activity_fingerprint);
        fingerprintSetupActivity = this;
        mImageFingerprint = (ImageView) findViewById(R.id.fingerprint_image);
        mTextStatus = (TextView) findViewById(R.id.fingerprint_status);
        isChangeLock = getIntent().hasExtra("ChangeLock");
        DatabaseFunctions.openDB(this);
        fingerPrintSetup();
    }

    /**
     * The live instance, or null; FingerprintHandler restarts the scan through it after a lockout.
     */
    public static FingerprintSetupActivity getInstance() {
        return fingerprintSetupActivity;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void fingerPrintSetup() {
        FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        mFingerprintHandler = new FingerprintHandler(this, this, mImageFingerprint, mTextStatus, 1);
        mFingerprintHandler.startAuth(manager, null);
    }

    @Override
    public void onAuthenticated() {
        if (isChangeLock) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // First lock: stored as RegisterPasswordActivity stores a new PIN, then the main screen.
        RegisterPasswordActivity register = RegisterPasswordActivity.getInstance();
        register.save_passwordPreferences("FingerprintPassword", 2);
        DatabaseFunctions.setPassword("AppLocker", "com.lorlario.phonelockapp", "FingerprintLock", 2);
        startActivity(new Intent(this, AppMainActivity.class));
        register.finish();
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
    protected void onDestroy() {
        mFingerprintHandler.stopAuth();
        if (fingerprintSetupActivity == this) {
            fingerprintSetupActivity = null;
        }
        super.onDestroy();
    }
}
