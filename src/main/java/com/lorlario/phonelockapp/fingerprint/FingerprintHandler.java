/*
 * Drives one fingerprint scan, shows its outcome on an icon and a status TextView, then reports to
 * a Callback. startAuth creates a fresh CancellationSignal and hands this object to
 * FingerprintManager, whose callbacks then update the views. Success posts onAuthenticated after
 * 1.3 s, and errors post onError after 1.6 s. A lockout error also starts a 30 second countdown in
 * the status text, after which the scan is restarted through FingerprintActivity or
 * FingerprintSetupActivity depending on isSetUp. stopAuth cancels both the scan and that
 * countdown, and it must follow startAuth because the signal is created there.
 */
package com.lorlario.phonelockapp.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlario.phonelockapp.FingerprintActivity;
import com.lorlario.phonelockapp.FingerprintSetupActivity;
import com.lorlario.phonelockapp.R;

/**
 * Authentication callback for FingerprintManager.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // The error text appears at once, but the callback is delayed by ERROR_TIMEOUT_MILLIS so
        // the message stays readable before the caller reacts.
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.footer_bg_color, null));
        mErrorTextView.setText(errString);
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onError(errMsgId);
            }
        }, ERROR_TIMEOUT_MILLIS);

        // On lockout the system error string is replaced by a countdown, and the delayed onError
        // posted above still fires.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            mErrorTextView.setText(R.string.too_many_attemps);
            countDownTimer = new CountDownTimer(30000, 1000) {
                // This ticks every second over 30 s, so with 25400 ms left the integer division
                // shows 25.
                public void onTick(long millisUntilFinished) {
                    mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.too_many_attemps) +
                            millisUntilFinished / 1000 + mErrorTextView.getResources().getString(R.string.seconds));
                }

                public void onFinish() {
                    mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.try_again));
                    // An isSetUp of 0 restarts the scan in FingerprintActivity and 1 restarts it
                    // in FingerprintSetupActivity. Any other value restarts nothing, and a null
                    // instance is skipped.
                    if (isSetUp == 0) {
                        if (FingerprintActivity.getInstance() != null)
                            FingerprintActivity.getInstance().fingerPrintSetup();
                    }
                    if (isSetUp == 1) {
                        if (FingerprintSetupActivity.getInstance() != null)
                            FingerprintSetupActivity.getInstance().fingerPrintSetup();
                    }
                }
            }.start();

        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help messages are recoverable hints from the sensor, so they are only toasted and the
        // scan keeps running.
        Toast.makeText(appContext, appContext.getString(R.string.authentication_help) + helpString, Toast.LENGTH_LONG).show();
    }

    // This method will be invoked when your fingerprint scanning is not matching fingerprint data saved in the database，but can try again.
    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(appContext, R.string.authentication_failed, Toast.LENGTH_SHORT).show();
    }

    // This method will be invoked when authenticated successfully.
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.fingerprint_icon_press);
        mErrorTextView.setTextColor(mErrorTextView.getResources().getColor(R.color.accent, null));
        mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.fingerprint_success));
        // The success icon and text stay on screen for SUCCESS_DELAY_MILLIS before the caller is
        // told.
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
        Toast.makeText(appContext, R.string.authentication_secceed,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * isSetUp decides which activity restarts the scan after a lockout.
     */
    public FingerprintHandler(Context context, Callback callback, ImageView icon, TextView errorTextView, int isSetUp) {
        appContext = context;
        mCallback = callback;
        mIcon = icon;
        mErrorTextView = errorTextView;
        this.isSetUp = isSetUp;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        this.manager = manager;
        this.cryptoObject = cryptoObject;
        cancellationSignal = new CancellationSignal();
        // Without the permission the method returns before authenticate, so no callback ever
        // fires. The new signal is still stored, so stopAuth stays usable.
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A null handler delivers the callbacks on the main looper, which the view updates inside
        // them rely on.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    /**
     * Ends the scan and any lockout countdown; the activities call it when they are destroyed.
     */
    public void stopAuth() {
        cancellationSignal.cancel();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public interface Callback {
        void onAuthenticated();

        void onError(int errMsgId);
    }

    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintManager manager;
    private CancellationSignal cancellationSignal;
    /**
     * This is set only on lockout, so stopAuth checks it for null.
     */
    private CountDownTimer countDownTimer;
    private Context appContext;
    private final Callback mCallback;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private int isSetUp;

    static final long SUCCESS_DELAY_MILLIS = 1300;
    static final long ERROR_TIMEOUT_MILLIS = 1600;
    /**
     * This restores the idle prompt and icon. onAuthenticationSucceeded removes any pending post
     * of it so that it cannot overwrite the success state.
     */
    Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.accent, null));
            mErrorTextView.setText(R.string.fingerprint_setup_msg);
            mIcon.setImageResource(R.drawable.fingerprint_icon);
        }
    };
}
