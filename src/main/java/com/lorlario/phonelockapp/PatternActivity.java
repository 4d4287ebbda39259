/*
 * Guards a protected app by launching LockPatternActivity right away to compare the pattern, then
 * acting on its result. A match records the package and the unlock time in seconds, clears the
 * shown-lock flag in the database, and relaunches that package unless it is this app itself.
 * Cancel or Back go to the home screen. Exactly three failed tries, or a forgot-password result,
 * open PasswordActivityNew. Before any of this, a foreign package makes the activity finish every
 * other screen of this app that still has an instance.
 */
package com.lorlario.phonelockapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorlario.phonelockapp.app_objects.ApplicationInformation;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import haibison.android.lockpattern.LockPatternActivity;

import java.util.concurrent.TimeUnit;

public class PatternActivity extends AppCompatActivity {
	private static final String tag = "PatternActivity";
	private RelativeLayout mLayoutMain;
	private ActionBar mActionBar;
	private RelativeLayout mRelativeMainUi;
	private static final int REQ_ENTER_PATTERN = 894;
	private ApplicationInformation appInfo;
	private String packageName;

	private static final int PATTERN_FORGETPASSWORD = 30;
	/**
	 * Holds the instance created last, for getInstance.
	 */
	public static PatternActivity patternActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utility.setLanguage(this);
		setContentView(R.layout.activity_password_new);
		patternActivity = this;
		mLayoutMain = (RelativeLayout) findViewById(R.id.layout_main);
		runFadeInAnimation();
		// packageName, read here from the intent, is what onActivityResult later records and
		// relaunches.
		getIntentValue();

		setActionBar();
		try {
			// Database open failures are swallowed, so the pattern check still starts.
			DatabaseFunctions.openDB(this);
		} catch (Exception e) {

		}

		// The comparison starts in onCreate, so every new instance asks for the pattern at once.
		startActivityForResult(

				new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,

						this, LockPatternActivity.class),

				REQ_ENTER_PATTERN);

	}

	public void setActionBar() {
		try {
			mActionBar = getSupportActionBar();
			mActionBar.setTitle(R.string.app_name);
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setHomeButtonEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		} catch (Exception e) {

		}

	}

	private void runFadeInAnimation() {

		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);

		fadeIn.reset();

		mLayoutMain.clearAnimation();

		mLayoutMain.startAnimation(fadeIn);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	public static PatternActivity getInstance() {
		return patternActivity;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)

	{

		super.onWindowFocusChanged(hasFocus);

		// Whenever this window loses focus, a broadcast asks the system to close its dialogs, such
		// as the notification shade.
		if (!hasFocus) {

			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

			sendBroadcast(closeDialog);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back sends the user to the home screen instead of the protected app; other keys return
		// false and are not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			launchHomeScreen();
			return true;
		}
		return false;
	}

	private void getIntentValue() {
		try {
			Intent intent = getIntent();
			if (intent != null) {
				if (intent.hasExtra("protectedpackagename")) {
					packageName = intent.getStringExtra("protectedpackagename");
					// Screens are closed only for a foreign package; when this app's own package
					// is locked, they stay open.
					if (!packageName.equals("com.lorlario.phonelockapp")) {
						AppMainActivity appMain = AppMainActivity
								.getInstance();
						if (appMain != null) {
							appMain.finish();
						}
						SplashScreenActivity splash = SplashScreenActivity
								.getInstance();
						if (splash != null) {
							splash.finish();
						}
						CreateLockLocationActivity createLocation = CreateLockLocationActivity
								.getInstance();
						if (createLocation != null) {
							createLocation.finish();
						}
						AddLockProfileActivity addProfile = AddLockProfileActivity
								.getInstance();
						if (addProfile != null) {
							addProfile.finish();
						}
						CreateLockTimeActivity createTime = CreateLockTimeActivity
								.getInstance();
						if (createTime != null) {
							createTime.finish();
						}
						RemoteAccessActivity remoteAccess = RemoteAccessActivity
								.getInstance();
						if (remoteAccess != null) {
							remoteAccess.finish();
						}
						SettingsActivity settings = SettingsActivity
								.getInstance();
						if (settings != null) {
							settings.finish();
						}
						ShakeActivity shake = ShakeActivity.getInstance();
						if (shake != null) {
							shake.finish();
						}

					}
				}
			}
		} catch (Exception e) {

		}
	}

	private void launchHomeScreen() {
		Intent intent = new Intent(Intent.ACTION_MAIN);

		intent.addCategory(Intent.CATEGORY_HOME);

		// NEW_TASK lets the home screen start in its own task, and this lock screen finishes right
		// after.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK

		| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)

	{

		switch (requestCode)

		{

		case REQ_ENTER_PATTERN: {

			switch (resultCode)

			{

			case RESULT_OK:

				AppMainActivity.isPatternTrue = true;
				Utility.saveSecureDone(PatternActivity.this, true);
				// The unlock time is kept in whole seconds: 12345 ms becomes 12.
				Long time_stamp = System.currentTimeMillis();

				long sec = TimeUnit.MILLISECONDS.toSeconds(time_stamp);

				PreferenceData.setStringPrefs("LastPackage",
						PatternActivity.this, packageName);

				PreferenceData.setLongPref("LastTime",
						PatternActivity.this, sec);

				// A value of 0 clears the shown-lock flag for this package.
				DatabaseFunctions.updateShowedLock(packageName, 0);
			
				// This app's own package is not relaunched; finishing returns to whatever lies
				// beneath.
				if (!packageName.equals("com.lorlario.phonelockapp")) {
					Intent launchintent = getPackageManager()
							.getLaunchIntentForPackage(packageName);
					launchintent

					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP

					| Intent.FLAG_ACTIVITY_NEW_TASK

					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(launchintent);
				}

				finish();

				break;

			case RESULT_CANCELED:
				AppMainActivity.isPatternTrue = false;
				launchHomeScreen();
				break;

			case LockPatternActivity.RESULT_FAILED:
				// Only a retry count of exactly 3 switches to password entry; other failures leave
				// this screen open.
				if (data.getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0) == 3) {
					Intent passwordIntent = new Intent(PatternActivity.this, PasswordActivityNew.class);

					passwordIntent.putExtra("Forget_password", true);

					passwordIntent.putExtra("protectedpackagename", packageName);

					startActivity(passwordIntent);

					finish();

					Toast.makeText(PatternActivity.this,

							getString(R.string.wrong_pattern_try_later),
							Toast.LENGTH_LONG).show();

				}

				break;
			}

			// This second switch runs after the first for every result code and handles only
			// PATTERN_FORGETPASSWORD, 30.
			switch (resultCode) {

			case PATTERN_FORGETPASSWORD:

				// Here the package comes from the preference stored under this app's package name,
				// not from packageName.
				String storedPackage = PreferenceData.getStringPrefs(
						"com.lorlario.phonelockapp", PatternActivity.this);

				Intent passwordIntent = new Intent(PatternActivity.this,

				PasswordActivityNew.class);

				passwordIntent.putExtra("Forget_password", true);

				passwordIntent.putExtra("protectedpackagename", storedPackage);
				startActivity(passwordIntent);

				finish();

				break;

			default:

				break;

			}

		}

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
}
