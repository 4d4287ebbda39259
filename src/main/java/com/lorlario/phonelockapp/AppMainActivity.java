/*
 * Serves as the app's home screen, kept behind the app's own lock. On create, a user with no
 * stored lock is sent to registration. Otherwise it builds a nine-row navigation drawer, and
 * selectItem maps each row position either to a fragment in content_frame or to a separate
 * activity. A chosen fragment row is saved in Globals.SelectedDrawerItemPosition, so a new
 * instance opens on the same section. On every resume, unless the static isPatternTrue flag is
 * set, it opens the lock screen of the stored type for its own package.
 */
package com.lorlario.phonelockapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlario.phonelockapp.app_adapters.DrawerAdapter;
import com.lorlario.phonelockapp.app_fragments.FragmentAppLock;
import com.lorlario.phonelockapp.app_fragments.FragmentLocationLock;
import com.lorlario.phonelockapp.app_fragments.FragmentProfiles;
import com.lorlario.phonelockapp.app_fragments.FragmentTimeLock;
import com.lorlario.phonelockapp.app_objects.DrawerMenu;
import com.lorlario.phonelockapp.app_objects.Globals;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Utility;

import java.util.ArrayList;

/**
 * Main screen. The drawer's first four rows show the lock sections in the content frame; the
 * other rows open their own screens. The fragments add their own menus and titles.
 */
public class AppMainActivity extends AppCompatActivity {
    // Drawer rows below this position are fragments.
    private static final int FRAGMENT_COUNT = 4;

    /**
     * False until the app's own lock is passed; the splash clears it and each lock screen sets it.
     */
    public static boolean isPatternTrue;
    /**
     * The live instance for getInstance. It is set only after the lock check passes, and onDestroy
     * clears it only while it still points here, so an older instance's destruction does not erase
     * a newer one.
     */
    private static AppMainActivity appMainActivity;

    private DrawerLayout mDrawerLayout;
    private ListView mListDrawer;
    /**
     * Stays null when onCreate leaves early for registration, which is why onPostCreate,
     * onConfigurationChanged and onOptionsItemSelected check it.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerAdapter mDrawerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        // No lock set yet: the lock is registered first.
        if (!Utility.checkForPattern(this)) {
            startActivity(new Intent(this, RegisterPasswordActivity.class));
            // Finishing means Back from registration does not return to this screen. The return
            // also skips the layout and drawer setup, which leaves every view field null.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        appMainActivity = this;
        initDrawer();
        // After a recreation such as a rotation, the fragment manager restores the shown fragment
        // itself, so a new one is added only on a fresh start.
        if (savedInstanceState == null) {
            int position = Globals.SelectedDrawerItemPosition;
            // Positions 4 and above would open another screen instead, so they fall back to 0. For
            // example, a saved 2 shows the time lock and a 6 shows the app lock section.
            selectItem(position < FRAGMENT_COUNT ? position : 0);
        }
    }

    public static AppMainActivity getInstance() {
        return appMainActivity;
    }

    private void initDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mListDrawer = (ListView) findViewById(R.id.list_drawer);

        // Order matters: selectItem maps each position to its screen.
        ArrayList<DrawerMenu> menus = new ArrayList<>();
        menus.add(new DrawerMenu(getString(R.string.app_lock), R.drawable.ic_drawer_app_lock));
        menus.add(new DrawerMenu(getString(R.string.profiles), R.drawable.ic_drawer_profiles));
        menus.add(new DrawerMenu(getString(R.string.time_lock), R.drawable.ic_drawer_time_lock));
        menus.add(new DrawerMenu(getString(R.string.location_lock), R.drawable.ic_drawer_location_lock));
        menus.add(new DrawerMenu(getString(R.string.shake_lock), R.drawable.ic_drawer_shake_lock));
        menus.add(new DrawerMenu(getString(R.string.remote_access), R.drawable.ic_drawer_remote_access));
        menus.add(new DrawerMenu(getString(R.string.settings), R.drawable.ic_drawer_settings));
        menus.add(new DrawerMenu(getString(R.string.terms_of_use), R.drawable.ic_drawer_terms));
        menus.add(new DrawerMenu(getString(R.string.privacy_policy), R.drawable.ic_drawer_privacy));
        mDrawerAdapter = new DrawerAdapter(this, menus);
        mListDrawer.setAdapter(mDrawerAdapter);
        mListDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before the switch, so the chosen section or screen appears
                // with the drawer shut.
                mDrawerLayout.closeDrawer(mListDrawer);
                selectItem(position);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        // As a drawer listener, the toggle animates the home icon while the drawer slides.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // These make the home icon act as the drawer toggle; its taps arrive in
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * A fragment row becomes the highlighted section; the other rows open their screen and leave
     * the highlight on the section still shown.
     */
    private void selectItem(int position) {
        // Stays null for rows 4 to 8 and for any unknown position, so those rows leave the saved
        // selection and the shown fragment as they were.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new FragmentAppLock();
                break;
            case 1:
                fragment = new FragmentProfiles();
                break;
            case 2:
                fragment = new FragmentTimeLock();
                break;
            case 3:
                fragment = new FragmentLocationLock();
                break;
            case 4:
                startActivity(new Intent(this, ShakeActivity.class));
                break;
            case 5:
                startActivity(new Intent(this, RemoteAccessActivity.class));
                break;
            case 6:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 7:
            case 8:
                // "type": 0 terms of use, 1 privacy policy.
                Intent intent = new Intent(this, TermsAndPrivacyPolicyActivity.class);
                // Position 7 sends type 0 and position 8 sends type 1.
                intent.putExtra("type", position == 7 ? 0 : 1);
                startActivity(intent);
                break;
            default:
                break;
        }
        if (fragment != null) {
            // onCreate reads this value to choose the section for a new instance.
            Globals.SelectedDrawerItemPosition = position;
            mDrawerAdapter.notifyDataSetChanged();
            // replace removes whichever section was in content_frame, so it holds one fragment at
            // a time.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app locks itself: until its own lock is passed, the lock screen comes first.
        if (!isPatternTrue && Utility.checkForPattern(this)) {
            openLockScreen();
        }
    }

    /**
     * Opens the lock screen of the stored "Type", as AppLockBroadcastReceiver does for other apps.
     */
    private void openLockScreen() {
        // Type 1 opens the pattern screen and 0 the PIN screen. Any other value, such as the 2
        // that fingerprint setup stores, opens the fingerprint screen.
        int type = PreferenceData.getIntPref("Type", this);
        Class<?> lockScreen;
        if (type == 1) {
            lockScreen = PatternActivity.class;
        } else if (type == 0) {
            lockScreen = PasswordActivityNew.class;
        } else {
            lockScreen = FingerprintActivity.class;
        }
        Intent intent = new Intent(this, lockScreen);
        // After a match, the lock screen compares this name with "com.lorlario.phonelockapp" to
        // decide whether another app must be launched or it simply finishes.
        intent.putExtra("protectedpackagename", getPackageName());
        startActivity(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // Called after state restore so the home icon matches whether the drawer is open or
            // closed.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the drawer toggle is handled here; other items go on to the fragments.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is shut does it go on to the
        // activity. mDrawerLayout is null when onCreate left early.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mListDrawer)) {
            mDrawerLayout.closeDrawer(mListDrawer);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (appMainActivity == this) {
            appMainActivity = null;
        }
        super.onDestroy();
    }
}
