/*
 * Shows the profiles available for shake switching and the current shake profile name, and starts
 * SensorService on create. A background task loads the profiles. If there are none, a dialog
 * offers to create one. That path first requires a lock pattern, checked through Utility, then
 * asks for a name, saves the profile with default details and restarts the activity so the list
 * reloads. The newest instance and its profile label are published in static fields, which
 * onDestroy clears only if no newer instance has replaced them. Back and Up both set
 * AppMainActivity.isPatternTrue and reopen AppMainActivity.
 */
package com.lorlario.phonelockapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlario.phonelockapp.app_adapters.ProfileShakeAdapter;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;
import com.lorlario.phonelockapp.services.SensorService;

import java.util.ArrayList;

public class ShakeActivity extends AppCompatActivity {
    private static final String tag= "ShakeActivity";
    private ListView mListViewProfile;
    private ProgressBar mProgressBar;
    private LinearLayout mLayoutPB;
    private TextView mTextViewLoading;
    private ArrayList<ProfileInformation> mProfileList;
    private ProfileShakeAdapter mAdapter;
    /**
     * Initialized when the object is constructed, so it always refers to this activity; the dialog
     * builders use it as their context.
     */
    private Context context = this;
    private RelativeLayout rLayoutAd;
    private ActionBar mActionBar;
    AlertDialog alertDialog;
    public Dialog dialog;
    /**
     * Static so other code can update the label; it holds the view of the most recently created
     * instance until that one is destroyed.
     */
    public static TextView textViewShakeProfile;
    /**
     * Returned by getInstance; set in onCreate and cleared in onDestroy only by the instance it
     * points to.
     */
    public static ShakeActivity shakeActivity;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        setContentView(R.layout.activity_shake);
        // Set before initGloble publishes textViewShakeProfile, so once onCreate returns both
        // statics belong to this instance.
        shakeActivity = this;
        setActionBar();
        initGloble();

