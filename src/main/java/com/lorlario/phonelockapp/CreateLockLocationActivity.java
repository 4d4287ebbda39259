/*
 * Screen for creating or editing a location lock, a named rule that ties a saved Wi-Fi network to
 * a profile used when near and/or a profile used when away. onCreate reads the intent extras
 * through setActionBar, then initGloble looks up the views, loads the stored record in edit mode,
 * fills the Wi-Fi spinner and starts GetProfileList, whose onPostExecute fills both profile
 * spinners or asks the user to create a profile. Spinner listeners keep the selected positions,
 * with position 0 treated as no choice. The save button passes a chain of permission and setting
 * checks, writes to the database and then updates the static list and adapter held by
 * FragmentLocationLock.
 */
package com.lorlario.phonelockapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorlario.phonelockapp.app_adapters.ProfileSpinnerForLocationAdapter;
import com.lorlario.phonelockapp.app_adapters.WifiSpinnerAdapter;
import com.lorlario.phonelockapp.app_fragments.FragmentLocationLock;
import com.lorlario.phonelockapp.app_objects.Globals;
import com.lorlario.phonelockapp.app_objects.LocationLockDetail;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

public class CreateLockLocationActivity extends AppCompatActivity {
    private static final String tag = "CreateLockLocationActivity";
    /**
     * Set in onCreate and returned by getInstance, so it refers to the most recently created
     * instance of this screen.
     */
    public static CreateLockLocationActivity createLocationActivity;
    public Dialog dialog;
    FragmentManager mFragmentManager;
    WifiManager wifiMgr;
    /**
     * mLocationId comes from the "Id" extra, and "0" means a new lock. mPosition is the row index
     * in FragmentLocationLock.mLocationList that gets replaced on update.
     */
    private String mLocationId, mLocationName, mPosition;
    private ArrayList<ProfileInformation> mProfileList;
    /**
     * Saved networks from WifiManager. The spinner's item id at (position - 1) is used as an index
     * into this list.
     */
    private ArrayList<WifiConfiguration> mWifiList;
    private Spinner mSpinnerProfilesAway, mSpinnerProfilesNear, mSpinnerWifi;
    private Button mButtonSave;
    private EditText mEditTextName;
    private ActionBar mActionBar;
    /**
     * mId is parsed from mLocationId, and 0 selects create mode. The three position fields hold
     * the latest spinner selections, where 0 means nothing chosen.
     */
    private int mId, mPositionWifi, mPositionAway = 0, mPositionNear = 0;
    /**
     * Set by GetProfileList.onPostExecute. The save handler opens the add-profile dialog while it
     * is false.
     */
    private boolean isProfileAvailable = false;
    private Context context = this;
    private RelativeLayout rLayoutAd;
    /**
     * Stored record loaded only when mId is non-zero. It is used to preselect the Wi-Fi and
     * profile spinners.
     */
    private LocationLockDetail mLocationInfo;

