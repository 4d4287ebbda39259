/*
 * Shows a screen whose one checkbox switches a remote access state on a server on or off, with a
 * list of dot-prefixed text rows that are aligned left or right by the stored language. A tap on
 * the checkbox runs through a fixed chain of gates: connectivity, premium status, active user,
 * overlay, accessibility, device admin, notification policy access, pattern, autostart, runtime
 * permissions and a stored phone number. Each gate that fails unchecks the box and opens the
 * screen or dialog that can clear it. Once every gate passes, remoteaccessapi sends status "1" or
 * "2", and its onPostExecute writes the "RemoteAccess" preference and the checkbox state. The same
 * request can also start from isVerificationSuccess, or from a permission result through
 * giveAccess. onCreate sets the static device-policy fields before any gate reads them, and a
 * static field keeps the latest instance for getInstance.
 */
package com.lorlario.phonelockapp;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.lorlario.phonelockapp.PhoneVerification.VerificationObserver;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.JSONParser;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;
import com.lorlario.phonelockapp.interfaces.VerificationPincode;
import com.lorlario.phonelockapp.receivers.DeviceAdminSample;

import org.json.JSONObject;

/**
 * Of the two listener interfaces, only isVerificationSuccess and verificationCompleted have bodies
 * that change state. Both act on the checkbox and the "RemoteAccess" preference.
 */
public class RemoteAccessActivity extends AppCompatActivity implements VerificationObserver,VerificationPincode{
	/**
	 * Assigned in onCreate. The checkbox listener and isVerificationSuccess call isAdminActive on
	 * it, so they depend on onCreate having run first. Being public and static, it can also be
	 * read from outside this class.
	 */
	public static DevicePolicyManager mDevicePolicyManager;
	/**
	 * Names the DeviceAdminSample receiver. isAdminActive is asked about this component when a
	 * gate checks for device admin rights.
	 */
	public static ComponentName mComponentName;
	/**
	 * A field initializer that refers to the activity itself. It is used for system services and
	 * as the parent of the confirmation dialog.
	 */
	private Context context = this;
	private static final String tag = "RemoteAccessActivity";
	private ActionBar mActionBar;
	private String fromWhere = "";
	private int mType = 1;
	/**
	 * Written only as a side effect of checkForPhoneNumber returning true. Callers read it right
	 * after that call, so the call must come first.
	 */
	String phoneNumber;
	/**
	 * Holds the last upgrade prompt that alert built. The home key and onStop cancel it through
	 * this reference.
	 */
	AlertDialog alertDialog;
	private LoginButton authButton;
	/**
	 * The box is put in line with the stored "RemoteAccess" flag by setRemoteAccess and by
	 * onPostExecute. At other moments it can briefly show a state that differs from the flag.
	 */
	private CheckBox mCheckBoxRemoteAccess;
	/**
	 * Rows that initGlobals pins to the right edge for Arabic, or to the left edge for any other
	 * language.
	 */
	private TextView mtext_dot_phone_style,mtext_dot_lock_unlock,mtext_dot_enable_disable,mtext_dot_alarm,mtext_dot_vibrate;
	private TextView mtext_dot_logs,mtext_dot_text_to_speech,mtext_dot_gps,mtext_dot_message_picture,mtext_dot_list_apps,mtext_dot_message_popup;
	private RelativeLayout rLayoutAd;

