/*
 * Lets the user pick the first lock method for the app: a drawn pattern, a typed password or
 * fingerprint setup. Pattern and password are each created in another activity started for a
 * result. onActivityResult stores the outcome in preferences under "locker", with a "Type" of 1
 * for a pattern or 0 for a password. After a pattern the flow goes on to PasswordSaveActivity with
 * the CreatePassword extra. After a password the lock is also written to the database and
 * AppMainActivity opens. On create, the instance is published in a static field and an application
 * list is loaded in the background.
 */
package com.lorlario.phonelockapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorlario.phonelockapp.app_objects.ApplicationInformation;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;
import com.lorlario.phonelockapp.fingerprint.FingerprintUtils;

import haibison.android.lockpattern.LockPatternActivity;
import haibison.android.lockpattern.utils.AlpSettings;

import java.util.ArrayList;

public class RegisterPasswordActivity extends AppCompatActivity{


    private static final String tag = "RegisterPasswordActivity";

    /**
     * The two request codes only need to differ from each other so onActivityResult can tell which
     * launched activity returned.
     */
    private static final int REQ_CREATE_PATTERN = 896;
    private static final int REQ_CREATE_PASSWORD = 0xfd2;
    private ImageButton mButtonFinger,mButtonPattern,mButtonPassword;
    private ImageView mImageName;
    /**
     * Filled only in onActivityResult, from the pattern result extra.
     */
    private char[] savedPattern;
    private ActionBar mActionBar;
    /**
     * Set on every onCreate and never cleared in this class, so getInstance returns the last
     * created instance, or null before any onCreate has run.
     */
    public static RegisterPasswordActivity registerPasswordActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        setContentView(R.layout.activity_register_new);
        setActionBar();
        // The database is opened here, before the password result path calls saveDefaultLock and
        // setPassword.
        DatabaseFunctions.openDB(this);
        registerPasswordActivity = this;
        Logcat.e(tag,"onCreate");
        initGloble();
        new GetApplicationList(this).execute();
    }

    public static RegisterPasswordActivity getInstance(){
        return registerPasswordActivity;
    }

    public void setActionBar() {
        // getSupportActionBar can return null when the theme has no action bar; the resulting
        // exception is swallowed so the screen still opens.
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.hide();
        } catch (Exception e)
        {}
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void initGloble() {
        mButtonFinger = (ImageButton) findViewById(R.id.button_finger);
        mButtonPattern = (ImageButton) findViewById(R.id.button_pattern);
        mButtonPassword = (ImageButton) findViewById(R.id.button_password);
        mImageName = (ImageView)findViewById(R.id.image_title);
        String lan = PreferenceData.getStringPrefs("language",this);
        // Only the first two characters of the stored language are compared, so any value starting
        // with "ar" selects the Arabic title image and every other value gets the default one.
        if(lan.substring(0,2).equals("ar")){
            mImageName.setBackground(getResources().getDrawable(R.drawable.txt_logo_phone_guard_ar));
        }else{
            mImageName.setBackground(getResources().getDrawable(R.drawable.txt_logo_phone_guard));
        }
        // The permission is requested only when it is not granted and no rationale is due; 1 is
        // the request code passed with it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.USE_FINGERPRINT)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, 1);
        }
        // Tells the pattern library to save the created pattern itself, in addition to the copy
        // returned in the result extra that onActivityResult reads.
        AlpSettings.Security.setAutoSavePattern(this, true);
        setClickLisner();
    }
    public void setClickLisner(){
        mButtonPattern.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_CREATE_PATTERN asks the library activity to create a new pattern; its
                // result returns under REQ_CREATE_PATTERN.
                Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                        RegisterPasswordActivity.this, LockPatternActivity.class);
                startActivityForResult(intent, REQ_CREATE_PATTERN);

            }
        });
        mButtonPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterPasswordActivity.this, PasswordSaveActivity.class);
                startActivityForResult(intent,REQ_CREATE_PASSWORD);
            }
        });

        mButtonFinger.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {

                // Two checks in order: the device must support fingerprints, then at least one
                // must be enrolled. Only then does FingerprintSetupActivity open (without a
                // result); otherwise a toast names the check that failed.
                if (FingerprintUtils.isFingerPrintAvailable(RegisterPasswordActivity.this)) {

                    if(FingerprintUtils.hasFingerprintEnrolled(RegisterPasswordActivity.this)){

                        startActivity(new Intent(RegisterPasswordActivity.this, FingerprintSetupActivity.class));
                    }else{

                        Toast.makeText(RegisterPasswordActivity.this,
                                ""+getString(R.string.fingerprint_enroll_from_settings),Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(RegisterPasswordActivity.this,
                            ""+getString(R.string.fingerprint_not_support),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Writes the full first-time lock state: the password and its type, an attempt count stored as
     * the string "3", LastTime of 0, the app's own package as LastPackage, and a default lock row
     * for that package in the database.
     */
    public void save_passwordPreferences(String password, int type) {
        PreferenceData.setStringPrefs("LastPackage", this,"com.lorlario.phonelockapp");
        PreferenceData.setStringPrefs("locker", this,password);
        PreferenceData.setIntPref("Type", this,type);
        PreferenceData.setStringPrefs("Attempts", this,"3");
        DatabaseFunctions.saveDefaultLock("AppLocker", "com.lorlario.phonelockapp", 1);
        PreferenceData.setLongPref("LastTime",this,(long)0);
    }
    /**
     * Stores only the secret and its type and leaves the other lock preferences as they are.
     */
    public void savePreferences(String lockPattern, int type){
        PreferenceData.setStringPrefs("locker",this,lockPattern);
        PreferenceData.setIntPref("Type", this,type);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CREATE_PATTERN:
                if (resultCode == RESULT_OK) {
                    savedPattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    String lockPattern= "";
                    // Each cell is followed by a space, so cells {'1','5','9'} become "1 5 9 "
                    // with a trailing space.
                    for(int i=0 ;i<savedPattern.length ;i++){

                        lockPattern =  lockPattern + savedPattern[i] + " ";}
                    savePreferences(lockPattern,1);
                    // After a pattern, the user goes on to PasswordSaveActivity with
                    // CreatePassword set, and this screen closes.
                    Intent intent = new Intent(RegisterPasswordActivity.this, PasswordSaveActivity.class);
                    intent.putExtra("CreatePassword",true);
                    startActivity(intent);
                    finish();
                }
                break;
            case REQ_CREATE_PASSWORD:
                if (resultCode == RESULT_OK) {
                    // The password is read back from the "locker" preference rather than from the
                    // result intent, so the launched activity must have saved it there before
                    // returning RESULT_OK.
                    String password= PreferenceData.getStringPrefs("locker",this);
                    save_passwordPreferences(password,0);
                    //Register Password to Database
                    DatabaseFunctions.setPassword("AppLocker","com.lorlario.phonelockapp",password,2);
                    startActivity(new Intent(this,AppMainActivity.class));
                    finish();

                } else if (resultCode == 20){
                    Toast.makeText(RegisterPasswordActivity.this,
                            "here it must to present forget password",Toast.LENGTH_SHORT).show();

                }
                break;

        }

        // super is called for every request code, including ones neither case matches.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Loads the installed-application list off the main thread; any exception yields null instead
     * of propagating.
     */
    public class GetApplicationList extends AsyncTask<Void, Void, ArrayList<ApplicationInformation>> {

        Context mContext;
        public GetApplicationList(Context context) {
            mContext = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<ApplicationInformation> doInBackground(Void... params)
        {
            try {
                return ApplicationInformation.getApplicationsList(mContext,0);
            }catch ( Exception ex){
                return null;
            }
        }
        @Override
        protected void onPostExecute(ArrayList<ApplicationInformation> mList) {
            super.onPostExecute(mList);

        }
    }



}
