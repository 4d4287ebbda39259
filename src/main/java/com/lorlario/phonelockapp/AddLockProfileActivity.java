/*
 * Shows and edits one lock profile. It reads the profile id, name and active flag from the
 * launching intent, loads that profile's apps on a background task into a searchable RecyclerView
 * and, for premium users, shows Wi-Fi, Bluetooth, mobile data and phone mode controls. onCreate
 * runs setup in a fixed order: view lookup, then intent extras via setActionBar, then the extra
 * controls and the app list, both of which parse mProfileId. Each control click writes its new
 * value through DatabaseFunctions at once and then calls syncdata, which goes further only for the
 * active profile. A static field exposes the live instance to other code.
 */
package com.lorlario.phonelockapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlario.phonelockapp.app_adapters.ProfileApplicationListAdapter;
import com.lorlario.phonelockapp.app_objects.AppDetails;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

public class AddLockProfileActivity extends AppCompatActivity {
    public static AddLockProfileActivity addProfileActivity;
    private static final String tag = "AddLockProfileActivity";
    private RecyclerView mListViewApp;
    private ProfileApplicationListAdapter mAdapter;
    private ArrayList<AppDetails> mAppList;
    private ActionBar mActionBar;
    private TextView mTextViewLoading;
    private RelativeLayout rLayoutAd;
    private ProgressBar mProgressBar;
    private LinearLayout mLayoutPB, mLayoutAdditional;
    private LinearLayoutManager mLinearLayoutManager;
    private String mProfileName, mProfileId;
    /**
     * These flags mirror the checked state of the three checkboxes. The click listeners flip them
     * and decide from them whether to store 1 or 0, so they must be loaded from the stored profile
     * before the first click.
     */
    private boolean isMobileDataEnable, isWifiEnable, isBluetoothEnable;
    /**
     * Comes from the "isactive" intent extra and is false when that extra or the whole extras
     * bundle is absent. It gates syncdata.
     */
    private boolean isactive;
    /**
     * Read once in initAdditionalViews to preset the controls. Later clicks write to the database
     * without updating this object.
     */
    private ProfileInformation mProfileInformation;

    private CheckBox mCheckBoxWifi, mCheckBoxBluetooth, mCheckBoxMobileData;
    private RadioGroup mRadioGroupPhoneMode;
    private RadioButton mRadioButtonRinging, mRadioButtonSilent, mRadioButtonVibrate;

    /**
     * The setup calls below depend on their order. setActionBar must fill mProfileId before
     * initAdditionalViews and getApplicationList call Integer.parseInt on it. initGloble must find
     * mProgressBar before the task's onPreExecute shows it.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utility.setLanguage(this);

        setContentView(R.layout.activity_addprofile);

        // Holds the most recently created instance so getInstance can return it. It is null until
        // the first onCreate and cleared when that instance is destroyed.
        addProfileActivity = this;
        // The request goes out only when the permission is missing and no rationale is due.
        // Request code 1 is matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.MODIFY_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.MODIFY_PHONE_STATE},
                        1);
            }
        }
        initGloble();
        setActionBar();
        initAdditionalViews();
        getApplicationList();

    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this instance, so destroying an
        // older instance cannot wipe out a newer one.
        if (addProfileActivity == this) {
            addProfileActivity = null;
        }
        super.onDestroy();
    }

    public static AddLockProfileActivity getInstance() {
        return addProfileActivity;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by the back key sets the same AppMainActivity flag that the home button sets in
        // onOptionsItemSelected.
        AppMainActivity.isPatternTrue = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The result of the permission request is not acted upon
        switch (requestCode) {
            // Code 1 is the one passed to requestPermissions in onCreate.
            case 1: {
                return;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Must run before getApplicationList, because the background task shows and hides mProgressBar
     * and fills mListViewApp.
     */
    @SuppressLint("NewApi")
    public void initGloble() {
        mListViewApp = (RecyclerView) findViewById(R.id.list_app);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mListViewApp.setLayoutManager(mLinearLayoutManager);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        mLayoutPB = (LinearLayout) findViewById(R.id.layout_pb);
        mTextViewLoading = (TextView) findViewById(R.id.textview_loading);
    }

