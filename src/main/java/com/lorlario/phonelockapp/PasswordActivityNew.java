/*
 * Shows a lock screen in front of a protected app. On create it either starts a pattern-comparison
 * activity, when the stored "Type" is 1, or sets up a numeric keypad whose digits build up
 * mPassword. Each digit press compares the entry with the stored code and unlocks as soon as they
 * match. The pattern path reports back through onActivityResult. A "forgot password" link sends
 * the recovery email and code to a remote service through RestPasswordAPI, whose progress dialog
 * is kept in pd so that both onPostExecute and onDestroy can dismiss it.
 */
package com.lorlario.phonelockapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlario.phonelockapp.app_objects.Globals;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.JSONParser;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import haibison.android.lockpattern.LockPatternActivity;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivityNew extends AppCompatActivity {

    private static final String tag = "PasswordActivityNew";
    /**
     * Request code that onActivityResult uses to recognise the result of the pattern-comparison
     * activity.
     */
    private static final int REQ_ENTER_PATTERN = 894;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that instance, so
     * destroying an older instance never nulls a newer one.
     */
    public static PasswordActivityNew passwordActivity;
    private ProgressDialog pd;
    private EditText edittextPassword;
    private RelativeLayout mLayoutMain;
    private Button mButtonZero, mButtonOne, mButtonTwo, mButtonThree, mButtonFour, mButtonFive, mButtonSix, mButtonSevan, mButtonEight, mButtonNine, mButtonV, mButtonX, mButtonErase;
    private TextView mTextViewResetPassword;
    /**
     * mPassword holds the entered digits and the edit text only displays it; packageName stays
     * null unless the intent carries "protectedpackagename".
     */
    private String mPassword = "", packageName;


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which is why it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utility.setLanguage(PasswordActivityNew.this);
        setContentView(R.layout.activity_password_new);
        passwordActivity = this;
        mLayoutMain = findViewById(R.id.layout_main);
        // Needs mLayoutMain, so it must stay after the findViewById on the line above.
        runFadeInAnimation();
        // Runs before the lock-type branch so that packageName is ready for setEditText and
        // onActivityResult.
        getIntentValue();
        // Any failure to open the database is swallowed, and the lock screen still comes up.
        try {
            DatabaseFunctions.openDB(PasswordActivityNew.this);
        } catch (Exception ex) {

        }

        // A "Type" of 1 selects the pattern lock and any other value the keypad. The
        // "Forget_password" extra forces the keypad even when the type is 1, and setEditText then
        // checks against "backuppassword" instead of "locker".
        int type = PreferenceData.getIntPref("Type", PasswordActivityNew.this);
        if (getIntent().hasExtra("Forget_password")) {
            initGlobal();
        } else {
            if (type == 1) {
                startActivityForResult((new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,
                        null, PasswordActivityNew.this, LockPatternActivity.class)), REQ_ENTER_PATTERN);
            } else {
                initGlobal();
            }
        }
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    /**
     * Returns null when no instance is alive, so callers must check before use.
     */
    public static PasswordActivityNew getInstance() {
        return passwordActivity;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On losing focus, for example when the notification shade is pulled down, it broadcasts
        // ACTION_CLOSE_SYSTEM_DIALOGS so system dialogs close and the lock screen stays in front.
        if (!hasFocus) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        if (passwordActivity == this) {
            passwordActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing, so the protected app is not
        // shown. Every other key returns false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                launchHomeScreen();
                return true;
        }

        return false;
    }

    /**
     * Reads the protected package from the intent. When it is another app, it finishes every one
     * of this app's activities that has a live instance, so none of them stays open behind the
     * lock screen. Any exception is swallowed.
     */
    private void getIntentValue() {
        Logcat.e(tag, "getIntentValue");
        try {
            Intent getIntent = getIntent();
            if (getIntent.hasExtra("protectedpackagename")) {
                packageName = getIntent.getStringExtra("protectedpackagename");
                Logcat.e(tag, "getIntentValue" + packageName);

                // When the lock was raised for this app itself, its other screens are left open.
                if (!packageName.equals("com.lorlario.phonelockapp")) {
                    AppMainActivity appMainActivity = AppMainActivity.getInstance();
                    if (appMainActivity != null) {
                        appMainActivity.finish();
                    }
                    SplashScreenActivity splashScreenActivity = SplashScreenActivity.getInstance();
                    if (splashScreenActivity != null) {
                        splashScreenActivity.finish();
                    }

                    CreateLockLocationActivity createLockLocationActivity = CreateLockLocationActivity.getInstance();
                    if (createLockLocationActivity != null) {
                        createLockLocationActivity.finish();
                    }
                    AddLockProfileActivity addLockProfileActivity = AddLockProfileActivity.getInstance();
                    if (addLockProfileActivity != null) {
                        addLockProfileActivity.finish();
                    }
                    CreateLockTimeActivity createLockTimeActivity = CreateLockTimeActivity.getInstance();
                    if (createLockTimeActivity != null) {
                        createLockTimeActivity.finish();
                    }
                    RemoteAccessActivity remoteAccessActivity = RemoteAccessActivity.getInstance();
                    if (remoteAccessActivity != null) {
                        remoteAccessActivity.finish();
                    }
                    SettingsActivity settingsActivity = SettingsActivity.getInstance();
                    if (settingsActivity != null) {
                        settingsActivity.finish();
                    }
                    ShakeActivity shakeActivity = ShakeActivity.getInstance();
                    if (shakeActivity != null) {
                        shakeActivity.finish();
                    }

                }
            }
        } catch (Exception ex) {

        }


    }

    private void runFadeInAnimation() {
        Animation fadeIn = AnimationUtils.loadAnimation(PasswordActivityNew.this, R.anim.fade_in);
        // reset rewinds the animation and clearAnimation stops any running one, so the fade always
        // plays from its start.
        fadeIn.reset();
        mLayoutMain.clearAnimation();
        mLayoutMain.startAnimation(fadeIn);
    }

    /**
     * Runs only on the keypad path; on the pattern path these view fields stay null.
     */
    private void initGlobal() {
        mButtonErase = findViewById(R.id.button_erase);
        mTextViewResetPassword = findViewById(R.id.text_forgetpassword);
        edittextPassword = findViewById(R.id.edittext_password);
        mButtonOne = findViewById(R.id.button_one);
        mButtonTwo = findViewById(R.id.button_two);
        mButtonThree = findViewById(R.id.button_three);
        mButtonFour = findViewById(R.id.button_four);
        mButtonFive = findViewById(R.id.button_five);
        mButtonSix = findViewById(R.id.button_six);
        mButtonSevan = findViewById(R.id.button_sevan);
        mButtonEight = findViewById(R.id.button_eight);
        mButtonNine = findViewById(R.id.button_nine);
        mButtonZero = findViewById(R.id.button_zero);
        mButtonV = findViewById(R.id.button_v);
        mButtonX = findViewById(R.id.button_x);
        // Starts each keypad session with an empty entry.
        mPassword = "";
        //use this code for hiding Keypad when user click on Edittext
        final InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        edittextPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The erase button shows only while text is present: "" hides it, "5" shows it.
                boolean isEmpty = !(edittextPassword.getText().toString().length() > 0);
                mButtonErase.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
            }
        });


        edittextPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field hides the soft keyboard, so digits can only come from the
                // on-screen buttons.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });


        mTextViewResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(PasswordActivityNew.this)) {
                    DatabaseFunctions.openDB(PasswordActivityNew.this);
                    String pcode = "";
                    // The recovery request sends the stored "locker" code when Type is 0,
                    // otherwise the "backuppassword". When offline, no request is made and an
                    // alert is shown instead.
                    if (PreferenceData.getIntPref("Type", PasswordActivityNew.this) == 0) {
                        pcode = PreferenceData.getStringPrefs("locker", PasswordActivityNew.this);
                    } else {
                        pcode = PreferenceData.getStringPrefs("backuppassword", PasswordActivityNew.this);
                    }
                    String email = PreferenceData.getStringPrefs("recoverEmail", PasswordActivityNew.this);
                    new RestPasswordAPI().execute(email, pcode);
                } else {
                    Globals.alertDialog(PasswordActivityNew.this, getString(R.string.no_internet_connection));
                }
            }
        });
    }

    /**
     * Appends a digit, redisplays the entry and moves the cursor to the end, then compares after
     * every press, so there is no submit step. With a stored "1234", the presses 1, 2, 3 do
     * nothing and 4 unlocks. If the entry grows past the stored code, it can never match until
     * digits are erased.
     */
    public void setEditText(String value) {
        mPassword += value;
        edittextPassword.setText("" + mPassword);
        edittextPassword.setSelection(edittextPassword.getText().length());
        String password = "";
        if (getIntent().hasExtra("Forget_password")) {
            password = PreferenceData.getStringPrefs("backuppassword", PasswordActivityNew.this);
        } else {
            password = PreferenceData.getStringPrefs("locker", PasswordActivityNew.this);
        }
        if (password.equals(mPassword)) {

            long time = System.currentTimeMillis();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
            // After a match, Type is written as 0 and "locker" as the matched code, so unlocking
            // with the backup code makes it the keypad code from then on.
            save_passwordPreferences(password, 0);
            DatabaseFunctions.setPassword("AppLocker", "com.lorlario.phonelockapp", password, 2);
            Utility.saveSecureDone(PasswordActivityNew.this, true);
            Logcat.e(tag, "PackageName :" + packageName);
            Logcat.e(tag, "my package name :com.lorlario.phonelockapp");
            // Relaunches the protected app only when it is not this app. CLEAR_TOP with SINGLE_TOP
            // brings an already running task forward instead of stacking a new copy.
            if (!packageName.equals("com.lorlario.phonelockapp")) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(launchIntent);
                }
            }
            // Sets AppMainActivity's static flag before this screen closes.
            AppMainActivity.isPatternTrue = true;
            finish();
        }
    }

    /**
     * Records the last package, the code and its type, resets "Attempts" to "3", and stores the
     * current time in whole seconds under "LastTime". The conversion truncates, so 90,999 ms
     * becomes 90 s.
     */
    public void save_passwordPreferences(String password, int type) {
        long time = System.currentTimeMillis();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(time);
        PreferenceData.setStringPrefs("LastPackage", PasswordActivityNew.this, packageName);
        PreferenceData.setStringPrefs("locker", PasswordActivityNew.this, password);
        PreferenceData.setIntPref("Type", PasswordActivityNew.this, type);
        PreferenceData.setStringPrefs("Attempts", PasswordActivityNew.this, "3");
        DatabaseFunctions.saveDefaultLock("AppLocker", "com.lorlario.phonelockapp", 1);
        PreferenceData.setLongPref("LastTime", PasswordActivityNew.this, seconds);
    }

    /**
     * Dispatches by view id. Digits go through setEditText, while button_v, button_x and
     * button_erase all delete the last digit. The empty check keeps removeLastChar from ever
     * seeing an empty string.
     */
    public void buttonClick(View v) {
        switch (v.getId()) {
            case R.id.button_one:
                setEditText("1");
                break;
            case R.id.button_two:
                setEditText("2");
                break;
            case R.id.button_three:
                setEditText("3");
                break;
            case R.id.button_four:
                setEditText("4");
                break;
            case R.id.button_five:
                setEditText("5");
                break;
            case R.id.button_six:
                setEditText("6");
                break;
            case R.id.button_sevan:
                setEditText("7");
                break;
            case R.id.button_eight:
                setEditText("8");
                break;
            case R.id.button_nine:
                setEditText("9");
                break;
            case R.id.button_zero:
                setEditText("0");
                break;
            case R.id.button_v:
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    edittextPassword.setText("" + mPassword);
                    edittextPassword.setSelection(edittextPassword.getText().length());
                }
                break;

            case R.id.button_x:
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    edittextPassword.setText("" + mPassword);
                    edittextPassword.setSelection(edittextPassword.getText().length());
                }
                break;
            case R.id.button_erase:
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    edittextPassword.setText("" + mPassword);
                    edittextPassword.setSelection(edittextPassword.getText().length());
                }

                break;
        }
    }


    /**
     * Precondition: str is not empty, so "12" gives "1". An empty string would make substring(0,
     * -1) throw.
     */
    private static String removeLastChar(String str) {
        return str.substring(0, str.length() - 1);
    }


    private void launchHomeScreen() {
        // Starts the launcher in a new task; this activity is not finished and stays beneath it.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // OK updates the shown-lock record for packageName and closes the lock. Cancel sends the
        // user home and keeps the lock waiting. Failed reads the retry count, defaulting to 0, and
        // shows the try-later toast only when that count is exactly 3.
        if (requestCode == REQ_ENTER_PATTERN) {

            switch (resultCode) {
                case RESULT_OK:
                    DatabaseFunctions.updateShowedLock(packageName, 0);
                    finish();
                    break;

                case RESULT_CANCELED:
                    launchHomeScreen();
                    break;

                case LockPatternActivity.RESULT_FAILED:
                    Logcat.e(tag, "onActivityResult :RESULT_FAILED");
                    int retry = data.getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0);
                    if (retry == 3) {
                        Toast.makeText(PasswordActivityNew.this, getString(R.string.wrong_pattern_try_later), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dismissProgressDialog() {
        // pd is null until a recovery request has started, hence the null check before isShowing.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }


    /**
     * Inner, non-static task that reuses the activity as its context and writes the activity's pd
     * field. execute expects the email first and the code second.
     */
    public class RestPasswordAPI extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            // Not cancelable by back or an outside touch, so the dialog stays until onPostExecute
            // or onDestroy dismisses it.
            pd = new ProgressDialog(PasswordActivityNew.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {

                // Email and code are URL-encoded. The language preference and the Utility flags
                // are read when the request runs and appended unencoded.
                String url = "https://api.applock.example/phoneguard/Apis/restorepincode?apisource=0&packageid=com.lorlario.phonelockapp&platformId=0&email=" + URLEncoder.encode(strings[0], "UTF-8") + "&pincode=" + URLEncoder.encode(strings[1], "UTF-8") + "&version=2&language=" + PreferenceData.getStringPrefs("language", PasswordActivityNew.this) + "&isOrganic=" + Utility.isOrganic(PasswordActivityNew.this) + "&isPremium=" + Utility.isUserPremium(PasswordActivityNew.this) + "&isUnlocked=" + Utility.getPremimSDK(PasswordActivityNew.this);
                JSONParser jsonParser = new JSONParser(PasswordActivityNew.this);
                // the query carries the pin code, so only the endpoint is logged
                Logcat.e(tag, "url :" + url.substring(0, url.indexOf('?')));
                return jsonParser.getJSONFromUrl(url, 1, null);

            } catch (Exception ex) {

                // Any exception, whether from encoding, the network or parsing, returns null,
                // which onPostExecute turns into a generic try-later alert.
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject data) {
            dismissProgressDialog();
            try {
                if (data != null) {
                    // Only a response with an "Error" key shows a message, taken from "Result",
                    // and that message is empty if "Result" is missing. A response without "Error"
                    // shows nothing.
                    if (data.has("Error")) {
                        String error = "";
                        try {
                            error = data.getString("Result");

                        } catch (JSONException e) {
                            Logcat.e(tag, "JSONException: " + e.toString());
                        }
                        Globals.alertDialog(PasswordActivityNew.this, error);

                    }
                } else {
                    Globals.alertDialog(PasswordActivityNew.this, getString(R.string.problem_try_later));
                }
            } catch (Exception e) {
                Logcat.e(tag, "JSONException: " + e.toString());
            }
            super.onPostExecute(data);
        }
    }

}