    /* method used when activity is created */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        setContentView(R.layout.activity_create_location);
        createLocationActivity = this;
        // Must run before initGloble, because it fills mLocationId, which initGloble parses into
        // mId.
        setActionBar();
        initGloble();

    }

    public static CreateLockLocationActivity getInstance() {
        return createLocationActivity;
    }

    /* method used when activity goes to pause */
    @Override
    protected void onPause() {
        super.onPause();

    }

    // Alert Dialog to Create New Profile
    public void openaddprofiledialog() {

        // Shown when no profiles exist. It is not cancelable, so the user must choose one of the
        // two buttons.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

        dialogBuilder.setMessage(getString(R.string.no_profiles));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(getString(R.string.Add_newprofile));

        dialogBuilder.setPositiveButton(getString(R.string.go_toprofile), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog continues to profile naming only when Utility.checkForPattern passes;
                // otherwise Utility.alerForAppLock shows its alert instead.
                if (Utility.checkForPattern(CreateLockLocationActivity.this)) {
                    askProfileName();
                } else {
                    Utility.alerForAppLock(CreateLockLocationActivity.this);
                }
                dialog.cancel();
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel_alert), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Sets the shared AppMainActivity.isPatternTrue flag before going back to the main
                // screen, as the back, home and save paths also do.
                AppMainActivity.isPatternTrue = true;
                Intent i = new Intent(CreateLockLocationActivity.this, AppMainActivity.class);
                startActivity(i);
                CreateLockLocationActivity.this.finish();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set after super.onBackPressed() has already begun finishing this activity.
        AppMainActivity.isPatternTrue = true;
    }

    public void askProfileName() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

        dialogBuilder.setTitle(getString(R.string.Add_newprofile));
        dialogBuilder.setCancelable(false);
        // The input field is built in code and used as the dialog's whole content view.
        final EditText input = new EditText(this);
        input.setHint(getString(R.string.profilename));
        input.setPadding(60, 40, 60, 40);
        dialogBuilder.setView(input);
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling the dialog first does not clear the EditText, so its text is still
                // read below.
                dialog.cancel();

                String profileName = input.getText().toString().trim();
                // A blank or whitespace-only name shows a toast and saves nothing.
                if (!profileName.equals("")) {
                    if (DatabaseFunctions.saveProfile(profileName, 0)) {
                        // After a successful save, the profile is read back by name to get the
                        // database id it was given.
                        ProfileInformation mProfileInfo = DatabaseFunctions.isProfileAlreadyCreated(profileName);
                        if (mProfileInfo != null) {
                            if (mProfileList != null && mProfileList.size() > 0) {
                                mProfileList.add(mProfileInfo);
                            } else {
                                mProfileList = new ArrayList<ProfileInformation>();
                                mProfileList.add(mProfileInfo);
                            }
                            // Creates the detail row for the new profile's id using the fixed
                            // arguments shown.
                            DatabaseFunctions.saveProfileDetails(mProfileInfo.getId(), 0, 0, 0, "Normal");
                            // Restarting with the same intent keeps the Id, Name and Position
                            // extras. The new instance reloads profiles through GetProfileList, so
                            // an edit in progress reopens the same lock.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(CreateLockLocationActivity.this, getString(R.string.profile_name_required), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AppMainActivity.isPatternTrue = true;
                Intent i = new Intent(CreateLockLocationActivity.this, AppMainActivity.class);
                startActivity(i);
                CreateLockLocationActivity.this.finish();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    //method to get Wifi list
    public void getWifiList() {
        try {
            wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // A null or empty result shows the no-networks alert. Any exception, including a
            // failed cast, is only logged.
            mWifiList = (ArrayList) wifiMgr.getConfiguredNetworks();
            if (mWifiList != null && mWifiList.size() > 0) {
                WifiSpinnerAdapter adapter = new WifiSpinnerAdapter(this, mWifiList);
                mSpinnerWifi.setAdapter(adapter);
                if (mId != 0) {
                    int position = 0;
                    for (int i = 0; i < mWifiList.size(); i++) {
                        String wifiName = mWifiList.get(i).SSID.toString();
                        // Configured SSIDs are normally wrapped in double quotes, so dropping the
                        // first and last characters turns "HomeNet" with quotes into HomeNet. That
                        // unquoted form is what gets saved and compared.
                        String wifinameUpdated = wifiName.substring(1, wifiName.length() - 1);
                        if (mLocationInfo.getSsid().equals(wifinameUpdated)) {
                            // The list index is shifted by one because spinner position 0 is not a
                            // network. If no network matches, the selection stays at 0.
                            position = i + 1;
                            break;
                        }
                    }
                    mSpinnerWifi.setSelection(position);
                }
            } else {
                Globals.alertDialog(this, getString(R.string.no_wifi_networks_available));
            }
        } catch (Exception e) {
            Logcat.e(tag, "getWifiList Exception: " + e.toString());
        }
    }

    @SuppressLint("NewApi")
    public void setActionBar() {
        Bundle extra = null;
        try {
            extra = getIntent().getExtras();
            if (extra != null) {
                // The extras are read as Strings. Id and Position arrive as text and are parsed
                // later.
                mLocationId = (String) extra.get("Id");
                mLocationName = (String) extra.get("Name");
                mPosition = (String) extra.get("Position");
            } else {
                // Without extras the screen is in create mode: "0" makes mId 0 in initGloble.
                mLocationId = "0";
                mLocationName = getString(R.string.create_new_location);
            }

        } catch (Exception e) {
        }
        try {
            mActionBar = getSupportActionBar();
            // The leading spaces separate the title text from the logo.
            mActionBar.setTitle("  " + mLocationName);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            // The resulting up button is handled as android.R.id.home in onOptionsItemSelected.
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        } catch (Exception exception) {
            Logcat.e(tag, "setActionBar Exception: " + exception.toString());
        }
    }

    //method to initialize the globle variables
    public void initGloble() {
        try {
            mSpinnerProfilesNear = (Spinner) findViewById(R.id.spinner_near_operation);
            mSpinnerProfilesAway = (Spinner) findViewById(R.id.spinner_away_operation);
            mSpinnerWifi = (Spinner) findViewById(R.id.spinner_wifi);
            mButtonSave = (Button) findViewById(R.id.save);
            mEditTextName = (EditText) findViewById(R.id.edittext_time_name);
            mId = Integer.parseInt(mLocationId);
            // In edit mode the button reads "update", the stored record is loaded and the name
            // field is prefilled.
            if (mId != 0) {
                mButtonSave.setText("" + getString(R.string.update));
                mLocationInfo = DatabaseFunctions.getSavedLocationById(mId);
                mEditTextName.setText("" + mLocationName);
            }
            // The Wi-Fi list is filled synchronously after mLocationInfo is loaded, so
            // preselection can use it. Profiles load in the background and fill their spinners
            // later.
            getWifiList();
            GetProfileList mGetProfileList = new GetProfileList(this);
            mGetProfileList.execute();
            setClickLisner();

        } catch (Exception exception) {
            Logcat.e(tag, "initGloble Exception: " + exception.toString());
        }
    }

    //method to set the Click lisner of view
    public void setClickLisner() {
        try {
            mSpinnerWifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Keeps the raw spinner position. The save handler subtracts one to reach the
                    // list entry.
                    mPositionWifi = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });

            mSpinnerProfilesAway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    mPositionAway = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });

            mSpinnerProfilesNear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    mPositionNear = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });


            mButtonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // On API 23 and above, Do Not Disturb policy access is required. Without it,
                    // the settings screen opens and the click ends, so the user must press save
                    // again after granting access.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                        if( !notificationManager.isNotificationPolicyAccessGranted() ) {
                            Intent intent = new Intent(
                                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS );
                            context.startActivity(intent);
                            return;
                        }
                    }

                    // When Utility.hasAutoStartPermission is false, the click does nothing.
                    if (Utility.hasAutoStartPermission(context)) {
                        if (Utility.isHaveManageOverlayPermission(context)) {

                            if (Utility.isHaveAccessibilityPermission(context)) {


                                // Missing location permissions trigger a request, and disabled
                                // location providers open the location settings. Either way
                                // nothing is saved on this tap.
                                if (hasPermission()) {
                                    if (checkLocationEnable()) {
                                        if (isProfileAvailable) {
                                            String locationName = mEditTextName.getText().toString().trim();
                                            if (!locationName.equals("")) {
                                                if (mPositionWifi != 0) {
                                                    // A Wi-Fi network and at least one of the two
                                                    // profiles are required.
                                                    if (mPositionAway != 0 || mPositionNear != 0) {
                                                        // Spinner position p is mapped through the adapter's
                                                        // item id at p - 1. For example, position 3 reads
                                                        // the item id at position 2 and uses it as the
                                                        // mWifiList index. The surrounding quotes are then
                                                        // stripped.
                                                        String wifiName = "" + mWifiList.get(Integer.parseInt("" + mSpinnerWifi.getItemIdAtPosition(mPositionWifi - 1))).SSID;
                                                        String SSID = wifiName.substring(1, wifiName.length() - 1);
                                                        // A side with no selected profile is stored as 0.
                                                        int away_pid = 0, near_id = 0;
                                                        if (mPositionAway != 0) {
                                                            // Uses the same p - 1 item-id mapping as the Wi-Fi
                                                            // lookup, here indexing mProfileList.
                                                            away_pid = mProfileList.get(Integer.parseInt("" + mSpinnerProfilesAway.getItemIdAtPosition(mPositionAway - 1))).getId();
                                                        }
                                                        if (mPositionNear != 0) {
                                                            near_id = mProfileList.get(Integer.parseInt("" + mSpinnerProfilesNear.getItemIdAtPosition(mPositionNear - 1))).getId();
                                                        }
                                                        Logcat.e(tag, "mId :" + mId);
                                                        Logcat.e(tag, "locationName :" + locationName);
                                                        Logcat.e(tag, "SSID :" + SSID);
                                                        Logcat.e(tag, "nearProfileId :" + near_id);
                                                        Logcat.e(tag, "awayProfileId :" + away_pid);
                                                        if (mId != 0) {
                                                            // Both paths reread the lock by name through
                                                            // getSavedLocation. The update path replaces the row
                                                            // at mPosition, and the create path appends a row.
                                                            DatabaseFunctions.updateLocation(mId, locationName, SSID, near_id, away_pid);
                                                            LocationLockDetail mLocationInfo = DatabaseFunctions.getSavedLocation(locationName);
                                                            FragmentLocationLock.mLocationList.set(Integer.parseInt(mPosition), mLocationInfo);
                                                        } else {
                                                            DatabaseFunctions.saveLocation(locationName, SSID, near_id, away_pid);
                                                            LocationLockDetail mLocationInfo = DatabaseFunctions.getSavedLocation(locationName);
                                                            FragmentLocationLock.mLocationList.add(mLocationInfo);
                                                        }
                                                        // Redraws the list in FragmentLocationLock through
                                                        // its static adapter, then leaves this screen.
                                                        FragmentLocationLock.mAdapter.notifyDataSetChanged();
                                                        AppMainActivity.isPatternTrue = true;
                                                        finish();
                                                    } else {
                                                        Globals.alertDialog(CreateLockLocationActivity.this, getString(R.string.choose_atleast_one));
                                                    }
                                                } else {
                                                    Globals.alertDialog(CreateLockLocationActivity.this, getString(R.string.choose_wifi));
                                                }
                                            } else {
                                                Globals.alertDialog(CreateLockLocationActivity.this, getString(R.string.your_name));
                                            }
                                        } else {
                                            openaddprofiledialog();
                                        }
                                    } else {
                                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                } else {
                                    requestPermission();
                                }



                            } else {
                                // AppPermissionActivity receives permission=2 when the
                                // accessibility check fails and permission=1 when the overlay
                                // check fails, both with where=1.
                                Intent intent = new Intent(context, AppPermissionActivity.class);
                                intent.putExtra("permission", 2);
                                intent.putExtra("where", 1);
                                context.startActivity(intent);

                            }
                        } else {
                            Intent intent = new Intent(context, AppPermissionActivity.class);
                            intent.putExtra("permission", 1);
                            intent.putExtra("where", 1);
                            context.startActivity(intent);

                        }



                    }



                }
            });
        } catch (Exception exception) {
            Logcat.e(tag, "setClickLisner Exception: " + exception.toString());
        }
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {

        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button mirrors the cancel paths: it sets the flag, opens AppMainActivity
                // and finishes this screen. super is still called afterwards.
                AppMainActivity.isPatternTrue = true;
                startActivity(new Intent(this, AppMainActivity.class));
                finish();

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //method to load profile in spinner whick are created
    public void loadProfileList(Context context) {
        try {
            // A single adapter instance backs both the away and near spinners.
            ProfileSpinnerForLocationAdapter mProfileAdapter = new ProfileSpinnerForLocationAdapter(context, mProfileList);
            mSpinnerProfilesAway.setAdapter(mProfileAdapter);
            mSpinnerProfilesNear.setAdapter(mProfileAdapter);

            // In edit mode each spinner is set to the matching profile's index plus one. If no
            // profile id matches, for example a stored id of 0, the selection stays at position 0.
            if (mId != 0) {
                int position = 0;
                for (int i = 0; i < mProfileList.size(); i++) {
                    if (mLocationInfo.getAwayProfileId() == mProfileList.get(i).getId()) {
                        position = i + 1;
                        break;
                    }
                }

                mSpinnerProfilesAway.setSelection(position);

                position = 0;
                for (int i = 0; i < mProfileList.size(); i++) {
                    if (mLocationInfo.getNearProfileId() == mProfileList.get(i).getId()) {
                        position = i + 1;
                        break;
                    }
                }

                mSpinnerProfilesNear.setSelection(position);
            }
        } catch (Exception e) {

            Logcat.e(tag, "loadProfileList Exception: " + e.toString());
        }
    }

    private boolean hasPermission() {
        int coarse = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fine = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int network = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        // Returns true only when all three permissions are granted.
        return coarse == PackageManager.PERMISSION_GRANTED && fine == PackageManager.PERMISSION_GRANTED && network == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        try {
            // Request code 1 matches the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_NETWORK_STATE},
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
            {
                try{
                    // No further step runs here. The next save tap checks hasPermission again.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        int res=grantResults[0];
                    }
                }catch (Resources.NotFoundException e){
                    e.printStackTrace();

                }
                return;
            }
        }
    }

    /**
     * Non-cancelable dialog. OK repeats the location permission request, and Close just dismisses
     * it.
     */
    private void showDialogPermission() {

        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(R.string.read_external_storage_permission);

        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                dialog.dismiss();
                requestPermission();
            }

        });

        dialogBuilder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){
                dialog.dismiss();
            }
        });

        android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns true if either the GPS or the network provider is enabled. A provider whose check
     * throws counts as disabled.
     */
    private boolean checkLocationEnable() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (gps_enabled || network_enabled) {
            return true;
        }
        return false;
    }

    /* Class to get the profile list from database */
    public class GetProfileList extends AsyncTask<Void, Void, ArrayList<ProfileInformation>> {
        Context mContext;

        public GetProfileList(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected ArrayList<ProfileInformation> doInBackground(Void... listVoids) {
            try {
                // Any exception yields null, which onPostExecute handles the same way as an empty
                // list.
                return ProfileInformation.getProfileList(mContext);
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(final ArrayList<ProfileInformation> mProfileList) {
            try {
                // A non-empty list is stored, marks profiles as available and fills the spinners.
                // Otherwise the add-profile dialog opens.
                if (mProfileList != null && mProfileList.size() > 0) {
                    CreateLockLocationActivity.this.mProfileList = mProfileList;
                    isProfileAvailable = true;
                    loadProfileList(mContext);
                } else {
                    isProfileAvailable = false;
                    openaddprofiledialog();
                }
            } catch (Exception e) {
                Logcat.e("onPostExecute Error", "" + e.toString());
            }
            super.onPostExecute(mProfileList);
        }

    }
}