    public void initAdditionalViews() {
        mLayoutAdditional = (LinearLayout) findViewById(R.id.layout_additional);
        mRadioGroupPhoneMode = (RadioGroup) findViewById(R.id.radiogroup_phone_mode);
        mRadioButtonRinging = (RadioButton) findViewById(R.id.radio_phone_ringing);
        mRadioButtonSilent = (RadioButton) findViewById(R.id.radio_phone_silent);
        mRadioButtonVibrate = (RadioButton) findViewById(R.id.radio_phone_vibrate);


        mCheckBoxBluetooth = (CheckBox) findViewById(R.id.checkbox_bluetooth);
        mCheckBoxWifi = (CheckBox) findViewById(R.id.checkbox_wifi);
        mCheckBoxMobileData = (CheckBox) findViewById(R.id.checkbox_mobile_data);

        // Non-premium users never get the extra controls. No listeners are attached and the
        // profile details are not read, so the flags keep their default false.
        if (Utility.isUserPremium(AddLockProfileActivity.this)) {
            mLayoutAdditional.setVisibility(View.VISIBLE);
            setOnClickListener();

            // Needs a numeric mProfileId from the intent. A null or non-numeric id makes parseInt
            // throw here, in onCreate.
            mProfileInformation = DatabaseFunctions.getProfileDetails(Integer.parseInt(mProfileId));

            // With no stored profile, the controls keep their layout defaults and all three flags
            // stay false.
            if (mProfileInformation != null) {
                // Enabled is stored as the int 1, and any other value counts as off. For example,
                // a stored Wi-Fi value of 1 checks the box and sets isWifiEnable to true, so the
                // first click stores 0.
                if (mProfileInformation.getIsBluetoothEnable() == 1) {
                    mCheckBoxBluetooth.setChecked(true);
                    isBluetoothEnable = true;
                } else {
                    mCheckBoxBluetooth.setChecked(false);
                    isBluetoothEnable = false;
                }

                if (mProfileInformation.getIsWifiEnable() == 1) {
                    mCheckBoxWifi.setChecked(true);
                    isWifiEnable = true;
                } else {
                    mCheckBoxWifi.setChecked(false);
                    isWifiEnable = false;
                }

                if (mProfileInformation.getIsMobileDataEnable() == 1) {
                    mCheckBoxMobileData.setChecked(true);
                    isMobileDataEnable = true;
                } else {
                    mCheckBoxMobileData.setChecked(false);
                    isMobileDataEnable = false;
                }

                // Only the exact strings "Silent" and "Vibrate" pick those buttons. Anything else,
                // including the "Normal" written by the ringing button, selects ringing.
                if (mProfileInformation.getPhoneMode().equals("Silent")) {
                    mRadioButtonSilent.setChecked(true);
                } else if (mProfileInformation.getPhoneMode().equals("Vibrate")) {
                    mRadioButtonVibrate.setChecked(true);
                } else {
                    mRadioButtonRinging.setChecked(true);
                }

            }
        } else {
            mLayoutAdditional.setVisibility(View.GONE);
        }
    }