	/**
	 * Utility.setLanguage runs before setContentView so that whatever it changes is in place when
	 * the layout inflates. The device-policy fields are set before initGlobals attaches the
	 * listener that reads them.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setLanguage(this);
		setContentView(R.layout.activity_remote_access);
		// getInstance returns this field, so it always points to the most recently created
		// instance.
		remoteAccessActivity = this;
		DatabaseFunctions.openDB(this);

		mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		mComponentName = new ComponentName(this, DeviceAdminSample.class);
		setActionBar();
		initGlobals();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logcat.e(tag,"onKeyDown");

		// The home key only cancels the upgrade prompt and stays on this screen. The back key
		// leaves for AppMainActivity; other keys, such as the volume keys, work as usual.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Logcat.e(tag,"home");

			if(alertDialog != null){
				alertDialog.cancel();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logcat.e(tag,"else");
			// The back key, onBackPressed and the up button all set this flag the same way before
			// starting AppMainActivity, so every exit leaves the same state behind.
			AppMainActivity.isPatternTrue = true;
			Intent intent = new Intent(RemoteAccessActivity.this,AppMainActivity.class);
			startActivity(intent);
			// Finishing removes this screen, so returning from AppMainActivity does not land back
			// on it.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancels the upgrade prompt only while it is still showing. The home-key branch cancels it
	 * without checking whether it is shown.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(alertDialog != null && alertDialog.isShowing()){
			alertDialog.cancel();
		}
	}

	public CallbackManager callbackManager;
	/**
	 * setRemoteAccess runs before the click listener is attached, so the box starts in line with
	 * the stored flag. setChecked calls never fire an OnClickListener, so the setChecked calls
	 * inside the listener do not re-enter it.
	 */
	public void initGlobals(){
		mCheckBoxRemoteAccess = (CheckBox)findViewById(R.id.checkbox_remote_access);
		setRemoteAccess();
		// By the time onClick runs, the box has already toggled from the user's tap. Every branch
		// therefore sets the checked state explicitly, and each failing gate leaves the box
		// unchecked.
		mCheckBoxRemoteAccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logcat.e(tag,"checkbox click");
				if (Utility.isOnline(RemoteAccessActivity.this)) {
					if (Utility.isUserPremium(RemoteAccessActivity.this)) {
						if (Utility.isActiveUser) {
							// Fetched up front but used only by the API 23 and later notification
							// policy check below.
							NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							// Permission codes 1, 2 and 3 tell AppPermissionActivity which screen
							// to show. Each branch returns after launching, so one tap opens at
							// most one permission screen, and the user must tap again after
							// granting it.
							if (!Utility.isHaveManageOverlayPermission(context)) {
								mCheckBoxRemoteAccess.setChecked(false);
								Intent intent = new Intent(RemoteAccessActivity.this, AppPermissionActivity.class);
								intent.putExtra("permission", 1);
								intent.putExtra("where", 0);
								startActivity(intent);
								return;
							}
							if (!Utility.isHaveAccessibilityPermission(context)) {
								mCheckBoxRemoteAccess.setChecked(false);
								Intent intent = new Intent(RemoteAccessActivity.this, AppPermissionActivity.class);
								intent.putExtra("permission", 2);
								intent.putExtra("where", 0);
								startActivity(intent);
								return;
							}
							if (!mDevicePolicyManager.isAdminActive(mComponentName)) {
								mCheckBoxRemoteAccess.setChecked(false);
								Intent intent = new Intent(RemoteAccessActivity.this, AppPermissionActivity.class);
								intent.putExtra("permission", 3);
								intent.putExtra("where", 0);
								startActivity(intent);
								return;
							}
							// isNotificationPolicyAccessGranted exists only from API 23, hence the
							// version guard. On older devices this gate is skipped entirely.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
									mCheckBoxRemoteAccess.setChecked(false);
									Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
									context.startActivity(intent);
									return;
								}
							}
							CheckBox cb = (CheckBox) v;
							// Once the pattern check passes and "RemoteAccess" is already true,
							// the tap is read as a request to turn the feature off. The box is
							// re-checked and the confirmation dialog decides whether status "2" is
							// sent.
							if (Utility.checkForPattern(RemoteAccessActivity.this)) {
								if (PreferenceData.getBooleanPrefs("RemoteAccess", RemoteAccessActivity.this)) {
									mCheckBoxRemoteAccess.setChecked(true);
									openremoteaccessdialog();
								} else {
									// When hasAutoStartPermission is false, this branch only
									// unchecks the box and does nothing else.
									if (Utility.hasAutoStartPermission(RemoteAccessActivity.this)) {
										// When a runtime permission is missing, requestPermission
										// is called. The answer comes back in
										// onRequestPermissionsResult, which continues through
										// giveAccess rather than returning to this listener.
										if (hasPermission()) {
											if (checkForPhoneNumber()) {
												// The box is checked before the reply arrives.
												// onPostExecute then either confirms it or, for a
												// null result, clears both the box and the flag.
												new remoteaccessapi().execute(phoneNumber, "1");
												mCheckBoxRemoteAccess.setChecked(true);
											} else {
												Logcat.e(tag, "check else");
												mCheckBoxRemoteAccess.setChecked(false);
												// Set here without checking it first. The dialog and
												// verification paths test it before opening sign-in,
												// and only onDestroy resets it.
												isLoginOpen = true;
												// The "sign_out" preference decides only the value
												// of the disableSignup extra. The other extras are
												// the same in both branches.
												if (PreferenceData.getBooleanPrefs("sign_out", RemoteAccessActivity.this)) {
													Intent intent = new Intent(RemoteAccessActivity.this, SignInUpActivityNew.class);
													intent.putExtra("isAlreadyUser", true);
													intent.putExtra("tab_type", "0");
													intent.putExtra("checkLogin", true);
													intent.putExtra("disableSignup", true);
													intent.putExtra("from", 0);
													startActivity(intent);
												} else {
													Intent intent = new Intent(RemoteAccessActivity.this, SignInUpActivityNew.class);
													intent.putExtra("isAlreadyUser", true);
													intent.putExtra("tab_type", "0");
													intent.putExtra("checkLogin", true);
													intent.putExtra("disableSignup", false);
													intent.putExtra("from", 0);
													startActivity(intent);
												}
											}

										} else {
											mCheckBoxRemoteAccess.setChecked(false);
											requestPermission();
										}
									} else {
										mCheckBoxRemoteAccess.setChecked(false);
									}
								}
							} else {
								mCheckBoxRemoteAccess.setChecked(false);
								Utility.alerForAppLock(RemoteAccessActivity.this);
							}
						} else {
							mCheckBoxRemoteAccess.setChecked(false);
							Utility.alert(RemoteAccessActivity.this, "", getString(R.string.lookup_fail_msg_new));
						}
					} else {
						mCheckBoxRemoteAccess.setChecked(false);
						alert(getString(R.string.upgrade_msg));
					}
				} else {
					mCheckBoxRemoteAccess.setChecked(false);
					Toast.makeText(RemoteAccessActivity.this, R.string.no_internet_cnx_found, Toast.LENGTH_LONG).show();
				}
			}
		});

		mtext_dot_phone_style = (TextView)findViewById(R.id.text_dot_phone_style);
		mtext_dot_lock_unlock = (TextView)findViewById(R.id.text_dot_lock_unlock);
		mtext_dot_enable_disable = (TextView)findViewById(R.id.text_dot_enable_disable);
		mtext_dot_alarm = (TextView)findViewById(R.id.text_dot_alarm);
		mtext_dot_vibrate = (TextView)findViewById(R.id.text_dot_vibrate);

		mtext_dot_logs = (TextView)findViewById(R.id.text_dot_logs);
		mtext_dot_text_to_speech = (TextView)findViewById(R.id.text_dot_text_to_speech);
		mtext_dot_gps = (TextView)findViewById(R.id.text_dot_gps);
		mtext_dot_message_picture = (TextView)findViewById(R.id.text_dot_message_picture);
		mtext_dot_list_apps = (TextView)findViewById(R.id.text_dot_list_apps);
		mtext_dot_message_popup = (TextView)findViewById(R.id.text_dot_message_popup);

		// A null or missing language falls to the else branch, which pins every row to the left
		// edge. Only exactly "ar" pins them to the right.
		String currentLanguage=PreferenceData.getStringPrefs("language", this);
		if (currentLanguage != null && currentLanguage.equals("ar")) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mtext_dot_phone_style.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mtext_dot_phone_style.setLayoutParams(params);

			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mtext_dot_lock_unlock.getLayoutParams();
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mtext_dot_lock_unlock.setLayoutParams(params1);

			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mtext_dot_enable_disable.getLayoutParams();
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mtext_dot_enable_disable.setLayoutParams(params2);

			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mtext_dot_alarm.getLayoutParams();
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mtext_dot_alarm.setLayoutParams(params3);

			RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) mtext_dot_vibrate.getLayoutParams();
			params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mtext_dot_vibrate.setLayoutParams(params4);

			RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) mtext_dot_logs.getLayoutParams();
			params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mtext_dot_logs.setLayoutParams(params5);

			RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) mtext_dot_text_to_speech.getLayoutParams();
			params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mtext_dot_text_to_speech.setLayoutParams(params6);

			RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) mtext_dot_gps.getLayoutParams();
			params7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mtext_dot_gps.setLayoutParams(params7);

			RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) mtext_dot_message_picture.getLayoutParams();
			params8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mtext_dot_message_picture.setLayoutParams(params8);

			RelativeLayout.LayoutParams params9 = (RelativeLayout.LayoutParams) mtext_dot_list_apps.getLayoutParams();
			params9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mtext_dot_list_apps.setLayoutParams(params9);

			RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) mtext_dot_message_popup.getLayoutParams();
			params10.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mtext_dot_message_popup.setLayoutParams(params10);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mtext_dot_phone_style.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mtext_dot_phone_style.setLayoutParams(params);

			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mtext_dot_lock_unlock.getLayoutParams();
			params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mtext_dot_lock_unlock.setLayoutParams(params1);

			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mtext_dot_enable_disable.getLayoutParams();
			params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mtext_dot_enable_disable.setLayoutParams(params2);

			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mtext_dot_alarm.getLayoutParams();
			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mtext_dot_alarm.setLayoutParams(params3);

			RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) mtext_dot_vibrate.getLayoutParams();
			params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mtext_dot_vibrate.setLayoutParams(params4);

			RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) mtext_dot_logs.getLayoutParams();
			params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mtext_dot_logs.setLayoutParams(params5);

			RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) mtext_dot_text_to_speech.getLayoutParams();
			params6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mtext_dot_text_to_speech.setLayoutParams(params6);

			RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) mtext_dot_gps.getLayoutParams();
			params7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mtext_dot_gps.setLayoutParams(params7);

			RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) mtext_dot_message_picture.getLayoutParams();
			params8.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mtext_dot_message_picture.setLayoutParams(params8);

			RelativeLayout.LayoutParams params9 = (RelativeLayout.LayoutParams) mtext_dot_list_apps.getLayoutParams();
			params9.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mtext_dot_list_apps.setLayoutParams(params9);

			RelativeLayout.LayoutParams params10 = (RelativeLayout.LayoutParams) mtext_dot_message_popup.getLayoutParams();
			params10.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			mtext_dot_message_popup.setLayoutParams(params10);
		}
	}

	/**
	 * Requires a non-null, non-empty phone number and a user id greater than zero. For example, a
	 * number "" or a user id of 0 returns false. On false, phoneNumber keeps whatever value it
	 * held before. The getter is called up to three times, and the value stored is the one from
	 * the last call.
	 */
	public boolean checkForPhoneNumber(){
		Logcat.e(tag,"checkforphone number");
		if(Utility.getPhoneNumber(this) !=null && !Utility.getPhoneNumber(this).equals("")
				&& Utility.getUserId(this) > 0){
			phoneNumber = Utility.getPhoneNumber(RemoteAccessActivity.this);
			Logcat.e(tag,"checkForPhoneNumber Google :"+phoneNumber);
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		AppMainActivity.isPatternTrue = true;
		Intent intent = new Intent(RemoteAccessActivity.this,AppMainActivity.class);
		startActivity(intent);
		finish();
	}

	public Button removeremoteaccess,enableremoteaccess;
	public Dialog dialog;
	public Boolean justonetime = false;
	/**
	 * Opened only when remote access is already stored as on. Continue keeps the box checked and
	 * closes the dialog. Cancel logs out of the LoginManager session and then either sends status
	 * "2" or opens sign-in. A new Dialog and new button bindings are created on every call.
	 */
	public void openremoteaccessdialog(){
		Logcat.e(tag,"openremoteaccessdialog");
		dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_remoteaccess);
		removeremoteaccess = (Button) dialog.findViewById(R.id.buttonCancel);
		enableremoteaccess = (Button) dialog.findViewById(R.id.buttonContinue);

		dialog.show();

		enableremoteaccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCheckBoxRemoteAccess.setChecked(true);
				dialog.dismiss();
			}
		});

		removeremoteaccess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logcat.e(tag,"onClick");
				// The logout happens before the phone number check, so it takes place whether or
				// not the request is sent.
				LoginManager.getInstance().logOut();
				if(checkForPhoneNumber()){
					// The box stays checked until the reply arrives. A non-null result clears the
					// flag and the box. A null result leaves both unchanged, so remote access
					// still shows as on.
					new remoteaccessapi().execute(phoneNumber,"2");
				}else{
					// With no usable phone number, the box stays checked and sign-in opens, but
					// only if isLoginOpen is still false.
					mCheckBoxRemoteAccess.setChecked(true);
					if(!isLoginOpen) {
						isLoginOpen = true;
						if (PreferenceData.getBooleanPrefs("sign_out",RemoteAccessActivity.this)) {
							Intent intent = new Intent(RemoteAccessActivity.this, SignInUpActivityNew.class);
							intent.putExtra("isAlreadyUser", true);
							intent.putExtra("tab_type", "0");
							intent.putExtra("checkLogin", true);
							intent.putExtra("disableSignup", true);
							intent.putExtra("from",0);
							startActivity(intent);
						} else {
							Intent intent = new Intent(RemoteAccessActivity.this, SignInUpActivityNew.class);
							intent.putExtra("isAlreadyUser", true);
							intent.putExtra("tab_type", "0");
							intent.putExtra("checkLogin", true);
							intent.putExtra("disableSignup", false);
							intent.putExtra("from",0);
							startActivity(intent);
						}
					}
				}
				// Dismissed whichever branch ran, including the case where isLoginOpen blocked
				// opening sign-in.
				dialog.dismiss();
			}
		});

	}

	/**
	 * Static reference read through getInstance. Each onCreate overwrites it.
	 */
	public static RemoteAccessActivity remoteAccessActivity;
	public static RemoteAccessActivity getInstance(){
		return remoteAccessActivity;
	}

	/**
	 * Sends the remote access state to the server: status "1" turns it on, status "2" turns it off.
	 */
	class remoteaccessapi extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
		 */
		ProgressDialog pd;
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes writes from
		 * doInBackground visible to onPostExecute.
		 */
		String status;

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled by back or by touching outside it, so the screen
			// stays blocked until onPostExecute dismisses it.
			pd = new ProgressDialog(RemoteAccessActivity.this);
			pd.setMessage(getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}


		@Override
		protected String doInBackground(String... params) {
			JSONParser jParser = new JSONParser(RemoteAccessActivity.this);
			// Assigned before the try block, so the null-result path in onPostExecute still knows
			// which status was sent.
			status = params[1];
			try {
				// The query holds the phone number and status, plus the stored language and three
				// values read from Utility at the moment of the request.
				String url = "https://api.remote-service.example/phoneguard/Apis/deactivate?apisource=0&packageid=com.lorlario.phonelockapp&platformId=0&msisdn="
						+ params[0] + "&status=" + params[1] + "&version=2&language=" + PreferenceData.getStringPrefs("language",RemoteAccessActivity.this)
						+"&isOrganic="+Utility.isOrganic(RemoteAccessActivity.this)+"&isPremium="+Utility.isUserPremium(RemoteAccessActivity.this)+"&isUnlocked="+Utility.getPremimSDK(RemoteAccessActivity.this);

				// Any exception, including a null JSON result, makes this return null.
				// onPostExecute then clears the stored flag and checkbox for status "1" and
				// leaves them unchanged for status "2".
				JSONObject json = jParser.getJSONFromUrl(url,1,null);
				Logcat.e("RemoteAccessActivity","url :"+ url);
				return json.toString();
			} catch (Exception e) {
				return null;
			}
		}


		@Override
		protected void onPostExecute(String result) {
			try {
				// The progress dialog is dismissed before any state change, so it also closes on
				// the null-result path.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				if (result != null) {
					Logcat.e("RemoteAccessActivity","remote access result : "+result);
					// The JSON body is only logged. The branch depends on the sent status alone:
					// "2" stores false, "1" stores true, and any other status changes nothing.
					if(status.equalsIgnoreCase("2")){
						PreferenceData.setBooleanPrefs("RemoteAccess", RemoteAccessActivity.this, false);
						mCheckBoxRemoteAccess.setChecked(false);
					}else if(status.equalsIgnoreCase("1")){
						PreferenceData.setBooleanPrefs("RemoteAccess", RemoteAccessActivity.this, true);
						mCheckBoxRemoteAccess.setChecked(true);
					}
				} else {
					Logcat.e("RemoteAccessActivity","remote access result null: ");
					// On a null result only status "1" is rolled back. With status "2" on a null
					// result, the flag and the box keep their earlier state.
					if(status.equalsIgnoreCase("1")){
						PreferenceData.setBooleanPrefs("RemoteAccess", RemoteAccessActivity.this, false);
						mCheckBoxRemoteAccess.setChecked(false);
					}
				}
			}catch(Exception e){
				Logcat.e("RemoteAccessActivity","remote access Error : "+e.toString());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * getSupportActionBar returns null when the theme has no action bar. The NullPointerException
	 * that follows is caught, and the screen then shows without these title and home settings.
	 */
	public void setActionBar(){
		try {
			mActionBar = getSupportActionBar();
			mActionBar.setTitle(getString(R.string.remote_access));
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);
		}catch (Exception e){
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (Utility.isUserPremium(this)) {
			menu.getItem(0).setVisible(false);
		} else {
			menu.getItem(0).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		if (Utility.isUserPremium(this)) {
			menu.getItem(0).setVisible(false);
		} else {
			menu.getItem(0).setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id){
			case android.R.id.home:
				AppMainActivity.isPatternTrue = true;
				Intent intent = new Intent(RemoteAccessActivity.this,AppMainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.action_premium:
				try {
					if (Utility.isOpenPageFlow(this)) {
						Utility.OpenInExternalBrowser(this);
					} else {
						intent = new Intent(this, UpgradeToPremiumActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {

				}
				break;
		}
		// The call to super runs after the handling in either case, and its return value is passed
		// on.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		Logcat.e(tag,"onResume");
		// Runs every time the screen resumes, so the premium menu item is refreshed after
		// returning from the upgrade flow.
		invalidateOptionsMenu();
		Logcat.e(tag,"onResume getUserId :"+Utility.getUserId(this));
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logcat.e(tag,"onPause");
	}
	/**
	 * Blocks a second sign-in launch from the dialog and verification paths. Because only
	 * onDestroy resets it, a live instance that has opened sign-in once will not open it again
	 * from those paths.
	 */
	boolean isLoginOpen = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logcat.e(tag,"onDestroy");
		isLoginOpen = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The box is checked only when the flag, premium status and active status are all true. The
	 * flag is cleared only when the user is not premium or not active. For example, flag true and
	 * not premium stores false and unchecks. Flag false while premium and active writes nothing
	 * and unchecks.
	 */
	public void setRemoteAccess(){
		Logcat.e(tag,"setRemoteAccess :"+PreferenceData.getBooleanPrefs("RemoteAccess",this));
		if(PreferenceData.getBooleanPrefs("RemoteAccess",this) &&
			Utility.isUserPremium(this) && Utility.isActiveUser){
			Logcat.e(tag,"remoteacees true");
			mCheckBoxRemoteAccess.setChecked(true);
		}else{
			Logcat.e(tag,"remoteacees false");
			if(!Utility.isUserPremium(this) || !Utility.isActiveUser){
				PreferenceData.setBooleanPrefs("RemoteAccess",this,false);
			}
			mCheckBoxRemoteAccess.setChecked(false);
		}
	}

	/**
	 * Called after runtime permissions are granted and the pattern check has passed. It repeats
	 * the premium and active checks, but not the connectivity or system-permission gates. The box
	 * is not checked before the request, so onPostExecute is what checks it.
	 */
	private void  giveAccess(){
		Logcat.e(tag,"give access");
		if(Utility.isUserPremium(this)){
			if(Utility.isActiveUser) {
				Logcat.e(tag,"give access RemoteAccess");

				if (checkForPhoneNumber()) {
					String deviceToken = PreferenceData.getStringPrefs("deviceToken", RemoteAccessActivity.this);
					new remoteaccessapi().execute(phoneNumber, "1");
				} else {
					mCheckBoxRemoteAccess.setChecked(false);
					// Unlike the dialog and verification paths, this branch opens sign-in without
					// checking or setting isLoginOpen.
					if (PreferenceData.getBooleanPrefs("sign_out",this)) {
						Intent intent = new Intent(RemoteAccessActivity.this, SignInUpActivityNew.class);
						intent.putExtra("isAlreadyUser", true);
						intent.putExtra("tab_type", "0");
						intent.putExtra("checkLogin", true);
						intent.putExtra("disableSignup", true);
						intent.putExtra("from",0);
						startActivity(intent);
					} else {
						Intent intent = new Intent(RemoteAccessActivity.this, SignInUpActivityNew.class);
						intent.putExtra("isAlreadyUser", true);
						intent.putExtra("tab_type", "0");
						intent.putExtra("checkLogin", true);
						intent.putExtra("disableSignup", false);
						intent.putExtra("from",0);
						startActivity(intent);
					}
				}
			}else{
				mCheckBoxRemoteAccess.setChecked(false);
				PreferenceData.setBooleanPrefs("RemoteAccess",this,false);
				Utility.alert(RemoteAccessActivity.this,"",getString(R.string.lookup_fail_msg_new));
			}
		} else {
			Logcat.e(tag,"give access else premium");
			mCheckBoxRemoteAccess.setChecked(false);
			PreferenceData.setBooleanPrefs("RemoteAccess",this,false);
			alert(getString(R.string.upgrade_msg));
		}
	}

	/**
	 * The upgrade prompt cannot be dismissed by back or by touching outside it. OK opens the same
	 * upgrade flow as the menu item, and Cancel only closes the prompt. Keeping it in alertDialog
	 * lets onStop and the home key cancel it. Any exception while building or showing it is
	 * swallowed.
	 */
	public void alert(String msg){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
			builder.setMessage(msg);
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(
								final DialogInterface dialog,
								final int id) {
							dialog.cancel();
							if (Utility.isOpenPageFlow(RemoteAccessActivity.this)) {
								Utility.OpenInExternalBrowser(RemoteAccessActivity.this);
							} else {
								Intent intent = new Intent(RemoteAccessActivity.this, UpgradeToPremiumActivity.class);
								startActivity(intent);
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(
								final DialogInterface dialog,
								final int id) {
							dialog.cancel();
						}
					});
			alertDialog = builder.create();
			if(alertDialog != null) {
				alertDialog.show();
			}
		}catch(Exception e){
		}
	}

	@Override
	public boolean sendPincodeCompleted(boolean status) {
		return false;
	}

	@Override
	public void getVerifyPincode(String pincode) {

	}

	@Override
	public void pinCodeRecieved(String pincode, Context context) {

	}

	@Override
	public void isVerificationSuccess(boolean status) {
		Logcat.e("RemoteAccessActivity","isVerificationSuccess :"+status);
		if(status) {
			// Read from the "phoneNumber" preference. It is this value that is sent, while
			// checkForPhoneNumber only decides whether the request goes out at all.
			String phonenumber = PreferenceData.getStringPrefs("phoneNumber",this);
			String deviceToken = PreferenceData.getStringPrefs("deviceToken", RemoteAccessActivity.this);
			String currentLocale = PreferenceData.getStringPrefs("language", this);
			if (Utility.isOnline(this)) {
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (!Utility.isHaveManageOverlayPermission(context)) {
					mCheckBoxRemoteAccess.setChecked(false);
					Intent intent = new Intent(RemoteAccessActivity.this, AppPermissionActivity.class);
					intent.putExtra("permission", 1);
					intent.putExtra("where", 0);
					startActivity(intent);
					return;
				}
				if (!Utility.isHaveAccessibilityPermission(context)) {
					mCheckBoxRemoteAccess.setChecked(false);
					Intent intent = new Intent(RemoteAccessActivity.this, AppPermissionActivity.class);
					intent.putExtra("permission", 2);
					intent.putExtra("where", 0);
					startActivity(intent);
					return;
				}
				if (!mDevicePolicyManager.isAdminActive(mComponentName)) {
					mCheckBoxRemoteAccess.setChecked(false);
					Intent intent = new Intent(RemoteAccessActivity.this, AppPermissionActivity.class);
					intent.putExtra("permission", 3);
					intent.putExtra("where", 0);
					startActivity(intent);
					return;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!mNotificationManager.isNotificationPolicyAccessGranted()) {
						mCheckBoxRemoteAccess.setChecked(false);
						Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
						context.startActivity(intent);
						return;
					}
				}
				if (Utility.checkForPattern(this)) {
					// Here the stored flag is set to true before the request is sent. The checkbox
					// path writes it only once the server replies; on this path a failed request or
					// a missing phone number clears it again.
					PreferenceData.setBooleanPrefs("RemoteAccess", RemoteAccessActivity.this, true);
					if (checkForPhoneNumber()) {
						new remoteaccessapi().execute(phonenumber, "1");
					}else{
						// The flag set above is cleared again so that it does not stay true when
						// no request is sent.
						mCheckBoxRemoteAccess.setChecked(false);
						PreferenceData.setBooleanPrefs("RemoteAccess",RemoteAccessActivity.this,false);
						if (!isLoginOpen) {
							isLoginOpen = true;
							if (PreferenceData.getBooleanPrefs("sign_out",RemoteAccessActivity.this)) {
								Intent intent = new Intent(RemoteAccessActivity.this, SignInUpActivityNew.class);
								intent.putExtra("isAlreadyUser", true);
								intent.putExtra("tab_type", "0");
								intent.putExtra("checkLogin", true);
								intent.putExtra("disableSignup", true);
								intent.putExtra("from",0);
								startActivity(intent);
							} else {
								Intent intent = new Intent(RemoteAccessActivity.this, SignInUpActivityNew.class);
								intent.putExtra("isAlreadyUser", true);
								intent.putExtra("tab_type", "0");
								intent.putExtra("checkLogin", true);
								intent.putExtra("disableSignup", false);
								intent.putExtra("from",0);
								startActivity(intent);
							}
						}
					}
				} else {
					mCheckBoxRemoteAccess.setChecked(false);
					Utility.alerForAppLock(this);
				}
			} else {
				mCheckBoxRemoteAccess.setChecked(false);
				Toast.makeText(this, R.string.no_internet_cnx_found, Toast.LENGTH_LONG).show();
			}
		}else{
			mCheckBoxRemoteAccess.setChecked(false);
			PreferenceData.setBooleanPrefs("RemoteAccess",RemoteAccessActivity.this,false);
		}
	}

	@Override
	public boolean verificationCompleted(boolean isVerify) {
		Logcat.e("RemoteAccessActivity","verificationCompleted :"+isVerify);
		mCheckBoxRemoteAccess.setChecked(false);
		PreferenceData.setBooleanPrefs("RemoteAccess",RemoteAccessActivity.this,false);
		return false;
	}

	/**
	 * All 14 checks must return PERMISSION_GRANTED. A single denial returns false, and the
	 * checkbox path then calls requestPermission. WRITE_EXTERNAL_STORAGE is not among these
	 * checks.
	 */
	private boolean hasPermission() {
		int resultSdStorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		int resultContacts = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
		int resultLogs = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_LOGS);
		int resultCoarse = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
		int resultFine = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		int resultNetworkState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
		int resultNotify = ActivityCompat.checkSelfPermission(this, Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE);
		int resultCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		int resultVibration = ActivityCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
		int resultFingerprint =  ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT);
		int resultAlarm=  ActivityCompat.checkSelfPermission(this, "com.android.alarm.permission.SET_ALARM");
		int resultOverlay=  ActivityCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW);
		int resultAudio=  ActivityCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
		int resultPhoneModify=  ActivityCompat.checkSelfPermission(this, Manifest.permission.MODIFY_PHONE_STATE);


		return resultSdStorage == PackageManager.PERMISSION_GRANTED && resultContacts == PackageManager.PERMISSION_GRANTED
				&& resultLogs == PackageManager.PERMISSION_GRANTED && resultCoarse == PackageManager.PERMISSION_GRANTED
				&& resultFine == PackageManager.PERMISSION_GRANTED && resultNetworkState == PackageManager.PERMISSION_GRANTED
				&& resultNotify == PackageManager.PERMISSION_GRANTED && resultCamera == PackageManager.PERMISSION_GRANTED
				&& resultVibration == PackageManager.PERMISSION_GRANTED && resultFingerprint == PackageManager.PERMISSION_GRANTED
				&& resultAlarm == PackageManager.PERMISSION_GRANTED && resultOverlay == PackageManager.PERMISSION_GRANTED
				&& resultAudio == PackageManager.PERMISSION_GRANTED && resultPhoneModify == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Requests 15 permissions, which are the 14 checked by hasPermission plus
	 * WRITE_EXTERNAL_STORAGE. The answer arrives in onRequestPermissionsResult under
	 * PERMISSION_REQUEST_CODE.
	 */
	private void requestPermission() {
		try {
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
					Manifest.permission.READ_CONTACTS,
					Manifest.permission.READ_LOGS,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_NETWORK_STATE,
					Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE,
					Manifest.permission.VIBRATE,
					Manifest.permission.USE_FINGERPRINT,
					"com.android.alarm.permission.SET_ALARM",
					Manifest.permission.SYSTEM_ALERT_WINDOW,
					Manifest.permission.MODIFY_AUDIO_SETTINGS,
					Manifest.permission.MODIFY_PHONE_STATE
			}, PERMISSION_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				try {
					if (grantResults.length > 0) {
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
								grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							if (Utility.checkForPattern(RemoteAccessActivity.this)) {
								giveAccess();
							} else {
								Logcat.e(tag, "onPermission else");
								mCheckBoxRemoteAccess.setChecked(false);
								Utility.alerForAppLock(RemoteAccessActivity.this);
							}
						} else {
							showDialogPermission();
						}
					} else {
						showDialogPermission();
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Cannot be cancelled by back or by touching outside it. OK calls requestPermission again, so
	 * the user can go through the request and this dialog repeatedly until Close is chosen.
	 */
	private void showDialogPermission() {
		AlertDialog.Builder builder = new AlertDialog.Builder(RemoteAccessActivity.this);
		builder.setCancelable(false);
		builder.setMessage(R.string.read_external_storage_permission);
		builder.setPositiveButton(getString(R.string.ok), (new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				requestPermission();
			}
		}));
		builder.setNegativeButton(getString(R.string.close), (new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Links requestPermission to the matching case in onRequestPermissionsResult, and both must
	 * use this value.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1;

}
