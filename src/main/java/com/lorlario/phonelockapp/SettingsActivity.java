/*
 * Runs the settings screen of the lock app: it shows or hides rows for changing the lock secret,
 * switching lock type, the recovery email, language, account sign-in/out and two pages fetched
 * from a server. Visibility is recomputed from stored preferences by refreshUI and setText, both
 * rerun on resume and after each returned activity result. Switching lock type is a chain:
 * openChooseLockDialog first verifies the current secret in another activity started for result,
 * then onActivityResult routes on the request code to create the new pattern, password or
 * fingerprint lock. The new secret is written to the "locker" and "Type" preferences and to the
 * database. A language change stores a code, then restarts the whole process from the splash
 * screen.
 */
package com.lorlario.phonelockapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlario.phonelockapp.app_adapters.LockTypeAdapter;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.HttpPostClient;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;
import com.lorlario.phonelockapp.fingerprint.FingerprintUtils;

import haibison.android.lockpattern.LockPatternActivity;
import haibison.android.lockpattern.utils.AlpSettings;

import java.net.URLDecoder;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatActivity {
    /**
     * Public static so other classes can update these labels; initGlobals reassigns them on each
     * creation, so they always point at the views of the most recently created instance.
     */
    public static TextView mTextPhoneNumber, mTextViewChange;
    public static TextView mTextSignOut;
    String language;
    private LinearLayout mLayoutEmail, lineUnderChangeLock, lineUnderChangePass;
    private ActionBar mActionBar;
    /**
     * Cached lock type from the "Type" preference: 0 is password, 1 is pattern and 2 is
     * fingerprint, as the branches in setText and the result handlers treat them. setText reloads
     * it, and the fingerprint result cases override it in memory afterwards.
     */
    private int type;
    private RelativeLayout mRelativeLayoutChangePassword, mRelativeLayoutChangeLock, mRelativeLayoutRecoveryEmail, layoutMyAccount, layoutHowToUnSub;
    /**
     * Set by onClick before verification starts; REQ_ENTER_PATTERN reads it to choose between
     * switching to a password (true) and redrawing the pattern (false).
     */
    private boolean isChangeLock = false;
    private View dividerChangeAccountPassword, viewMyAccount, viewHowToUnsub, viewSignout;
    private RelativeLayout mLayoutPrivacyPolicy, mLayoutTermsOfUse, mLayoutChangeAccountPassword, mLayoutSignOut, rLayoutAd;
    /**
     * Sign-out confirmation dialog; kept in a field so its button handlers and onResume can
     * dismiss it.
     */
    AlertDialog alertDialog;
    /**
     * The REQ_ values are request codes; they only need to be distinct so onActivityResult can
     * tell which launched activity is returning. PATTERN_FORGETPASSWORD is compared against the
     * result code, not the request code.
     */
    private static final int REQ_CREATE_PATTERN = 896;
    private static final int REQ_FINGERPRINT_PASSWORD = 111, PATTERN_FORGETPASSWORD = 30, REQ_ENTER_PATTERN = 894;
    private static final int REQ_FINGERPRINT_PATTERN = 222;
    private static final int REQ_FINGERPRINT_NEW = 333, REQ_PASSWORD_SUCCESS = 405;
    /**
     * Set by setNewPassword, which starts PasswordSaveActivity without asking for a result;
     * onResume uses it to rerun setText when that screen closes, since onActivityResult never
     * fires for it.
     */
    private boolean isfrompassword;
    private static final int REQ_FINGERPRINT_SETUP = 444;
    private static final String tag = "SettingsActivity";
    private Spinner spinnerLanguage;
    /**
     * The spinner reports an initial selection after its adapter is set up; the first callback is
     * skipped so that merely opening this screen does not store a language and restart the app.
     */
    private boolean isFirstLoad = true;
    /**
     * Pattern cells returned by LockPatternActivity after a create request, kept until they are
     * joined into a string.
     */
    private char[] savedPattern;
    private boolean isCallLock = false;
    private String mPassword = "", fromWhere = "";
    boolean isLoginOpen = false;
    /**
     * Assigned in onCreate and returned by getInstance, so other classes can reach the current
     * settings screen.
     */
    public static SettingsActivity settingsActivity;
    /**
     * Made false just before a verification activity is launched from the change-lock dialog, and
     * true whenever this screen pauses.
     */
    public boolean isLoaded = false;

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applying the stored language before setContentView makes the inflated layout resolve its
        // strings in that locale.
        Utility.setLanguage(SettingsActivity.this);
        setContentView(R.layout.activity_settings);
        settingsActivity = this;
        language = PreferenceData.getStringPrefs("language", SettingsActivity.this);
        // The database is opened before initGlobals because the result handlers write the new lock
        // through DatabaseFunctions.updateAppPassword.
        DatabaseFunctions.openDB(SettingsActivity.this);
        setActionBar();
        // initGlobals finds the views, wires click handlers and fills the rows; the action bar is
        // set up first.
        initGlobals();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen as having left the foreground; the change-lock dialog clears this flag
        // before starting a verification screen.
        isLoaded = true;
    }

    public static SettingsActivity getInstance() {
        return settingsActivity;
    }

    @SuppressLint("NewApi")
    public void setActionBar() {
        // Failures are swallowed; for example, if the theme provides no support action bar,
        // getSupportActionBar yields null, the first call throws, and the screen simply shows no
        // title bar.
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(getString(R.string.settings));
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Premium users get no upgrade entry; onPrepareOptionsMenu re-applies this each time the
        // menu is prepared, and refreshUI forces that through invalidateOptionsMenu.
        if (Utility.isUserPremium(SettingsActivity.this)) {
            menu.findItem(R.id.action_premium).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onResume() {
        Logcat.e(tag, "onResume");
        // The locale is reapplied because an activity opened from here may have changed it, then
        // both row groups are recomputed from current preferences.
        Utility.setLanguage(SettingsActivity.this);
        refreshUI();
        // Only after setNewPassword ran, since PasswordSaveActivity returns here through onResume
        // rather than through onActivityResult.
        if (isfrompassword) {
            setText();
        }
        // A sign-out confirmation still open from before the pause is closed so it never acts on
        // stale state.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        Logcat.e(tag, "onResume getUserId :" + Utility.getUserId(SettingsActivity.this));
        super.onResume();
    }

    private void refreshUI() {
        invalidateOptionsMenu();
        Logcat.e(tag, "show my account :" + Utility.isShowMyAccount(SettingsActivity.this));
        Logcat.e(tag, "how to unsub :" + Utility.isShowUnsub(SettingsActivity.this));
        // The account-detail row needs three things at once: the show flag, a non-zero user id
        // (sign-out stores 0) and the premium SDK flag; missing any one hides the row and its
        // divider.
        if (Utility.isShowMyAccount(SettingsActivity.this) && Utility.getUserId(SettingsActivity.this) != 0 && Utility.getPremimSDK(SettingsActivity.this)) {
            layoutMyAccount.setVisibility(View.VISIBLE);
            viewMyAccount.setVisibility(View.VISIBLE);
        } else {
            layoutMyAccount.setVisibility(View.GONE);
            viewMyAccount.setVisibility(View.GONE);
        }
        // The unsubscribe-help row ignores the user id and needs only the show flag plus the
        // premium SDK flag.
        if (Utility.isShowUnsub(SettingsActivity.this) && Utility.getPremimSDK(SettingsActivity.this)) {
            layoutHowToUnSub.setVisibility(View.VISIBLE);
            viewHowToUnsub.setVisibility(View.VISIBLE);
        } else {
            layoutHowToUnSub.setVisibility(View.GONE);
            viewHowToUnsub.setVisibility(View.GONE);
        }
        Logcat.e(tag, "signout :" + PreferenceData.getBooleanPrefs("sign_out", SettingsActivity.this));
        Logcat.e(tag, "userId :" + Utility.getUserId(SettingsActivity.this));
        Logcat.e(tag, "Premium :" + Utility.isUserPremium(SettingsActivity.this));
        // Three states for the account row: a signed-in premium user with a non-zero id sees "sign
        // out" and, when stored, the phone number; a premium user flagged as signed out sees "sign
        // in"; anything else hides the row. Example: premium, sign_out false, user id 0 fails the
        // first test and the second, so the row is hidden.
        if (!PreferenceData.getBooleanPrefs("sign_out", SettingsActivity.this) && Utility.getUserId(SettingsActivity.this) != 0 && Utility.isUserPremium(SettingsActivity.this)) {
            Logcat.e(tag, "signout");
            mLayoutSignOut.setVisibility(View.VISIBLE);
            mTextSignOut.setText(getString(R.string.sign_out));
            if (Utility.getPhoneNumber(SettingsActivity.this) != null) {
                mTextPhoneNumber.setVisibility(View.VISIBLE);
                mTextPhoneNumber.setText("" + Utility.getPhoneNumber(SettingsActivity.this));
            }
        } else if (Utility.isUserPremium(SettingsActivity.this) && PreferenceData.getBooleanPrefs("sign_out", SettingsActivity.this)) {
            mLayoutSignOut.setVisibility(View.VISIBLE);
            mTextSignOut.setText(getString(R.string.sign_in));
            mTextPhoneNumber.setVisibility(View.GONE);
        } else {
            mLayoutSignOut.setVisibility(View.GONE);
        }

        // Changing the account password needs both premium status and a signed-in user id.
        if (Utility.isUserPremium(SettingsActivity.this) && Utility.getUserId(SettingsActivity.this) != 0) {
            mLayoutChangeAccountPassword.setVisibility(View.VISIBLE);
            dividerChangeAccountPassword.setVisibility(View.VISIBLE);
        } else {
            mLayoutChangeAccountPassword.setVisibility(View.GONE);
            dividerChangeAccountPassword.setVisibility(View.GONE);
        }
    }


    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The Up button sets the static isPatternTrue flag on AppMainActivity before starting it
        // and closing this screen.
        if (itemId == android.R.id.home) {
            AppMainActivity.isPatternTrue = true;
            Intent intent = new Intent(SettingsActivity.this, AppMainActivity.class);
            startActivity(intent);
            finish();
        } else if (itemId == R.id.action_premium) {
            // Utility.isOpenPageFlow decides whether premium is offered through an external
            // browser page or the in-app upgrade screen.
            if (Utility.isOpenPageFlow(SettingsActivity.this)) {
                Utility.OpenInExternalBrowser(SettingsActivity.this);
            } else {
                Intent intent = new Intent(SettingsActivity.this, UpgradeToPremiumActivity.class);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the branches then either start the
        // main activity again when the "Lang_Chng" flag is stored, or set
        // AppMainActivity.isPatternTrue before finishing.
        super.onBackPressed();
        if (PreferenceData.getBooleanPrefs("Lang_Chng", SettingsActivity.this)) {
            Intent intent = new Intent(SettingsActivity.this, AppMainActivity.class);
            startActivity(intent);
            finish();
        } else {
            AppMainActivity.isPatternTrue = true;
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logcat.e(tag, "onDestroy");
        // Instance flag only; the static settingsActivity reference is left as it is here.
        isLoginOpen = false;
    }


    public void initGlobals() {
        // Every view used by refreshUI must be found before the call below, because refreshUI
        // dereferences all of them without null checks.
        mLayoutEmail = (LinearLayout) findViewById(R.id.layout_email);
        spinnerLanguage = (Spinner) findViewById(R.id.spinner_language);
        type = PreferenceData.getIntPref("Type", SettingsActivity.this);
        mRelativeLayoutChangePassword = (RelativeLayout) findViewById(R.id.layout_change_password);
        mRelativeLayoutChangeLock = (RelativeLayout) findViewById(R.id.layout_change_lock);
        mRelativeLayoutRecoveryEmail = (RelativeLayout) findViewById(R.id.layout_change_email);
        lineUnderChangePass = (LinearLayout) findViewById(R.id.line_under_password);
        lineUnderChangeLock = (LinearLayout) findViewById(R.id.line_under_change_lock);
        mLayoutPrivacyPolicy = (RelativeLayout) findViewById(R.id.relative_privacy_policy);
        mLayoutTermsOfUse = (RelativeLayout) findViewById(R.id.relative_terms_of_use);
        mLayoutChangeAccountPassword = (RelativeLayout) findViewById(R.id.relative_change_account_password);
        dividerChangeAccountPassword = findViewById(R.id.divider_change_account_password);
        mLayoutSignOut = (RelativeLayout) findViewById(R.id.layout_sign_out);
        mTextPhoneNumber = (TextView) findViewById(R.id.text_account);
        viewSignout = findViewById(R.id.line_view_sign_out);
        mTextSignOut = (TextView) findViewById(R.id.text_sign_out);
        layoutHowToUnSub = (RelativeLayout) findViewById(R.id.relative_how_to_unsubscribe);
        layoutMyAccount = (RelativeLayout) findViewById(R.id.relative_my_account_detail);
        viewHowToUnsub = findViewById(R.id.divider_how_to_unsub);
        viewMyAccount = findViewById(R.id.divider_my_account_detail);
        // First pass over the account rows; onResume repeats it so changes made in other screens
        // show up.
        refreshUI();
        layoutHowToUnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A request is sent only when the device is online and a non-empty endpoint is
                // stored; otherwise a toast is shown instead.
                if (Utility.isOnline(SettingsActivity.this) && !Utility.getEndp(SettingsActivity.this).equals("")) {
                    // true selects the unsubscribe-help request and false the account-detail
                    // request; both reuse the same task type and result dialog.
                    showDetail showDetail = new showDetail(true);
                    // Runs on the thread pool rather than the default serial executor, so it does
                    // not wait behind other AsyncTasks in the app.
                    showDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(SettingsActivity.this, getString(R.string.no_internet_cnx_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
        layoutMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.isOnline(SettingsActivity.this) && !Utility.getEndp(SettingsActivity.this).equals("")) {
                    showDetail showDetail = new showDetail(false);
                    showDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(SettingsActivity.this, getString(R.string.no_internet_cnx_found), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mLayoutChangeAccountPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        mLayoutTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page in whichever app handles the VIEW action for web links.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://legal.example/terms"));
                startActivity(intent);
            }
        });

        mLayoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same approach as the terms row, but for the privacy page.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://legal.example/privacy"));
                startActivity(intent);
            }
        });

        mTextViewChange = (TextView) findViewById(R.id.textview_change_password);
        // Makes the pattern library store created patterns itself, which is why the compare
        // intents in this class pass no pattern extra.
        AlpSettings.Security.setAutoSavePattern(SettingsActivity.this, true);
        mLayoutSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A premium user flagged as signed out is sent to sign in, with signup disabled;
                // in every other case the row asks for confirmation before signing out.
                if (Utility.isUserPremium(SettingsActivity.this) && PreferenceData.getBooleanPrefs("sign_out", SettingsActivity.this)) {
                    Intent intent = new Intent(SettingsActivity.this, SignInUpActivityNew.class);
                    intent.putExtra("isFree", true);
                    intent.putExtra("tab_type", "0");
                    intent.putExtra("disableSignup", true);
                    intent.putExtra("isAlreadyUser", true);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                    builder.setMessage(getString(R.string.sign_out_confirmation));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Sign-out clears the phone number and stored password, raises the
                                // sign_out flag and resets the user id to 0; refreshUI then turns
                                // the row into "sign in" for premium users and hides the
                                // id-dependent rows.
                                Utility.savePhoneNumber(SettingsActivity.this, "");
                                PreferenceData.setBooleanPrefs("sign_out", SettingsActivity.this, true);
                                PreferenceData.setStringPrefs("password", SettingsActivity.this, null);
                                Utility.saveUserId(SettingsActivity.this, 0);
                                refreshUI();
                                alertDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            alertDialog.dismiss();
                        }
                    });
                    Logcat.d(tag, "Showing alert dialog for sign out");
                    alertDialog = builder.create();
                    if (alertDialog != null) {
                        alertDialog.show();
                    }
                }
            }
        });
        // The adapter must be attached by setupSpinner before loadLanguage selects an index, so
        // this order matters.
        setText();
        setupSpinner();
        loadLanguage();
    }

    /**
     * Positions here must stay in the same order as the array in setupSpinner and the codes
     * written in onItemSelected. Example: "fr" selects index 3, "French". An unknown code falls
     * back to English at index 1; a null preference selects nothing.
     */
    private void loadLanguage() {
        try {
            String languageString = PreferenceData.getStringPrefs("language", SettingsActivity.this);
            if (languageString != null) {
                if (languageString.equalsIgnoreCase("ar")) {
                    spinnerLanguage.setSelection(0, true);
                } else if (languageString.equalsIgnoreCase("en")) {
                    spinnerLanguage.setSelection(1, true);
                } else if (languageString.equalsIgnoreCase("es")) {
                    spinnerLanguage.setSelection(2, true);
                } else if (languageString.equalsIgnoreCase("fr")) {
                    spinnerLanguage.setSelection(3, true);
                } else if (languageString.equalsIgnoreCase("pt")) {
                    spinnerLanguage.setSelection(4, true);
                } else if (languageString.equalsIgnoreCase("ru")) {
                    spinnerLanguage.setSelection(5, true);
                } else if (languageString.equalsIgnoreCase("el")) {
                    spinnerLanguage.setSelection(6, true);
                } else if (languageString.equalsIgnoreCase("nl")) {
                    spinnerLanguage.setSelection(7, true);
                } else if (languageString.equalsIgnoreCase("it")) {
                    spinnerLanguage.setSelection(8, true);
                } else if (languageString.equalsIgnoreCase("sv")) {
                    spinnerLanguage.setSelection(9, true);
                } else if (languageString.equalsIgnoreCase("ga")) {
                    spinnerLanguage.setSelection(10, true);
                } else if (languageString.equalsIgnoreCase("no")) {
                    spinnerLanguage.setSelection(11, true);
                } else if (languageString.equalsIgnoreCase("da")) {
                    spinnerLanguage.setSelection(12, true);
                } else {
                    spinnerLanguage.setSelection(1, true);
                }
            }
        } catch (Exception e) {
        }
    }

    //Setup Spinner for different languages
    private void setupSpinner() {
        try {
            String[] spinnerItem = {
                    getString(R.string.Arabic),             // Arabic
                    getString(R.string.English),            // English
                    getString(R.string.Spanish),            // Spanish
                    getString(R.string.French),             // French
                    getString(R.string.Portuguese),         // Portuguese
                    getString(R.string.Russian),            // Russian
                    getString(R.string.Greek),              // Greek
                    getString(R.string.Dutch),              // Dutch
                    getString(R.string.Italian),            // Italian
                    getString(R.string.Swedish),            // Swedish
                    getString(R.string.Irish),              // Irish
                    getString(R.string.Norwegian),          // Norwegian
                    getString(R.string.Danish),             // Danish
            };
            // Entries are shown in the default spinner layouts; the label at each index is what
            // the other two mappings assume.
            ArrayAdapter<String> mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItem);
            mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerLanguage.setAdapter(mAdapter);
            spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Consumes the initial selection callback; every later selection stores the
                    // matching code and restarts.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                    } else {
                        // Example: picking the fifth entry, position 4, stores "pt" and then
                        // restarts the app in Portuguese.
                        if (position == 0) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "ar");
                        } else if (position == 1) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "en");
                        } else if (position == 2) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "es");
                        } else if (position == 3) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "fr");
                        } else if (position == 4) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "pt");
                        } else if (position == 5) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "ru");
                        } else if (position == 6) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "el");
                        } else if (position == 7) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "nl");
                        } else if (position == 8) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "it");
                        } else if (position == 9) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "sv");
                        } else if (position == 10) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "ga");
                        } else if (position == 11) {
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "no");
                        } else if (position == 12) {
                            Logcat.e(tag, "langauge 12");
                            PreferenceData.setStringPrefs("language", SettingsActivity.this, "da");
                        }
                        // Called only after a code was stored, since setLocale reads it back from
                        // preferences.
                        setLocale();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setLocale() {
        Logcat.e(tag, "setLocale");
        try {
            String lang = PreferenceData.getStringPrefs("language", SettingsActivity.this);
            // Builds a Locale from the stored code alone, with no country, and writes it into the
            // current resource configuration so strings resolve in that language.
            Locale myLocal = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration con = res.getConfiguration();
            // setLocale is used where available; older releases assign the public locale field
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                con.setLocale(myLocal);
            } else {
                con.locale = myLocal;
            }
            res.updateConfiguration(con, dm);
            // Records that a language change happened; onBackPressed checks this flag.
            PreferenceData.setBooleanPrefs("Lang_Chng", SettingsActivity.this, true);
            Logcat.e(tag, "Main");
            // Restart the app from the splash screen so the new locale applies everywhere
            Intent refresh = new Intent(SettingsActivity.this, SplashScreenActivity.class);
            // CLEAR_TASK together with NEW_TASK starts the splash screen in a fresh task with no
            // old activities left on the back stack.
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(refresh);
            // Ends the whole process so no static state or open activity survives with the old
            // locale.
            Runtime.getRuntime().exit(0);
            finish();
        } catch (Exception e) {
            Logcat.e(tag, "exception : " + e.toString());
        }
    }

    public void setText() {

        // Re-reads the lock type each call, so any in-memory override of type is lost unless it is
        // set after this call returns.
        type = PreferenceData.getIntPref("Type", SettingsActivity.this);
        // Fingerprint lock: only the change-lock row remains, since there is no secret to change
        // and no recovery email.
        if (type == 2) {
            mRelativeLayoutChangeLock.setVisibility(View.VISIBLE);
            lineUnderChangeLock.setVisibility(View.VISIBLE);
            mRelativeLayoutChangePassword.setVisibility(View.GONE);
            lineUnderChangePass.setVisibility(View.GONE);
            mLayoutEmail.setVisibility(View.GONE);

        } else if (type == 1 && !PreferenceData.getStringPrefs("backuppassword", SettingsActivity.this).equals("")) {
            mTextViewChange.setText(getString(R.string.change_pattern));
            mLayoutEmail.setVisibility(View.VISIBLE);
            mRelativeLayoutChangePassword.setVisibility(View.VISIBLE);
            lineUnderChangePass.setVisibility(View.VISIBLE);
            mRelativeLayoutChangeLock.setVisibility(View.VISIBLE);
            lineUnderChangeLock.setVisibility(View.VISIBLE);
        } else if (type == 0 && !PreferenceData.getStringPrefs("locker", SettingsActivity.this).equals("")) {
            mLayoutEmail.setVisibility(View.VISIBLE);
            mTextViewChange.setText(getString(R.string.change_password));
            mRelativeLayoutChangePassword.setVisibility(View.VISIBLE);
            lineUnderChangePass.setVisibility(View.VISIBLE);
            mRelativeLayoutChangeLock.setVisibility(View.VISIBLE);
            lineUnderChangeLock.setVisibility(View.VISIBLE);
        } else {
            mRelativeLayoutChangePassword.setVisibility(View.GONE);
            lineUnderChangePass.setVisibility(View.GONE);
            mLayoutEmail.setVisibility(View.GONE);
            mRelativeLayoutChangeLock.setVisibility(View.GONE);
            lineUnderChangeLock.setVisibility(View.GONE);
        }
        long miliseconds = System.currentTimeMillis();
        // Stores the current time in whole seconds, e.g. 123456789 ms becomes 123456 s, together
        // with the app's own package name as the last package seen.
        PreferenceData.setLongPref("LastTime", SettingsActivity.this, TimeUnit.MILLISECONDS.toSeconds(miliseconds));
        PreferenceData.setStringPrefs("LastPackage", SettingsActivity.this, "com.lorlario.phonelockapp");
    }


    /**
     * Handles taps on the three lock-related rows by comparing view ids.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_change_password) {
            // Clearing the flag makes a successful pattern check lead to drawing a new pattern
            // instead of switching to a password.
            isChangeLock = false;
            if (type == 1) {
                // Pattern users must first redraw the current pattern; the isPatternChange extra
                // goes to the lock screen, while others confirm their current password in
                // CurrentPasswordActivity.
                Intent mIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
                mIntent.putExtra("isPatternChange", true);
                startActivityForResult(mIntent, REQ_ENTER_PATTERN);
            } else {
                startActivity(new Intent(SettingsActivity.this, CurrentPasswordActivity.class));
            }
        } else if (id == R.id.layout_change_lock) {
            // Marks the flow as a lock-type switch so that a successful pattern check ends in
            // setNewPassword.
            isChangeLock = true;
            openChooseLockDialog();
        } else if (id == R.id.layout_change_email) {
            resetEmail();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQ_ENTER_PATTERN: {
                // A confirmed pattern either starts the switch to a password (change-lock flow) or
                // asks for a new pattern, which comes back under REQ_CREATE_PATTERN.
                if (resultCode == RESULT_OK) {
                    if (isChangeLock) {
                        setNewPassword();
                    } else {
                        Intent mIntent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, SettingsActivity.this, LockPatternActivity.class);
                        mIntent.putExtra("isPatternChange", true);
                        startActivityForResult(mIntent, REQ_CREATE_PATTERN);
                    }
                } else if (resultCode == LockPatternActivity.RESULT_FAILED) {
                    // The library reports how many tries failed; the toast appears only when
                    // exactly three are reported.
                    int retryCount = intent.getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0);
                    if (retryCount == 3) {
                        Toast.makeText(this, getString(R.string.wrong_pattern_try_later), Toast.LENGTH_LONG).show();
                    }
                } else if (resultCode == PATTERN_FORGETPASSWORD) {
                    // The forgot-password result leaves this screen for password recovery, passing
                    // the value stored under the package-name key as the protected package.
                    Intent mIntent = new Intent(this, PasswordActivityNew.class);
                    mIntent.putExtra("Forget_password", true);
                    mIntent.putExtra("protectedpackagename", PreferenceData.getStringPrefs("com.lorlario.phonelockapp", SettingsActivity.this));
                    startActivity(mIntent);
                    this.finish();
                }
                // Each branch ends by recomputing the rows, including cancelled results.
                setText();
            }
            break;

            case REQ_CREATE_PATTERN: {
                if (resultCode == RESULT_OK) {
                    // type is the lock in use when the new pattern was requested, or 1 after the
                    // fingerprint-to-pattern path set it.
                    if (type == 1) {
                        if (isbackuppasswordSet()) {
                            savedPattern = intent.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                            String temp = "";
                            // Cells are joined with a space after each one, e.g. {'1','5','9'}
                            // becomes "1 5 9 "; this exact string is saved as "locker" and in the
                            // database.
                            for (int i = 0; i < savedPattern.length; i++) {
                                temp += savedPattern[i] + " ";
                            }
                            PreferenceData.setStringPrefs("locker", SettingsActivity.this, temp);
                            PreferenceData.setIntPref("Type", SettingsActivity.this, 1);
                            DatabaseFunctions.updateAppPassword("com.lorlario.phonelockapp", temp, 1);
                        } else {
                            savedPattern = intent.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                            String tempLock = "";
                            for (int i = 0; i < savedPattern.length; i++) {
                                tempLock += savedPattern[i] + " ";
                            }

                            // With no backup password yet, the pattern is passed to
                            // PasswordSaveActivity, which receives it as "lock" together with the
                            // type, and this screen closes.
                            Intent passIntent = new Intent(SettingsActivity.this, PasswordSaveActivity.class);
                            passIntent.putExtra("CreatePassword", true);
                            passIntent.putExtra("lock", tempLock);
                            passIntent.putExtra("type", type);
                            startActivity(passIntent);
                            finish();
                        }
                    } else if (type == 0) {
                        // With type 0, isbackuppasswordSet returns true because type is not 1, so
                        // switching from a password saves the pattern here and marks the lock as
                        // type 1.
                        if (isbackuppasswordSet()) {
                            savedPattern = intent.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                            String temp = "";
                            for (int i = 0; i < savedPattern.length; i++) {
                                temp += savedPattern[i] + " ";
                            }
                            PreferenceData.setStringPrefs("locker", SettingsActivity.this, temp);
                            PreferenceData.setIntPref("Type", SettingsActivity.this, 1);
                            DatabaseFunctions.updateAppPassword("com.lorlario.phonelockapp", temp, 1);
                            Toast.makeText(this, getString(R.string.pattern_change_successfully), Toast.LENGTH_SHORT).show();
                        } else {
                            savedPattern = intent.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                            String tempLock = "";
                            for (int i = 0; i < savedPattern.length; i++) {
                                tempLock += savedPattern[i] + " ";
                            }
                            Intent passIntent = new Intent(SettingsActivity.this, PasswordSaveActivity.class);
                            passIntent.putExtra("CreatePassword", true);
                            passIntent.putExtra("lock", tempLock);
                            passIntent.putExtra("type", type);
                            startActivity(passIntent);
                            finish();
                        }
                    } else {
                        // Any other cached type only shows the success toast; nothing is stored
                        // here.
                        Toast.makeText(this, getString(R.string.password_change_successfully), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Logcat.e(tag, "Pattern create cancelled");
                }
                setText();
            }
            break;

            case REQ_PASSWORD_SUCCESS:
                // The current password was confirmed from the change-lock dialog with the pattern
                // chosen, so a new pattern is requested next.
                if (resultCode == RESULT_OK) {
                    setNewPattern();
                }
                setText();
                break;
            case REQ_FINGERPRINT_SETUP:
                if (resultCode == RESULT_OK) {
                    // Fingerprint locks store fixed marker strings rather than a secret: one in
                    // the "locker" preference and another in the database, both with type 2.
                    PreferenceData.setStringPrefs("locker", SettingsActivity.this, "FingerprintPassword");
                    PreferenceData.setIntPref("Type", SettingsActivity.this, 2);
                    DatabaseFunctions.updateAppPassword("com.lorlario.phonelockapp", "FingerprintLock", 2);
                }
                setText();
                break;
            case REQ_FINGERPRINT_NEW:
                // The current secret was confirmed and fingerprint was chosen;
                // FingerprintSetupActivity then reports back under REQ_FINGERPRINT_SETUP.
                if (resultCode == RESULT_OK) {
                    Intent intent_finger = new Intent(this, FingerprintSetupActivity.class);
                    intent_finger.putExtra("ChangeLock", true);
                    startActivityForResult(intent_finger, REQ_FINGERPRINT_SETUP);
                }
                setText();
                break;
            case REQ_FINGERPRINT_PATTERN:
                if (resultCode == RESULT_OK) {
                    setNewPattern();
                }
                setText();
                // Set after setText, which reloads type from preferences, and only once the
                // fingerprint was confirmed, so the pattern result handler sees the new target.
                if (resultCode == RESULT_OK) {
                    type = 1;
                }
                break;
            case REQ_FINGERPRINT_PASSWORD:
                if (resultCode == RESULT_OK) {
                    // The fingerprint was confirmed and password was chosen; PasswordSaveActivity
                    // is started without a result, and onResume refreshes the rows.
                    setNewPassword();
                }
                setText();
                // Set after setText for the same reason as in the pattern case above, so later
                // handlers see password as the cached type.
                if (resultCode == RESULT_OK) {
                    type = 0;
                }
                break;
            default:
                // Unknown request codes still refresh the rows.
                setText();
                break;
        }
        // The superclass is called last so fragments or libraries can still see the result after
        // this screen has handled it.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared and toggles it by position, relying on the upgrade
        // entry being first in the menu resource.
        if (Utility.isUserPremium(SettingsActivity.this)) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true when a backup password is stored or the cached type is anything other than
     * pattern. Example: type 1 with an empty backup password gives false, so the new pattern is
     * sent to PasswordSaveActivity. If reading fails, the exception is logged and false is
     * returned.
     */
    private boolean isbackuppasswordSet() {
        boolean isPasswordSet = false;
        try {
            String password = PreferenceData.getStringPrefs("backuppassword", SettingsActivity.this);
            int lockType = PreferenceData.getIntPref("Type", SettingsActivity.this);
            if (!PreferenceData.getStringPrefs("backuppassword", SettingsActivity.this).equals("") || type != 1) {
                isPasswordSet = true;
            }
        } catch (Exception e) {
            Logcat.e(tag, "isbackuppasswordSet exception :" + e.toString());
        }
        return isPasswordSet;
    }


    private void openChooseLockDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View dialog = inflater.inflate(R.layout.choose_lock_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setView(dialog);
        builder.setTitle(getString(R.string.change_lock));
        final ListView list = (ListView) dialog.findViewById(R.id.list_lock);
        // The adapter starts with the current type and reports the user's choice through
        // getSelectedType, using the same 0, 1 and 2 numbering.
        final LockTypeAdapter mAdapter = new LockTypeAdapter(SettingsActivity.this, type);
        list.setAdapter(mAdapter);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectedposition = mAdapter.getSelectedType();
                // Choosing the type already in use does nothing.
                if (selectedposition != type) {
                    if (selectedposition == 2) {
                        // Fingerprint needs supported hardware and at least one enrolled finger;
                        // otherwise a toast explains why and no flow starts.
                        if (!FingerprintUtils.isFingerPrintAvailable(SettingsActivity.this)) {
                            Toast.makeText(SettingsActivity.this, "" + getString(R.string.fingerprint_not_support), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (!FingerprintUtils.hasFingerprintEnrolled(SettingsActivity.this)) {
                            Toast.makeText(SettingsActivity.this, "" + getString(R.string.fingerprint_enroll_from_settings), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The current secret is always verified first, and the request code carries
                    // the target type. Example: from password, choosing pattern (1) uses
                    // REQ_PASSWORD_SUCCESS and any other choice uses REQ_FINGERPRINT_NEW.
                    if (type == 0) {
                        isLoaded = false;
                        Intent intent = new Intent(SettingsActivity.this, CurrentPasswordActivity.class);
                        intent.putExtra("ChangeLock", true);
                        startActivityForResult(intent, selectedposition == 1 ? REQ_PASSWORD_SUCCESS : REQ_FINGERPRINT_NEW);
                        dialog.dismiss();
                    } else if (type == 1) {
                        isLoaded = false;
                        Intent mIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, SettingsActivity.this, LockPatternActivity.class);
                        // From pattern, choosing password (0) uses REQ_ENTER_PATTERN; with
                        // isChangeLock true, that result leads to setNewPassword.
                        startActivityForResult(mIntent, selectedposition == 0 ? REQ_ENTER_PATTERN : REQ_FINGERPRINT_NEW);
                        dialog.dismiss();
                    } else {
                        isLoaded = false;
                        Intent intent = new Intent(SettingsActivity.this, FingerprintActivity.class);
                        intent.putExtra("ChangeLock", true);
                        // From fingerprint, the chosen target is encoded the same way: password
                        // (0) or pattern.
                        startActivityForResult(intent, selectedposition == 0 ? REQ_FINGERPRINT_PASSWORD : REQ_FINGERPRINT_PATTERN);
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.create().show();
    }

    private void setNewPassword() {
        // The flag makes onResume refresh the rows once PasswordSaveActivity closes, since no
        // result is requested here.
        isfrompassword = true;
        Intent mIntent = new Intent(SettingsActivity.this, PasswordSaveActivity.class);
        mIntent.putExtra("ChangePassword", true);
        startActivity(mIntent);
    }

    private void setNewPattern() {
        // The result arrives under REQ_CREATE_PATTERN, where the cached type decides how the
        // pattern is saved.
        Intent mIntent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, SettingsActivity.this, LockPatternActivity.class);
        startActivityForResult(mIntent, REQ_CREATE_PATTERN);
    }

    public void resetEmail() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        final EditText input = new EditText(this);
        alert.setTitle(getString(R.string.recovery_email));
        input.setHint(getString(R.string.enter_your_email));

        // Prefills the stored recovery email so the user edits the current value.
        input.setText("" + PreferenceData.getStringPrefs("recoverEmail", SettingsActivity.this));
        input.setHint(getString(R.string.recovery_email));
        // Padding is given in pixels, so its visual size varies with screen density.
        input.setPadding(60, 40, 60, 40);
        alert.setView(input);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                // The dialog is closed first; the trimmed input is then checked, and only a value
                // that passes is stored.
                String value = input.getText().toString().trim();
                if (!value.equals("")) {
                    if (value.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")) {
                        Toast.makeText(SettingsActivity.this, getString(R.string.recovery_email_update), Toast.LENGTH_SHORT).show();
                        PreferenceData.setStringPrefs("recoverEmail", SettingsActivity.this, value);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.invalid_email_address), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettingsActivity.this, getString(R.string.enter_your_email), Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    public void alertForResult(String res) {
        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(SettingsActivity.this);
        LayoutInflater li = getLayoutInflater();
        View promptsView = li.inflate(R.layout.alert_result, null);
        alertDialogBuilder1.setView(promptsView);
        WebView mTextResult = (WebView) promptsView.findViewById(R.id.text_result);
        TextView mTextOk = (TextView) promptsView.findViewById(R.id.text_ok);
        final AlertDialog alertDialog1 = alertDialogBuilder1.create();
        alertDialog1.setCancelable(false);
        // The server reply is shown as HTML in a WebView; the dialog can't be cancelled, so only
        // the OK label closes it.
        mTextResult.loadData(res, "text/html", "utf-8");
        mTextOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();

            }
        });
        if (alertDialog1 != null)
            alertDialog1.show();

    }

    /**
     * Fetches either the unsubscribe help or the account details from the stored endpoint: a
     * progress dialog covers the request, the background step posts device data, and the reply
     * opens alertForResult.
     */
    class showDetail extends AsyncTask<String, Integer, String> {
        ProgressDialog pd;
        boolean isHowToUnSub;

        showDetail(boolean isHowToUnSub) {
            this.isHowToUnSub = isHowToUnSub;
        }

        @Override
        protected void onPreExecute() {
            // Created on the UI thread before the request; it can't be dismissed by the user, so
            // it stays until onPostExecute.
            pd = new ProgressDialog(SettingsActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            // The chosen language is sent so the server can answer in it.
            String langCode = PreferenceData.getStringPrefs("language", SettingsActivity.this);
            String url = "";
            String srvResponse = "";
            JSONObject jsonObject = new JSONObject();
            try {
                if (isHowToUnSub) {
                    // Only the path differs between the two requests; the query string and JSON
                    // body are the same.
                    url = Utility.getEndp(SettingsActivity.this) + "/API/InAppWAP/Uns/?";
                } else {
                    url = Utility.getEndp(SettingsActivity.this) + "/API/InAppWAP/MAD/?";
                }
                // Query parameters are built by plain concatenation from stored billing channel,
                // phone number, language and flow name.
                url += "bcid=" + Utility.getBillingChannelId(SettingsActivity.this) +
                        "&MSISDN=" + Utility.getPhoneNumber(SettingsActivity.this) +
                        "&langCode=" + langCode
                        + "&flowName=" + Utility.getFlowName(SettingsActivity.this);

                jsonObject.put("model", Utility.getModel());
                jsonObject.put("deviceId", Utility.getDeviceID(SettingsActivity.this));
                jsonObject.put("gpsAdid", Utility.getAdvertisingID(SettingsActivity.this));
                jsonObject.put("os", "Android");
                jsonObject.put("osVersion", Utility.getOsVersion());
                jsonObject.put("packageName", Utility.getPackageName(SettingsActivity.this));
                jsonObject.put("appVersionCode", Utility.getAppVersionCode());
                jsonObject.put("deepLinkObj", Utility.getDeeplinkObject(SettingsActivity.this));
                // The stored referring links are URL-decoded as UTF-8 before being placed in the
                // body.
                jsonObject.put("referringLink", URLDecoder.decode(Utility.getReferringLink(SettingsActivity.this), "UTF-8"));
                jsonObject.put("unlockedReferringLink", URLDecoder.decode(Utility.getUnlockedReferringLink(SettingsActivity.this), "UTF-8"));
                jsonObject.put("typeOfBuild", Utility.getTypeOfBuild());


                Logcat.e(tag, "url: " + url);
                Logcat.e(tag, "Json :" + jsonObject.toString());
            } catch (Exception e) {
            }
            // Runs on the background thread; a null return skips the result dialog in
            // onPostExecute.
            srvResponse = HttpPostClient.sendHttpPostString(url, jsonObject);
            return srvResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is closed first, so a failed or null reply still releases
                // the screen.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (result != null) {
                    Logcat.e(tag, "result :" + result.toString());
                    // Any non-null reply, including an error page, is displayed as HTML.
                    alertForResult(result);
                }
                super.onPostExecute(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