    public void setOnClickListener() {
        mCheckBoxWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled itself. This branch keeps the flag in step and
                // stores the new value: true becomes false and writes 0, false becomes true and
                // writes 1.
                if (isWifiEnable) {
                    isWifiEnable = false;
                    DatabaseFunctions.updateProfileDetailForWifi(0,
                            Integer.parseInt(mProfileId));
                } else {
                    isWifiEnable = true;
                    DatabaseFunctions.updateProfileDetailForWifi(1,
                            Integer.parseInt(mProfileId));
                }
                syncdata();
            }
        });

        mCheckBoxBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isBluetoothEnable) {
                    isBluetoothEnable = false;
                    DatabaseFunctions.updateProfileDetailForBluetooth(0,
                            Integer.parseInt(mProfileId));
                } else {
                    isBluetoothEnable = true;
                    DatabaseFunctions.updateProfileDetailForBluetooth(1,
                            Integer.parseInt(mProfileId));
                }
                syncdata();
            }
        });

        mCheckBoxMobileData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMobileDataEnable) {
                    isMobileDataEnable = false;
                    DatabaseFunctions.updateProfileDetailForMobileData(0,
                            Integer.parseInt(mProfileId));
                } else {
                    isMobileDataEnable = true;
                    DatabaseFunctions.updateProfileDetailForMobileData(1,
                            Integer.parseInt(mProfileId));
                }
                syncdata();
            }

        });

        mRadioButtonRinging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ringing is stored as "Normal", and initAdditionalViews reads it back through its
                // fallback branch.
                DatabaseFunctions.updateProfileDetailForPhoneMode("Normal",
                        Integer.parseInt(mProfileId));
                syncdata();
            }
        });

        mRadioButtonSilent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseFunctions.updateProfileDetailForPhoneMode("Silent",
                        Integer.parseInt(mProfileId));
                syncdata();
            }
        });

        mRadioButtonVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseFunctions.updateProfileDetailForPhoneMode("Vibrate",
                        Integer.parseInt(mProfileId));
                syncdata();
            }
        });
    }

    /**
     * Called after every control change. It does nothing unless the screen was opened for the
     * active profile. Otherwise it hands the profile id to updateActiveProfile, and only when that
     * returns true does it read the profile details again.
     */
    public void syncdata() {
        if (isactive) {
            if (DatabaseFunctions.updateActiveProfile(
                    Integer.parseInt(mProfileId), this)) {
                DatabaseFunctions.getProfileDetails(Integer.parseInt(mProfileId));
            }
        }
    }

    public void getApplicationList() {

        new GetApplicationList(this).execute();

    }


    /**
     * Loads the profile's app list off the UI thread. onPreExecute and onPostExecute run on the
     * main thread and touch the activity's views, while doInBackground only queries the database.
     */
    public class GetApplicationList extends
            AsyncTask<Void, Void, ArrayList<AppDetails>> {

        Context mContext;

        public GetApplicationList(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Shows the spinner before the query starts. onPostExecute hides it again whatever the
            // result.
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AppDetails> doInBackground(Void... params) {
            // Any failure while loading apps, including a null or non-numeric profile id, is logged
            // and becomes a null result. onPostExecute treats that the same as an empty list.
            try {
                return DatabaseFunctions.getApps(Integer.parseInt(mProfileId));
            } catch (Exception e) {
                Logcat.e(tag, "doInBackground Error" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(
                ArrayList<AppDetails> arrayList) {
            try {
                mProgressBar.setVisibility(View.INVISIBLE);
                // A null or empty result leaves the adapter unset, so the list stays empty and
                // searching only clears the loading text.
                if (arrayList != null && arrayList.size() > 0) {
                    // The result is kept in mAppList because loadApplicationList builds the
                    // adapter from that field, not from an argument.
                    mAppList = arrayList;
                    loadApplicationList(mContext);
                } else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                Logcat.e(tag, "onPostExecute Error" + e.toString());
            }
            super.onPostExecute(arrayList);
        }

    }


    public void setActionBar() {
        try {
            // Extras are read before the action bar so that the title can use mProfileName. Any
            // exception here, such as a non-String value under a key, ends in the empty catch and
            // leaves the action bar setup unfinished.
            Bundle bun = getIntent().getExtras();
            if (bun != null) {
                mProfileId = (String) bun.get("ProfileId");
                mProfileName = (String) bun.get("ProfileName");
                isactive = bun.getBoolean("isactive");
            }

            mActionBar = getSupportActionBar();
            // The two leading spaces pad the title. A missing name shows as "  null".
            mActionBar.setTitle("  "+mProfileName);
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

        getMenuInflater().inflate(R.menu.searchbar, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The SearchView comes from the action_search item of the searchbar menu and is tied to
        // this activity's searchable configuration.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                if (mAdapter != null) {
                    // Filtering runs asynchronously through the adapter's Filter. The listener
                    // reports the number of matching rows once the result is published.
                    mAdapter.getFilter().filter(newText, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            // Runs once the filtered rows are shown: zero rows show the no-match
                            // text, otherwise the text is cleared.
                            if (count == 0) {
                                mProgressBar.setVisibility(View.GONE);
                                mTextViewLoading.setText(getString(R.string.no_match_found));
                            } else {
                                mTextViewLoading.setText("");
                            }
                        }
                    });
                } else {
                    // When there is no adapter yet, this clears the loading text.
                    mTextViewLoading.setText("");
                }

                // Returning false from both callbacks leaves the SearchView's default handling in
                // place.
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up button finishes the activity after setting the same flag as onBackPressed. The
        // call still falls through to the superclass.
        if (id == android.R.id.home) {
            AppMainActivity.isPatternTrue = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter from mAppList each time it is called. Because of that, any filter text
     * typed before the list loaded does not apply to the new rows.
     */
    public void loadApplicationList(Context context) {
        try {
            // Repeats the caller's empty check, so a direct call with no apps only hides the
            // spinner.
            if (mAppList != null && mAppList.size() > 0) {
                mAdapter = new ProfileApplicationListAdapter(context, mAppList);
                mListViewApp.setAdapter(mAdapter);
            } else {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logcat.e(tag, "loadApplicationList Error" + e.toString());
        }
    }
}
