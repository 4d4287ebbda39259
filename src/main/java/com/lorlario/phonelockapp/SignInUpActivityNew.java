/*
 * Runs the login and sign-up screen of the phone lock app, switching between two tabs, checking
 * the phone and password fields, and calling three web APIs through background tasks. initGloble
 * binds the views, attaches the listeners, picks the first tab from the intent extras and reads
 * the launch flags. The button and link listeners strip the phone number and start Login,
 * CheckUser or forgetPasswordAPI. Each task shows a blocking progress dialog, builds a query URL
 * on a worker thread and handles the JSON reply on the UI thread. On success, a task saves the
 * phone number, user id or password through Utility and either opens the OTP screen or leaves this
 * screen. The shared preference "isBack" controls whether the up arrow and the back key can close
 * the activity.
 */
package com.lorlario.phonelockapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.JSONParser;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are turned off for the whole class, which covers the
 * Resources.getColor(int) calls and the ProgressDialog used below.
 */
@SuppressWarnings("deprecation")
public class SignInUpActivityNew extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String tag = "SignInUpActivity";
    static final int POST_DELAY = 250;
    /**
     * The kind of request being made: the sign-up click sets "signup", and Login.doInBackground
     * overwrites it with its fourth argument. The login success handler reads it later to decide
     * where to go.
     */
    String type = "";
    private static final int RC_HINT_PHONE = 11;
    private RelativeLayout mLayoutLogin;
    private RelativeLayout mLayoutSignUpMain;
    private EditText mEditTextPhoneLogin;
    private EditText mEditTextPasswordLogin;
    private TextView mTextViewForgotPassword;
    private Button mButtonSignIn;
    private EditText mEditTextPhoneNumber;
    private Button mButtonSignUp;
    private EditText mEditTextPassword;
    private EditText mEditTextConfirmPassword;
    private RelativeLayout mLayoutLoginHeader;
    private RelativeLayout mLayoutSignUpHeader;
    private RelativeLayout mLayoutLoginBG;
    private RelativeLayout mLayoutSignUpBG;
    /**
     * Read once in initGloble, before the text watchers are attached, because every watcher calls
     * equalsIgnoreCase on it. The value "ar" puts the check icons in the left drawable slot
     * instead of the right one.
     */
    String mLanguage;
    AlertDialog alertDialog;
    /**
     * Set to 0 by loginViewSetup and to 1 by signUpViewSetup, so it records which tab was opened
     * last.
     */
    int flag = 0;
    private boolean checkLogin = false;
    private boolean disableSignup = false;
    /**
     * Stays -1 unless the intent carries a "from" extra. The value 0 sends a successful login back
     * to RemoteAccessActivity instead of the splash screen.
     */
    int from = -1;
    /**
     * True while the confirm field shows the active check icon. It only drives the icons: the
     * sign-up click compares the two passwords again itself.
     */
    private boolean matching = false;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(SignInUpActivityNew.this);
        setContentView(R.layout.activity_signin_up);
        // initGloble must run before setupActionbar, because it may copy the "isAlreadyUser" extra
        // into the "isBack" preference, and setupActionbar reads that preference to decide whether
        // to show the up arrow.
        initGloble();
        setupActionbar();
    }

    /**
     * Binds every view, attaches the listeners, chooses the first tab from the "tab_type" extra,
     * reads the launch flags and fills in a stored phone number. It is called once from onCreate,
     * after setContentView, because findViewById needs the layout to be inflated first.
     */
    public void initGloble() {
        mLayoutLoginHeader = (RelativeLayout) findViewById(R.id.layout_login_header);
        mLayoutSignUpHeader = (RelativeLayout) findViewById(R.id.layout_signup_header);

        mLayoutLoginBG = (RelativeLayout) findViewById(R.id.layout_login_bg);
        mLayoutSignUpBG = (RelativeLayout) findViewById(R.id.layout_signup_bg);

        mLayoutLogin = (RelativeLayout) findViewById(R.id.layout_login);
        mLayoutSignUpMain = (RelativeLayout) findViewById(R.id.layout_signup_main);

        mButtonSignIn = (Button) findViewById(R.id.button_signin);

        //Textview Forgot password
        mTextViewForgotPassword = (TextView) findViewById(R.id.textview_forgot_password);


        //Login edittexts
        mEditTextPhoneLogin = (EditText) findViewById(R.id.edittext_phonenumber_signin);
        mEditTextPasswordLogin = (EditText) findViewById(R.id.edittext_password);


        //Sign up edittexts
        mButtonSignUp = (Button) findViewById(R.id.button_signup);

        mEditTextPhoneNumber = (EditText) findViewById(R.id.edittext_phonenumber);
        mEditTextPassword = (EditText) findViewById(R.id.edittext_password_signup);
        mEditTextConfirmPassword = (EditText) findViewById(R.id.edittext_confirm_password_signup);

        // With horizontal scrolling turned off, long input wraps onto new lines instead of
        // scrolling sideways inside the field.
        mEditTextPhoneLogin.setHorizontallyScrolling(false);
        mEditTextPhoneNumber.setHorizontallyScrolling(false);
        mEditTextPasswordLogin.setHorizontallyScrolling(false);
        mEditTextPassword.setHorizontallyScrolling(false);
        mEditTextConfirmPassword.setHorizontallyScrolling(false);

        // Stored in mLanguage here, before any TextWatcher below is attached, so the watchers can
        // place their icons by reading direction.
        mLanguage = PreferenceData.getStringPrefs("language", this);

        mLayoutLoginHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginViewSetup();

            }
        });

        mLayoutSignUpHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUpViewSetup();
            }
        });

        mEditTextPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupFouceView(mEditTextPhoneLogin);
            }
        });

        mEditTextPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupFouceView(mEditTextPhoneNumber);
            }
        });

        // Updates the check icons while the sign-up password is typed. It also clears a match
        // shown earlier, because changing the password makes the old match out of date.
        mEditTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // A trimmed length of three or more counts as valid. For example, "ab" keeps the
                // plain check icon, and "abc" turns it active.
                if (mEditTextPassword.getText().toString().trim().length() >= 3) {
                    if (mLanguage.equalsIgnoreCase("ar"))
                        mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
                    else
                        mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active, 0);

                    // If the fields matched before this edit, the password has just changed, so
                    // the confirm icon goes back to plain. If they did not match, the two fields
                    // are compared again, so typing the password to equal an already-entered
                    // confirmation marks the match.
                    if (matching) {
                        if (mLanguage.equalsIgnoreCase("ar"))
                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                        else
                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);

                        matching = false;
                    } else if (mEditTextPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())) {
                        if (mLanguage.equalsIgnoreCase("ar"))
                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
                        else
                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active, 0);
                        matching = true;
                    }
                } else {
                    // A password shorter than three characters resets both icons, since the
                    // confirmation can't count as valid against it.
                    if (mLanguage.equalsIgnoreCase("ar")) {
                        mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                    } else {
                        mEditTextPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    }

                    matching = false;
                }
            }
        });

        mEditTextConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Always resets the confirm icon and matching first, then sets them again only if
                // the checks below pass. An edit that breaks the match therefore clears it without
                // a separate branch.
                if (mLanguage.equalsIgnoreCase("ar"))
                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                else
                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                matching = false;
                // A match needs both trimmed values to be at least three characters long and
                // equal. For example, "abc" and "abc" turn the icon active, while "abc" and "abcd"
                // leave it plain.
                if (mEditTextPassword.getText().toString().trim().length() >= 3) {
                    if (mEditTextConfirmPassword.getText().toString().trim().length() >= 3) {
                        if (mEditTextPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())) {
                            if (mLanguage.equalsIgnoreCase("ar"))
                                mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
                            else
                                mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active, 0);
                            matching = true;
                        }
                    }
                }
            }
        });

        // Validates the fields in a fixed order and reports only the first problem: connectivity,
        // empty phone, phone too short, empty password, password too short, empty confirmation,
        // then a mismatch. Only when every check passes does it start CheckUser.
        mButtonSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utility.isOnline(SignInUpActivityNew.this)) {
                    if (mEditTextPhoneNumber.getText().toString().trim().length() > 0) {
                        // The length is measured on the trimmed text before "+", spaces and "-"
                        // are removed. For example, "+1 2-3" passes with six characters but is
                        // sent as "123".
                        if (mEditTextPhoneNumber.getText().toString().trim().length() > 5) {
                            if (mEditTextPassword.getText().toString().trim().length() > 0) {
                                if (mEditTextPassword.getText().toString().trim().length() > 2) {
                                    if (mEditTextConfirmPassword.getText().toString().trim().length() > 0) {
                                        if (mEditTextPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())) {
                                            String mobNo = mEditTextPhoneNumber.getText().toString().trim();

                                            // The stripping turns, for example, "+1 555-0100" into
                                            // "15550100". Only these three characters are removed;
                                            // every other character is sent as typed.
                                            if (mobNo.contains("+"))
                                                mobNo = mobNo.replace("+", "");

                                            if (mobNo.contains(" "))
                                                mobNo = mobNo.replace(" ", "");

                                            if (mobNo.contains("-"))
                                                mobNo = mobNo.replace("-", "");
                                            String passCode = mEditTextPassword.getText().toString().trim();
                                            // The language is read again from preferences here,
                                            // rather than taken from mLanguage.
                                            String language = PreferenceData.getStringPrefs("language", SignInUpActivityNew.this);

                                            type = "signup";
                                            // CheckUser expects its arguments in this order:
                                            // phone, password, language, type. It reads only the
                                            // first three.
                                            new CheckUser().execute(mobNo, passCode, language, type);
                                        } else {
                                            Toast.makeText(SignInUpActivityNew.this, R.string.password_not_matched, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // The field's hint text becomes the error message, so an
                                        // empty field is flagged with the name of what it expects.
                                        mEditTextConfirmPassword.setError(""+mEditTextConfirmPassword.getHint().toString());
                                    }
                                } else
                                    Toast.makeText(SignInUpActivityNew.this, R.string.password_character_length, Toast.LENGTH_LONG).show();
                            } else {
                                mEditTextPassword.setError(""+mEditTextPassword.getHint().toString());
                            }
                        } else {
                            mEditTextPhoneNumber.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        mEditTextPhoneNumber.setError(""+mEditTextPhoneNumber.getHint().toString());
                    }
                } else {
                    Toast.makeText(SignInUpActivityNew.this, getResources().getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Uses the same connectivity, phone and password checks as sign-up, without a confirmation
        // field, and then starts Login.
        mButtonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isOnline(SignInUpActivityNew.this)) {
                    if (mEditTextPhoneLogin.getText().toString().trim().length() > 0) {
                        if (mEditTextPhoneLogin.getText().toString().trim().length() > 5) {
                            if (mEditTextPasswordLogin.getText().toString().trim().length() > 0) {
                                if (mEditTextPasswordLogin.getText().toString().trim().length() > 2) {
                                    String un = mEditTextPhoneLogin.getText().toString().trim();
                                    String passCode = mEditTextPasswordLogin.getText().toString().trim();
                                    String language = PreferenceData.getStringPrefs("language", SignInUpActivityNew.this);


                                    if (un.contains("+"))
                                        un = un.replace("+", "");

                                    if (un.contains(" "))
                                        un = un.replace(" ", "");

                                    if (un.contains("-"))
                                        un = un.replace("-", "");

                                    Logcat.e("SignInUpActivity", "login");

                                    // The fourth argument "signin" is written into the shared type
                                    // field by Login.doInBackground. On success, that value sends
                                    // the user to the splash screen.
                                    new Login().execute(un, passCode, language, "signin");

                                } else {
                                    Toast.makeText(SignInUpActivityNew.this, R.string.password_character_length, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                mEditTextPasswordLogin.setError(""+mEditTextPasswordLogin.getHint().toString());
                            }
                        } else {
                            mEditTextPhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        mEditTextPhoneLogin.setError(""+mEditTextPhoneLogin.getHint().toString());
                    }
                } else {
                    Toast.makeText(SignInUpActivityNew.this, getResources().getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Requests a password reset for the number in the login phone field.
        mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String language = PreferenceData.getStringPrefs("language", SignInUpActivityNew.this);

                // The number stored by Utility only chooses which of the two blocks runs. Both
                // check the untrimmed field length and send the trimmed field text with "+",
                // spaces and "-" removed.
                String retrivedMobNumber = Utility.getPhoneNumber(SignInUpActivityNew.this);
                if (retrivedMobNumber == null || retrivedMobNumber.isEmpty()) {
                    if (mEditTextPhoneLogin.getText().toString().length() > 0) {
                        if (mEditTextPhoneLogin.getText().toString().length() > 5) {
                            String un = mEditTextPhoneLogin.getText().toString().trim();

                            if (un.contains("+"))
                                un = un.replace("+", "");

                            if (un.contains(" "))
                                un = un.replace(" ", "");

                            if (un.contains("-"))
                                un = un.replace("-", "");
                            // forgetPasswordAPI takes the stripped phone number first and the
                            // language second.
                            new forgetPasswordAPI().execute(un, language);
                        } else {
                            mEditTextPhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        mEditTextPhoneLogin.setError(""+mEditTextPhoneLogin.getHint().toString());
                        // An empty field gets an inline error and a modal alert at the same time.
                        Utility.alert(SignInUpActivityNew.this, getString(R.string.forgetpassword_title), getString(R.string.no_phonenumber));
                    }
                } else {
                    if (mEditTextPhoneLogin.getText().toString().length() > 0) {
                        if (mEditTextPhoneLogin.getText().toString().length() > 5) {
                            new forgetPasswordAPI().execute(mEditTextPhoneLogin.getText().toString().trim().replace("+", "").replace(" ", "").replace("-", ""), language);
                        } else {
                            mEditTextPhoneLogin.setError(getString(R.string.phone_number_invalid));
                        }
                    } else {
                        mEditTextPhoneLogin.setError(""+mEditTextPhoneLogin.getHint().toString());
                        Utility.alert(SignInUpActivityNew.this, getString(R.string.forgetpassword_title), getString(R.string.no_phonenumber));
                    }
                }
            }
        });

        // "tab_type" is read as a string and parsed. "1" opens sign-up and any other number opens
        // login. A value that is not a number, or an extra that isn't a string so getStringExtra
        // returns null, makes parseInt throw, and the catch falls back to login. With no extra at
        // all, sign-up opens.
        if (getIntent().hasExtra("tab_type")) {
            try {
                if (Integer.parseInt(getIntent().getStringExtra("tab_type")) == 1) {
                    signUpViewSetup();
                } else {
                    loginViewSetup();
                    // loginViewSetup already focuses the login phone field, so this call then
                    // moves focus to the sign-up phone field even though that form is hidden.
                    setSignUpPhoneNumberView();
                }
            } catch (Exception e) {
                loginViewSetup();
                setSignUpPhoneNumberView();
            }
        } else {
            signUpViewSetup();
        }

        // Read with getInt, so the sender must put an int extra. A value of another type leaves
        // from at 0, which selects the remote-access path on success.
        if (getIntent().hasExtra("from")) {
            from = getIntent().getExtras().getInt("from");
            Logcat.e("SignInUpActivity", "getExtra from  ::::" + from);
        }

        if (getIntent().hasExtra("isAlreadyUser")) {
            Logcat.e("SignInUpActivity", "isAlreadyUser :" + getIntent().getExtras().getBoolean("isAlreadyUser"));
            // Copies the caller's "isAlreadyUser" flag into the "isBack" preference. Both
            // setupActionbar and the back handling read that preference.
            PreferenceData.setBooleanPrefs("isBack", SignInUpActivityNew.this, getIntent().getExtras().getBoolean("isAlreadyUser"));
        }

        if (getIntent().hasExtra("checkLogin")) {
            checkLogin = true;
        }

        // A true value hides the sign-up header, which removes the tap that calls signUpViewSetup.
        // The sign-up form can still be visible if tab_type or the default already chose it.
        if (getIntent().hasExtra("disableSignup")) {
            Logcat.e("SignInUpActivity", "disableSignup");
            disableSignup = getIntent().getExtras().getBoolean("disableSignup");
        }

        if (disableSignup) {
            mLayoutSignUpHeader.setVisibility(View.GONE);
        }

        // When a phone number is stored, both phone fields are filled with it, so the user doesn't
        // retype it on either tab.
        if (Utility.getPhoneNumber(this) != null) {
            mEditTextPhoneLogin.setText(Utility.getPhoneNumber(this));
            mEditTextPhoneNumber.setText(Utility.getPhoneNumber(this));
        }

        mEditTextPhoneLogin.setFocusable(true);
        mEditTextPhoneLogin.setFocusableInTouchMode(true);
        mEditTextPhoneLogin.setClickable(true);


        mEditTextPhoneNumber.setFocusable(true);
        mEditTextPhoneNumber.setFocusableInTouchMode(true);
        mEditTextPhoneNumber.setClickable(true);

    }

    /**
     * Shows the login form, highlights the login header background with the primary color and the
     * sign-up header with white, and focuses the login phone field.
     */
    public void loginViewSetup() {
        flag = 0;
        mLayoutLoginBG.setBackgroundColor(getResources().getColor(R.color.primary));
        mLayoutSignUpBG.setBackgroundColor(getResources().getColor(R.color.white));
        mLayoutLogin.setVisibility(View.VISIBLE);
        mLayoutSignUpMain.setVisibility(View.GONE);
        setSignInPhoneNumberLoginView();

    }

    /**
     * The mirror of loginViewSetup: it shows the sign-up form, highlights its header, and focuses
     * the sign-up phone field.
     */
    public void signUpViewSetup() {

        flag = 1;
        mLayoutLoginBG.setBackgroundColor(getResources().getColor(R.color.white));
        mLayoutSignUpBG.setBackgroundColor(getResources().getColor(R.color.primary));
        mLayoutLogin.setVisibility(View.GONE);
        mLayoutSignUpMain.setVisibility(View.VISIBLE);
        setSignUpPhoneNumberView();
    }


    /**
     * Enables the field and requests focus for it. This is used both on tab switches and when a
     * phone field is tapped.
     */
    public void setupFouceView(EditText edittext) {
        edittext.setEnabled(true);
        edittext.requestFocus();

        TextUtils.isEmpty(edittext.getText().toString());
    }

    /**
     * The try block swallows any exception, so a failure while focusing never interrupts tab
     * setup.
     */
    public void setSignUpPhoneNumberView() {
        try {
            mEditTextPhoneNumber.setFocusable(true);
            mEditTextPhoneNumber.setFocusableInTouchMode(true);
            mEditTextPhoneNumber.setClickable(true);
            setupFouceView(mEditTextPhoneNumber);
        } catch (Exception e) {
        }
    }

    public void setSignInPhoneNumberLoginView() {
        try {
            mEditTextPhoneLogin.setFocusable(true);
            mEditTextPhoneLogin.setFocusableInTouchMode(true);
            mEditTextPhoneLogin.setClickable(true);

            setupFouceView(mEditTextPhoneLogin);

        } catch (Exception e) {
        }
    }

    /**
     * Clears all three password fields whenever the screen leaves the foreground, so no typed
     * password remains on return. Clearing also fires the TextWatchers, which reset the check
     * icons and matching.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mEditTextPasswordLogin.setText("");
        mEditTextPasswordLogin.setHint(getString(R.string.password));
        mEditTextPassword.setText("");
        mEditTextPassword.setHint(getString(R.string.password));
        mEditTextConfirmPassword.setText("");
        mEditTextConfirmPassword.setHint(getString(R.string.confirm_password));
    }

    /**
     * Dismisses the dialog held in alertDialog if it is still showing when the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    /**
     * Removes the action bar shadow and sets a custom up arrow. The arrow is shown and enabled
     * only when the "isBack" preference is true.
     */
    public void setupActionbar() {
        ActionBar bar = getSupportActionBar();
        bar.setElevation(0f);
        bar.setHomeAsUpIndicator(R.drawable.appbar_arrow_back);

        if (!PreferenceData.getBooleanPrefs("isBack", SignInUpActivityNew.this)) {
            Logcat.e("SignInUpActivity", "setupActionbar false");
            bar.setHomeButtonEnabled(false);
            bar.setDisplayHomeAsUpEnabled(false);
        } else {
            Logcat.e("SignInUpActivity", "setupActionbar true");
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.app_name));
    }

    /**
     * The home item is always consumed and returns true, but the screen closes only when "isBack"
     * is true. Otherwise the tap does nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                if (PreferenceData.getBooleanPrefs("isBack", SignInUpActivityNew.this)) {
                    Logcat.e("SignInUpActivity", "onHome Click");
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * super.onBackPressed is never called, so the back key closes the screen only when "isBack" is
     * true and is ignored otherwise.
     */
    @Override
    public void onBackPressed() {

        if (PreferenceData.getBooleanPrefs("isBack", SignInUpActivityNew.this)) {
            Logcat.e("SignInUpActivity", "onBackPressed");
            finish();
        }
    }

    /**
     * Shows a modal message that can't be cancelled, so only the OK button closes it. An empty
     * title is left off the dialog.
     */
    public void alertForWrong(Context context, String title, String msg) {

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
        if (title.length() != 0) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alert = alertDialogBuilder.create();

        alert.show();
    }

    /**
     * Sends a sign-in request. It takes phone, password, language and type, and on a success code
     * shows a dialog whose OK button stores the user and routes the user onward.
     */
    public class Login extends AsyncTask<String, Integer, JSONObject> {

        String phoneNumb = "";
        String passcode = "";
        String lang = "";
        String message = "";

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SignInUpActivityNew.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }


        @Override
        protected JSONObject doInBackground(String... params) {
            // This writes the activity's shared type field, not a field of the task. The success
            // handler reads that field after the dialog is confirmed.
            type = params[3];
            passcode = params[1];
            phoneNumb = params[0];
            lang = params[2];
            String facebookId;
            // A null id is replaced with an empty string, so the query always contains a
            // FacebookID parameter.
            facebookId = Utility.getFacebookID(SignInUpActivityNew.this);
            if (facebookId == null)
                facebookId = "";

            // Text values go through ChangePasswordActivity.encodeQueryValue. The premium, organic
            // and unlock values come from Utility and are concatenated as their string form. The
            // phone number is sent in the "email" parameter.
            String apiURL = "https://api.service.example/phoneguard/Apis/Login?apisource=0&packageid=com.lorlario.phonelockapp&" +
                    "platformId=0&type=" + ChangePasswordActivity.encodeQueryValue(type) + "&email=" + ChangePasswordActivity.encodeQueryValue(params[0]) + "&password=" + ChangePasswordActivity.encodeQueryValue(params[1])
                    + "&language=" + ChangePasswordActivity.encodeQueryValue(lang) + "&version=2&isPremium=" + Utility.isUserPremium(SignInUpActivityNew.this)
                    + "&isOrganic=" + Utility.isOrganic(SignInUpActivityNew.this) + "&status=1&FacebookID=" + ChangePasswordActivity.encodeQueryValue(facebookId) + "&isUnlocked=" + Utility.getPremimSDK(SignInUpActivityNew.this)
                    + "&isMobSDKPremium=" + Utility.isMobSDKPremium(SignInUpActivityNew.this);


            JSONParser jsonParser = new JSONParser(SignInUpActivityNew.this);
            // The log masks the password by replacing its encoded query segment. For example,
            // "&password=abc" is logged as "&password=***".
            Logcat.e(tag, "url : " + apiURL.replace("&password=" + ChangePasswordActivity.encodeQueryValue(params[1]), "&password=***"));
            return jsonParser.getJSONFromUrl(apiURL, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            // Handles the reply in this order: a null reply means a network failure, a reply
            // without "error" gives a generic error, code 0 is success, and any other code shows
            // the server's "result" text.
            Logcat.e("SignInUpActivity", "Login result: " + jsonResult);
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (jsonResult != null) {
                try {
                    // This endpoint uses lowercase keys ("error", "result", "userId"), unlike the
                    // capitalized "Error" and "Result" read by the other two tasks. JSONObject
                    // keys are case-sensitive.
                    if (jsonResult != null && jsonResult.has("error")) {
                        final int errorCode = jsonResult.getInt("error");

                        if (errorCode == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SignInUpActivityNew.this);
                            builder.setMessage(getString(R.string.successfull_login));
                            builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The phone number is saved only when the user presses OK, not
                                    // when the reply arrives.
                                    Utility.savePhoneNumber(SignInUpActivityNew.this, phoneNumb);
                                    if (jsonResult.has("userId")) {

                                        // If "userId" is present but can't be read as an int, UID
                                        // stays 0, and 0 is still saved as the user id.
                                        int UID = 0;
                                        try {
                                            UID = jsonResult.getInt("userId");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        Logcat.e("SignInUpActivity", "user Id: " + UID);

                                        Utility.saveUserId(SignInUpActivityNew.this, UID);


                                        Logcat.e("SignInUpActivity", "from :" + from);

                                        PreferenceData.setBooleanPrefs("sign_out", SignInUpActivityNew.this, false);

                                        // From remote access, the activity reports success to
                                        // RemoteAccessActivity and closes only if that instance
                                        // exists. A sign-in that doesn't come from the other
                                        // activity checked by isOpenBActivity restarts the splash
                                        // screen with CLEAR_TOP. Every other case just closes.
                                        if (from == 0) {
                                            if (RemoteAccessActivity.getInstance() != null) {
                                                RemoteAccessActivity.getInstance().isVerificationSuccess(true);
                                                finish();
                                            }
                                        } else if (type.equalsIgnoreCase("signin") && !Utility.isOpenBActivity(SignInUpActivityNew.this)) {
                                            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Logcat.e("SignInUpActivity", "else");
                                            finish();
                                        }


                                    }
                                }
                            });

                            AlertDialog successDialog = builder.create();

                            successDialog.show();
                        } else {
                            try {
                                Logcat.e("SignInUpActivity", "else errorcode :" + errorCode);
                                // On a failed login, "isBack" is set to false when either a phone
                                // number or a password is already stored. This stops back and up
                                // from closing the screen.
                                if (Utility.getPhoneNumber(SignInUpActivityNew.this) != null && !Utility.getPhoneNumber(SignInUpActivityNew.this).equals("")) {
                                    PreferenceData.setBooleanPrefs("isBack", SignInUpActivityNew.this, false);
                                }

                                if (Utility.getPassword(SignInUpActivityNew.this) != null && !Utility.getPassword(SignInUpActivityNew.this).equals("")) {
                                    PreferenceData.setBooleanPrefs("isBack", SignInUpActivityNew.this, false);
                                }

                                // message keeps its earlier value, initially empty, when the reply
                                // has no "result" key, so the alert may show no text.
                                if (jsonResult.has("result")) {
                                    Logcat.e("SignInUpActivity", "Login error message:  " + jsonResult.getString("result"));
                                    message = jsonResult.getString("result");
                                }

                                alertForWrong(SignInUpActivityNew.this, getString(R.string.error), message);
                            } catch (JSONException e) {
                                Logcat.e("SignInUpActivity", "exceprtion :" + e.toString());
                            }
                        }
                    } else {
                        Logcat.e("SignInUpActivity", "else : soemthing went wrong");
                        Utility.alert(SignInUpActivityNew.this, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception e) {
                    Logcat.e("SignInUpActivity", "else : exception");
                    Utility.alert(SignInUpActivityNew.this, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                }
            } else {
                Logcat.e("SignInUpActivity", "else : networkerror");
                Utility.alert(SignInUpActivityNew.this, getString(R.string.error), getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(jsonResult);
        }
    }

    /**
     * Registers a new number. It takes phone, password and language, and on success opens the OTP
     * screen with the number.
     */
    public class CheckUser extends AsyncTask<String, Integer, JSONObject> {

        ProgressDialog pd;
        String PhoneNb = "";
        String passcode = "";
        String lang = "";

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SignInUpActivityNew.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            Logcat.e("SignInUpActivity", "Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Logcat.e("SignInUpActivity", "Check User doInBackground");

            PhoneNb = params[0];
            passcode = params[1];

            String apiURL = "https://api.service.example/phoneguard/Apis/CheckUser?apisource=0&packageid=com.lorlario.phonelockapp"
                    + "&platformId=0&username="
                    + ChangePasswordActivity.encodeQueryValue(params[0]) + "&password=" + ChangePasswordActivity.encodeQueryValue(params[1]) + "&language=" + ChangePasswordActivity.encodeQueryValue(params[2]) + "&version=2&isPremium="
                    + Utility.isUserPremium(SignInUpActivityNew.this) + "&isOrganic=" + Utility.isOrganic(SignInUpActivityNew.this)
                    + "&isUnlocked=" + Utility.getPremimSDK(SignInUpActivityNew.this);

            // The masked URL is used only for logging, while the real URL with the password is the
            // one that gets requested.
            String loggedURL = apiURL.replace("&password=" + ChangePasswordActivity.encodeQueryValue(params[1]), "&password=***");

            Logcat.e("SignInUpActivity", "Login url: " + loggedURL);

            JSONParser jsonParser = new JSONParser(SignInUpActivityNew.this);

            Logcat.e(tag, "url : " + loggedURL);
            return jsonParser.getJSONFromUrl(apiURL, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            try {
                Logcat.e("SignInUpActivity", "Login result: " + jsonResult);
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                if (jsonResult != null) {
                    try {
                        Logcat.e("SignInUpActivity", "Login result: try :" + jsonResult.getInt("Error"));
                        // This reply uses the capitalized keys "Error" and "Result". If "Error" is
                        // missing, getInt throws, and the catch shows the retrieval error.
                        if (jsonResult.getInt("Error") == 0) {
                            // The password is stored locally before the OTP step. The OTP screen
                            // gets the phone number and viewType "1" as extras.
                            Utility.savePassword(SignInUpActivityNew.this, passcode);
                            Intent intent = new Intent(SignInUpActivityNew.this, OTPActivity.class);
                            intent.putExtra("viewType", "1");
                            intent.putExtra("tab_type", 0);
                            intent.putExtra("phonenumber", PhoneNb);
                            startActivity(intent);
                            finish();
                        } else {
                            Logcat.e("SignInUpActivity", "Login result: try :else :" + jsonResult.getString("Result"));
                            Utility.alert(SignInUpActivityNew.this, getString(R.string.error), jsonResult.getString("Result"));
                        }
                    } catch (Exception e) {
                        Utility.alert(SignInUpActivityNew.this, getString(R.string.error), getString(R.string.error_retrieving_user));
                    }
                } else {
                    Utility.alert(SignInUpActivityNew.this, getString(R.string.error), getString(R.string.error_retrieving_user));
                }
                super.onPostExecute(jsonResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks the server to start a password reset for a phone number and shows whatever "Result"
     * text the server returns.
     */
    public class forgetPasswordAPI extends AsyncTask<String, Integer, JSONObject> {

        ProgressDialog pd;
        String lang = "";

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SignInUpActivityNew.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
            Logcat.e("SignInUpActivity", "Login onPreExecute");
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Logcat.e("SignInUpActivity", "Login doInBackground");

            lang = params[1];

            // A new random UUID is created for every request and sent as TransactionID.
            String transectionId = UUID.randomUUID().toString();
            // The phone number and language are appended as given, and the rest of the flags come
            // from Utility as in the other tasks.
            String apiURL = "https://api.service.example/phoneguard/Apis/ForgetPassword?apisource=0&packageid=com.lorlario.phonelockapp"
                    + "&" +
                    "platformId=0&phonenumber=" + params[0] + "&TransactionID=" + transectionId + "&version=2&isOrganic="
                    + Utility.isOrganic(SignInUpActivityNew.this) + "&isPremium=" + Utility.isUserPremium(SignInUpActivityNew.this) + "&language=" + lang
                    + "&isUnlocked=" + Utility.getPremimSDK(SignInUpActivityNew.this);


            Logcat.e("SignInUpActivity", "Login url: " + apiURL);

            JSONParser jsonParser = new JSONParser(SignInUpActivityNew.this);

            Logcat.e(tag, "url : " + apiURL);
            return jsonParser.getJSONFromUrl(apiURL, 1, null);
        }

        @Override
        protected void onPostExecute(JSONObject jsonResult) {
            Logcat.e("SignInUpActivity", "Login result: " + jsonResult);
            if (pd != null && pd.isShowing())
                pd.dismiss();
            if (jsonResult != null) {
                try {
                    // Both "Error" and "Result" must be present. The "Result" text is shown
                    // whatever the "Error" value is, so success and failure look the same here.
                    if (jsonResult != null && jsonResult.has("Error") && jsonResult.has("Result")) {
                        Utility.alert(SignInUpActivityNew.this, getString(R.string.forgetpassword_title), jsonResult.getString("Result"));
                    } else {
                        Utility.alert(SignInUpActivityNew.this, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply is reported with the no-connection
                    // message.
                    Utility.alert(SignInUpActivityNew.this, getString(R.string.forgetpassword_title), getString(R.string.no_internet_cnx_found));
                }
            } else {
                Utility.alert(SignInUpActivityNew.this, getString(R.string.error), getString(R.string.something_went_wrong_please_try_later));
            }
            super.onPostExecute(jsonResult);
        }
    }

    /**
     * The Google API client callbacks are implemented with empty bodies, so connection events have
     * no effect on this screen.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