        // Any failure to start SensorService is only logged, so the screen still opens.
        try {
            startService(new Intent(this, SensorService.class));
        }catch (Exception e){
            Logcat.e(tag, "start service exception :" + e.toString());
        }
    }

    public static ShakeActivity getInstance(){
        return shakeActivity;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced these.
        if (shakeActivity == this) {
            shakeActivity = null;
            textViewShakeProfile = null;
        }
        super.onDestroy();
    }

    /**
     * Back does not use the default behavior. It always reopens AppMainActivity with isPatternTrue
     * set and closes this screen.
     */
    @Override
    public void onBackPressed() {
        AppMainActivity.isPatternTrue = true;
        startActivity(new Intent(this,AppMainActivity.class));
        finish();
    }

    public void initGloble() {
        mListViewProfile = (ListView) findViewById(R.id.listview_profile);
        mLayoutPB = (LinearLayout) findViewById(R.id.layout_pb);
        mTextViewLoading = (TextView) findViewById(R.id.textview_loading);
        textViewShakeProfile = (TextView)findViewById(R.id.textview_shake_profile);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
        // The list view shows the progress layout while it has no adapter or no items, so that
        // layout serves as both the loading and the empty state.
        mListViewProfile.setEmptyView(mLayoutPB);
        setShakeProfile();
        new GetProfileList(this).execute();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Going on creates a profile only if
     * a pattern exists and otherwise shows Utility's lock alert. Cancelling closes this screen.
     */
    public void openaddprofiledialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogStyle);
        builder.setMessage(getString(R.string.no_profiles));
        builder.setTitle(getString(R.string.Add_newprofile));
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.go_toprofile), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                boolean isPatternCreaded = Utility.checkForPattern(ShakeActivity.this);

                if (isPatternCreaded) {
                    askProfileName();
                } else {
                    // Alertfor Save  Pattern
                    Utility.alerForAppLock(ShakeActivity.this);
                }
                dialogInterface.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_alert), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                AppMainActivity.isPatternTrue = true;
                finish();
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * The name is trimmed, and a blank name only shows a toast. A saved profile is read back by
     * name to get its id, and its details are saved with zeros and "Normal". If saving fails or
     * the lookup returns null, nothing further happens and no message appears.
     */
    public void askProfileName(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setTitle(getString(R.string.Add_newprofile));
        final EditText input = new EditText(this);
        input.setHint(getString(R.string.profilename));
        input.setPadding(60, 40, 60, 40);


        builder.setView(input);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
                String profileName = input.getText().toString().trim();
                if (!profileName.equals("")) {
                    boolean isprofilesaved = DatabaseFunctions.saveProfile(profileName,0);
                    if (isprofilesaved) {
                        ProfileInformation data = DatabaseFunctions.isProfileAlreadyCreated(profileName);
                        if (data != null) {

                            // Appends the new profile to the in-memory list, creating the list
                            // when it is null or empty.
                            if (mProfileList != null && mProfileList.size() > 0) {
                                mProfileList.add(data);
                            } else {

                                mProfileList = new ArrayList<>();
                                mProfileList.add(data);
                            }
                            DatabaseFunctions.saveProfileDetails(data.getId(),0,0,0,"Normal");
                            // Finishing and then starting the same intent recreates the screen, so
                            // onCreate runs the load task again and the new profile is read from
                            // the database.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(ShakeActivity.this, getString(R.string.profile_name_required), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    public void setShakeProfile() {

        String shakeProfileName = PreferenceData.getStringPrefs("ShakeProfile", this);
        // Concatenating with "" passes setText a String even when the preference is null; in that
        // case the label reads "null".
        textViewShakeProfile.setText("" + shakeProfileName);
    }

    @SuppressLint("NewApi")
    public void setActionBar() {
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(getString(R.string.shake_lock));
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new adapter from mProfileList on each call. With no profiles it hides the spinner,
     * clears the loading text and opens the add-profile dialog, the same fallback onPostExecute
     * uses.
     */
    public void loadProfileList(Context context) {

        try {
            if (mProfileList != null && mProfileList.size() > 0) {


                mAdapter = new ProfileShakeAdapter(context, mProfileList);
                mListViewProfile.setAdapter(mAdapter);

            }else{
                mProgressBar.setVisibility(View.GONE);
                mTextViewLoading.setText("");
                openaddprofiledialog();
            }
        } catch (Exception e) {
            Logcat.e(tag, "loadApplicationList Error" + e.toString());
        }
    }


    /**
     * onPreExecute shows the spinner and loading text on the main thread. doInBackground returns
     * null on any exception, and onPostExecute treats that like an empty list.
     */
    public class GetProfileList extends AsyncTask<Void, Void, ArrayList<ProfileInformation>> {

        Context mContext;

        public GetProfileList(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            mTextViewLoading.setText(getString(R.string.loading));
            super.onPreExecute();

        }

        @Override
        protected ArrayList<ProfileInformation> doInBackground(Void... params) {
            try {
                return ProfileInformation.getProfileListForShake(mContext);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ProfileInformation> mList) {
            try {
                // Only a non-empty result replaces mProfileList; otherwise the previous list stays
                // and the add-profile dialog opens.
                if (mList != null && mList.size() > 0) {
                    mProfileList = mList;
                    loadProfileList(mContext);

                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mTextViewLoading.setText("");
                    openaddprofiledialog();
                }
            } catch (Exception e) {
                Logcat.e(tag, "onPostExecute Error" + e.toString());
            }
            super.onPostExecute(mList);
        }
    }

    // Override onOptionsItemSelected to listen for the Up button click
    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){

        switch (menuItem.getItemId()) {

            // Up behaves like back: it sets isPatternTrue, reopens AppMainActivity and closes this
            // screen.
            case android.R.id.home:


                AppMainActivity.isPatternTrue = true;
                startActivity(new Intent(this,AppMainActivity.class));
                finish();


                break;

            case R.id.action_premium:
                // Utility.isOpenPageFlow decides whether the upgrade opens in an external browser
                // or in UpgradeToPremiumActivity.
                if (Utility.isOpenPageFlow(this)) {
                    Utility.OpenInExternalBrowser(this);
                } else {
                    startActivity(new Intent(this, UpgradeToPremiumActivity.class));
                }
                break;
        }

        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        // The premium item is hidden for premium users. Because the menu is invalidated on each
        // resume, a change in status shows when the user returns.
        if(Utility.isUserPremium(this))
        {
            MenuItem m = menu.findItem(R.id.action_premium);
            m.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        refreshUI();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onResume();
    }

    private void refreshUI() {
        // Makes the system rebuild the options menu, so onCreateOptionsMenu re-checks premium
        // status.
        invalidateOptionsMenu();
    }

}
