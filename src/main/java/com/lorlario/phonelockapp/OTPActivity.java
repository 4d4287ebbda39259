/*
 * Runs phone-number verification by one-time code and then signs the user in. onCreate and
 * initGloble read the intent extras and show either the entry form or the code form. GetOTP asks
 * the server to send a code (Action=OTP). VerifyOTP submits the typed code (Action=VCODE); on
 * success it chains into Login with type "signup", and Login saves the phone number and user id
 * once the user confirms. The phoneNumber field, when filled from the extras, takes priority over
 * the typed number. The views and mContext must be set up before any task runs, because the tasks
 * build dialogs from mContext and update those views.
 */
package com.lorlario.phonelockapp;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.JSONParser;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks because setupHintNumber registers this activity both as
 * connection callbacks and as the auto-manage failure listener.
 */
public class OTPActivity extends AppCompatActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * onCreate assigns the instance being created, and getInstance returns it.
	 */
	public static OTPActivity sOTPActivity;
	private EditText mEditTextPhoneNumber, mEditTextCode;
	private Button mButtonVerify, mButtonSend, mButtonReSend;
	private LinearLayout mLayoutSendVerification,
			mLayoutVerify;
	private String tag = "OTPActivity";
	/**
	 * Delay in milliseconds that showKeyboard waits before requesting focus and the soft input.
	 */
	static final int POST_DELAY = 250;
	private InputMethodManager manager;
	private Handler handler;
	private GoogleApiClient mGoogleApiClient;
	private TextView mTextViewEnterVerificationText, mTextViewWrongNumber,
			mTimeCounter;
	/**
	 * Parsed from the "userId" string extra; a non-numeric value throws NumberFormatException out
	 * of initGloble into onCreate's catch, which skips the rest of the view setup.
	 */
	private int mUserId = 0;
	private Context mContext;
	/**
	 * Tab index from the "tab_type" extra, passed on again when the wrong-number link restarts
	 * this activity.
	 */
	public int mReturn = 0;
	/**
	 * Request code for the phone hint picker, matched in onActivityResult.
	 */
	private static final int RC_HINT_PHONE = 11;
	/**
	 * Number from the "phonenumber" extra; when non-empty, resend and verify use it instead of the
	 * text typed in the phone field.
	 */
	public String phoneNumber;
	private int viewtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the locale is applied before the layout is inflated so its strings
		// use the chosen language, and mContext is set before initGloble because GetOTP builds its
		// ProgressDialog from it.
		try {
			setLocale();
			setContentView(R.layout.activity_otp);
			sOTPActivity = this;
			mContext=this;
			setupActionbar();
			setupHintNumber();
			initGloble();

			// An "otp" extra starts verification at once, pairing that code with the phone number
			// already stored by Utility.
			if(getIntent().hasExtra("otp"))
			{
				new VerifyOTP().execute(Utility.getPhoneNumber(mContext),getIntent().getExtras().getString("otp"));
			}

			if(getIntent().hasExtra("viewType")){
				// viewType arrives as a string extra, so a non-numeric value throws
				// NumberFormatException, which is caught below; initGloble has already parsed it
				// separately inside its own try.
				viewtype=Integer.parseInt(getIntent().getStringExtra("viewType"));
			}
			if(getIntent().hasExtra("tab_type"))
			{
				mReturn=getIntent().getIntExtra("tab_type",0);
			}

		}catch (NumberFormatException e){
			e.printStackTrace();
		}
	}

	/**
	 * Applies the saved "language" preference to the default locale and to the base context
	 * resources. When no language is saved, it stores the current default locale's string (for
	 * example "en_US") so later requests have a value to send. Any exception is swallowed.
	 */
	private void setLocale() {
		Logcat.e(tag, "setLocale: ");
		try {
			String language = PreferenceData.getStringPrefs("language", this);
			Logcat.e(tag, "setLocale: language: " + language);
			if (language != null && language.length() > 0) {
				Locale locale = new Locale(language);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(
						config,
						getBaseContext().getResources()
								.getDisplayMetrics());
			} else {
				Logcat.e(tag, "setLocale: else: ");
				PreferenceData.setStringPrefs("language", this, Locale.getDefault().toString());
			}
		} catch (Exception e) {

		}
	}

	public void setupActionbar() {
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	public static OTPActivity getInstance() {
		return sOTPActivity;
	}

	/**
	 * String.valueOf turns a null argument into the text "null" before encoding, so a missing
	 * value is sent as that word. URLEncoder turns spaces into '+' and '+' into %2B; for example
	 * "+1 555" becomes "%2B1+555". UTF-8 is always available, so the empty-string fallback is not
	 * reached in practice.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Builds the Google Play services client for the Credentials API, with enableAutoManage tying
	 * its connection to this activity's lifecycle. It also creates the handler and
	 * InputMethodManager, which showKeyboard and hideKeyboard need, so it has to run before either
	 * of them.
	 */
	public void setupHintNumber() {
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).enableAutoManage(this, this).addApi(Auth.CREDENTIALS_API).build();
		handler = new Handler();
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);


	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	/**
	 * Binds the views, reads the extras, picks which of the two layouts is visible and wires the
	 * click listeners; the listeners are only set if nothing throws before them.
	 */
	private void initGloble() {
		mEditTextPhoneNumber=(EditText)findViewById(R.id.edittext_phoneNo);
		mEditTextCode=(EditText)findViewById(R.id.edittext_code);
		mButtonVerify=(Button)findViewById(R.id.button_verify);
		mButtonSend=(Button)findViewById(R.id.button_ok);
		mButtonReSend=(Button)findViewById(R.id.button_resend);
		mLayoutSendVerification=(LinearLayout)findViewById(R.id.layout_sendVerification);
		mLayoutVerify=(LinearLayout)findViewById(R.id.layout_onVerification);
		mTimeCounter=(TextView)findViewById(R.id.time_counter);
		mTextViewEnterVerificationText=(TextView)findViewById(R.id.text_enter_verification);
		mTextViewWrongNumber=(TextView)findViewById(R.id.text_wrong_number);

		if (getIntent().hasExtra("userId")) {
			mUserId = Integer.parseInt(getIntent().getStringExtra("userId"));
		}
		if(getIntent().hasExtra("phonenumber")){
			phoneNumber=getIntent().getStringExtra("phonenumber");
		}


		// When viewType is 1 the number is already known: a code is requested at once and the
		// verify layout is shown with the resend countdown. Any other value, or a parse failure,
		// shows the send form instead.
		if (getIntent().hasExtra("viewType")) {
			try {
				if (Integer.parseInt(getIntent().getStringExtra("viewType")) == 1) {
					try {
						// The extra number wins; otherwise the stored number is put into the field
						// and sent, so the confirmation text below shows whichever number was
						// used.
						if (phoneNumber != null && !phoneNumber.isEmpty()) {
							mEditTextPhoneNumber.setText(phoneNumber);
							new GetOTP().execute(phoneNumber);
						} else {
							mEditTextPhoneNumber.setText(Utility.getPhoneNumber(mContext));
							new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
						}
					} catch (Exception e) {

					}
					mLayoutSendVerification.setVisibility(View.GONE);
					mLayoutVerify.setVisibility(View.VISIBLE);

					mTextViewEnterVerificationText.setText(getString(R.string.verification_sent_description) + " " + mEditTextPhoneNumber.getText().toString() + " .");

					// A 30-second countdown that ticks every second and keeps resend disabled
					// until onFinish. Minutes are fixed at "00" and the seconds come from integer
					// division. For example, 29999 ms gives 29 and shows "00:29", while 8500 ms
					// gives 8 and takes the zero-padded branch to show "00:08".
					CountDownTimer timer = new CountDownTimer(30000, 1000) {

						public void onTick(long millisUntilFinished) {

							if (millisUntilFinished / 1000 < 10) {
								mTimeCounter.setText("00:0" + millisUntilFinished / 1000);
							} else {
								mTimeCounter.setText("00:" + millisUntilFinished / 1000);
							}
							mButtonReSend.setEnabled(false);
						}

						public void onFinish() {
							mTimeCounter.setText("");
							mButtonReSend.setEnabled(true);
						}
					}.start();
				} else {
					mLayoutSendVerification.setVisibility(View.VISIBLE);
					mLayoutVerify.setVisibility(View.GONE);

				}
			} catch (Exception e) {
				mLayoutSendVerification.setVisibility(View.VISIBLE);
				mLayoutVerify.setVisibility(View.GONE);

			}
		}else{
			mLayoutSendVerification.setVisibility(View.VISIBLE);
			mLayoutVerify.setVisibility(View.GONE);

		}



		// Needs connectivity and a non-empty trimmed number. GetOTP switches to the verify layout
		// only when the server reports success, but the countdown here starts whatever the server
		// answers.
		mButtonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Utility.isOnline(OTPActivity.this)){

					if(mEditTextPhoneNumber.getText().toString().trim().length()>0){
						new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());

						CountDownTimer timer = new CountDownTimer(30000, 1000) {

							public void onTick(long millisUntilFinished) {

								if (millisUntilFinished / 1000 < 10) {
									mTimeCounter.setText("00:0" + millisUntilFinished / 1000);
								} else {
									mTimeCounter.setText("00:" + millisUntilFinished / 1000);
								}
								mButtonReSend.setEnabled(false);
							}

							public void onFinish() {
								mTimeCounter.setText("");
								mButtonReSend.setEnabled(true);
							}
						}.start();
					}
					else{
						// An empty number puts the field's hint text up as its error message.
						mEditTextPhoneNumber.setError(mEditTextPhoneNumber.getHint().toString()+"");
					}
				}
				else{
					Toast.makeText(OTPActivity.this,getString(R.string.no_internet_cnx_found),Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Picks the number the same way as initGloble, the extra first and then the typed text,
		// and restarts the 30-second countdown on every click.
		mButtonReSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Utility.isOnline(OTPActivity.this)){
					if (phoneNumber != null && !phoneNumber.isEmpty()) {
						Logcat.e(tag,"phone number :"+phoneNumber);
						new GetOTP().execute(phoneNumber);
					} else {
						Logcat.e(tag,"utlity phone number :"+Utility.getPhoneNumber(mContext));
						new GetOTP().execute(mEditTextPhoneNumber.getText().toString().trim());
					}
					CountDownTimer timer = new CountDownTimer(30000, 1000) {

						public void onTick(long millisUntilFinished) {

							if (millisUntilFinished / 1000 < 10) {
								mTimeCounter.setText("00:0" + millisUntilFinished / 1000);
							} else {
								mTimeCounter.setText("00:" + millisUntilFinished / 1000);
							}
							mButtonReSend.setEnabled(false);
						}

						public void onFinish() {
							mTimeCounter.setText("");
							mButtonReSend.setEnabled(true);
						}
					}.start();
				}
				else
				{
					Toast.makeText(OTPActivity.this, "" + getResources().getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG).show();
				}
			}
		});

		// The code field must be non-empty after trimming; the number is chosen as in resend, the
		// extra phoneNumber first and then the typed field.
		mButtonVerify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(Utility.isOnline(OTPActivity.this)){
					if(mEditTextCode.getText().toString().trim().length()>0){
						if (phoneNumber != null && !phoneNumber.isEmpty()) {
							Logcat.e(tag,"phonenumber; "+phoneNumber);
							new VerifyOTP().execute(phoneNumber,mEditTextCode.getText().toString().trim());
						} else {
							Logcat.e(tag,"Utility; "+mEditTextPhoneNumber.getText().toString().trim());
							new VerifyOTP().execute(mEditTextPhoneNumber.getText().toString().trim(),mEditTextCode.getText().toString().trim());
						}
					}
					else{

						mEditTextCode.setError(mEditTextCode.getHint().toString()+"");
					}

				}
				else
				{
					Toast.makeText(OTPActivity.this, "" + getResources().getString(R.string.no_internet_cnx_found), Toast.LENGTH_LONG).show();
				}
			}
		});

		mEditTextPhoneNumber.setEnabled(true);
		mEditTextPhoneNumber.requestFocus();

		// Restarts this activity with "flag" 1 and the current tab but no viewType, so the new
		// instance shows the entry form; finish removes this one from the back stack.
		mTextViewWrongNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OTPActivity.this, OTPActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("tab_type",mReturn);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Sends the phone number (param[0]) and the code (param[1]) for checking. It keeps the number
	 * in its own phoneNumber field, which hides the activity's field, so that the Login chained on
	 * success uses exactly the number that was verified.
	 */
	public class VerifyOTP extends AsyncTask<String, Integer, JSONObject>
	{
		ProgressDialog pd;
		String phoneNumber="";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// If the dialog cannot be created or shown, pd may stay null; onPostExecute checks for
			// that before dismissing.
			try {
				pd = new ProgressDialog(mContext);
				pd.setMessage(getString(R.string.please_wait));
				pd.setIndeterminate(false);
				pd.setCancelable(false);
				pd.show();
			} catch (Exception e) {

			}

		}

		@Override
		protected JSONObject doInBackground(String... param) {

			phoneNumber = param[0];
			JSONParser jsonParser = new JSONParser(OTPActivity.this);

			String language = PreferenceData.getStringPrefs("language", OTPActivity.this);

			// Action=VCODE together with pincode marks this as code verification; the premium,
			// organic and unlocked flags are appended as they are, without encodeParam.
			String url = "https://appsapi.example/phoneguard/Apis/" +
					"InAppPhoneNumberVerification?" +
					"apisource=0&" +
					"packageid=com.lorlario.phonelockapp&" +
					"platformId=0&" +
					"MSISDN="+encodeParam(param[0])+"&" +
					"Action=VCODE&" +
					"pincode="+encodeParam(param[1])+"&" +
					"language="+encodeParam(language)+"&" +
					"version=2&" +
					"isPremium="+Utility.isUserPremium(OTPActivity.this)+"&" +
					"isOrganic="+Utility.isOrganic(OTPActivity.this)+"&" +
					"isUnlocked="+Utility.getPremimSDK(OTPActivity.this);
			Logcat.e("Verification", "url : " + url);
			// The parser may return null, which onPostExecute reports with the generic error
			// alert.
			JSONObject json=jsonParser.getJSONFromUrl(url,1,null);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			Logcat.e(tag, "onPost Result :" + jsonObject);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			try {
				if (jsonObject != null) {
					// These endpoints signal success with an "Error" key equal to 0. A non-zero
					// value shows the server's "Result" text. A missing key, a null response or
					// any JSON exception (such as a missing "Result") falls back to the generic
					// message.
					if (jsonObject.has("Error")) {
						if (jsonObject.getInt("Error") == 0) {
							String language = PreferenceData.getStringPrefs("language", OTPActivity.this);
							// Login expects its arguments in this order: phone, password,
							// language, type. The stored password is sent and the type is
							// "signup".
							new Login().execute(phoneNumber, Utility.getPassword(OTPActivity.this), language, "signup");
						} else {
							Utility.alert(mContext, "", jsonObject.getString("Result"));
						}
					} else {
						Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));

					}
				} else {
					Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
				}
			} catch (Exception e) {
				Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
			}



		}

	}

	/**
	 * Requests a one-time code for param[0]; it uses the same URL as VerifyOTP but with Action=OTP
	 * and no pincode.
	 */
	public class GetOTP extends AsyncTask<String, Integer, JSONObject>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				pd = new ProgressDialog(mContext);
				pd.setMessage(getString(R.string.please_wait));
				pd.setIndeterminate(false);
				pd.setCancelable(false);
				pd.show();
			} catch (Exception e) {

			}

		}

		@Override
		protected JSONObject doInBackground(String... param) {

			JSONParser jsonParser = new JSONParser(OTPActivity.this);

			String language = PreferenceData.getStringPrefs("language", OTPActivity.this);

			String url = "https://appsapi.example/phoneguard/Apis/" +
					"InAppPhoneNumberVerification?" +
					"apisource=0&" +
					"packageid=com.lorlario.phonelockapp&" +
					"platformId=0&" +
					"MSISDN="+encodeParam(param[0])+"&" +
					"Action=OTP&" +
					"language="+encodeParam(language)+"&" +
					"version=2&" +
					"isPremium="+Utility.isUserPremium(OTPActivity.this)+"&" +
					"isOrganic="+Utility.isOrganic(OTPActivity.this)+"&" +
					"isUnlocked="+Utility.getPremimSDK(OTPActivity.this);
			Logcat.e("GetOTP", "url : " + url);
			JSONObject json=jsonParser.getJSONFromUrl(url,1,null);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			try {
				if (jsonObject != null) {
					if (jsonObject.has("Error")) {
						// Only a successful request switches to the verify layout; the countdown
						// is left to the callers.
						if (jsonObject.getInt("Error") == 0) {
							mLayoutSendVerification.setVisibility(View.GONE);
							mLayoutVerify.setVisibility(View.VISIBLE);
							mTextViewEnterVerificationText.setText(getString(R.string.verification_sent_description)+" "+mEditTextPhoneNumber.getText().toString()+" .");

						} else {
							Utility.alert(mContext, "", "" + jsonObject.getString("Result"));
						}
					} else {
						Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));

					}
				} else {
					Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
				}
			} catch (Exception e) {
				Utility.alert(mContext, "", mContext.getString(R.string.something_went_wrong_please_try_later));
			}

		}

	}

	/**
	 * Handles the result of the phone hint picker launched with RC_HINT_PHONE; a cancelled picker,
	 * or a credential with no id, just brings up the keyboard on the phone field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == RC_HINT_PHONE) {
			if (resultCode == RESULT_OK) {
				Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
				if (credential.getId() != null) {
					// Strip "+", spaces and dashes from the picked phone number
					String phoneNo = credential.getId();
					if (phoneNo.contains("+")) {
						phoneNo = phoneNo.replace("+", "");
					}
					if (phoneNo.contains(" ")) {
						phoneNo = phoneNo.replace(" ", "");
					}
					if (phoneNo.contains("-")) {
						phoneNo = phoneNo.replace("-", "");
					}
					mEditTextPhoneNumber.setText(phoneNo);
				} else {
					showKeyboard(mEditTextPhoneNumber);
				}
			} else {
				showKeyboard(mEditTextPhoneNumber);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the keyboard, then launches the credential hint picker for phone numbers, with a
	 * cancel button, through its PendingIntent's IntentSender. The pick comes back in
	 * onActivityResult under RC_HINT_PHONE, and a failed launch is swallowed silently.
	 */
	private void showHintPhone() {
		hideKeyboard(mEditTextPhoneNumber);
		HintRequest hintRequest = new HintRequest.Builder().setHintPickerConfig(new CredentialPickerConfig.Builder()
				.setShowCancelButton(true)
				.build())
				.setPhoneNumberIdentifierSupported(true)
				.build();
		PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient, hintRequest);
		try {
			startIntentSenderForResult(intent.getIntentSender(), RC_HINT_PHONE, null, 0, 0, 0);
		} catch (Exception e) {

		}
	}


	/**
	 * The connection callbacks have empty bodies, so this class keeps no connection state.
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


	/**
	 * Signs in with the phone number in the "email" parameter and the password, language and type
	 * from the arguments, in the order phone, password, language, type. A null Facebook id is sent
	 * as an empty string.
	 */
	public class Login extends AsyncTask<String, Integer, JSONObject> {

		ProgressDialog pd;
		String phoneNumb="";
		String passcode="";
		String lang="";
		String type="";
		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(OTPActivity.this);
			pd.setMessage(getString(R.string.please_wait));
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			type=param[3];
			passcode = param[1];
			phoneNumb = param[0];
			lang = param[2];

			String fbId = Utility.getFacebookID(OTPActivity.this);
			if (fbId == null) {
				fbId = "";
			}

			String url = "https://appsapi.example/phoneguard/Apis/" + "Login?" +
					"apisource=0" +
					"&packageid=com.lorlario.phonelockapp" +
					"&platformId=0" +
					"&type=" + encodeParam(type) +
					"&email=" + encodeParam(param[0]) +
					"&password=" + encodeParam(param[1]) +
					"&language=" + encodeParam(lang) +
					"&version=2" +
					"&isPremium=" + Utility.isUserPremium(OTPActivity.this) +
					"&isOrganic=" + Utility.isOrganic(OTPActivity.this) +
					"&status=1" +
					"&FacebookID=" + encodeParam(fbId) +
					"&isUnlocked=" + Utility.getPremimSDK(OTPActivity.this)+
					"&isMobSDKPremium=" + Utility.isMobSDKPremium(OTPActivity.this);

			// Replaces the exact encoded password segment so the logged URL shows "***" in its
			// place.
			Logcat.e(tag, "url : " + url.replace("&password=" + encodeParam(param[1]), "&password=***"));
			JSONParser jsonParser = new JSONParser(OTPActivity.this);
			JSONObject json = jsonParser.getJSONFromUrl(url,1,null);
			return json;
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			Logcat.e(tag, "Login result: " + result);
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			if (result != null) {
				try {
					// This endpoint reports status with a lowercase "error" key, unlike the
					// "Error" key of the verification calls; a response without it gets the
					// generic alert.
					if (result != null && result.has("error")) {
						if (result.getInt("error") == 0) {

							// The phone number is saved only when the user taps OK. The user id,
							// the sign_out=false flag and finish() happen only if the response has
							// "userId"; otherwise the dialog closes and the activity stays open.
							// If the id cannot be read as an int, 0 is saved.
							AlertDialog.Builder builder = new AlertDialog.Builder(OTPActivity.this);
							builder.setMessage(getString(R.string.successfull_login));
							builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Utility.savePhoneNumber(OTPActivity.this,phoneNumb);

									if (result.has("userId")) {
										int UserID = 0;
										try {
											UserID = result.getInt("userId");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Logcat.e(tag, "user Id: " + UserID);
										Utility.saveUserId(OTPActivity.this, UserID);
										PreferenceData.setBooleanPrefs("sign_out", OTPActivity.this, false);
										finish();
									}
								}
							});
							builder.create().show();

						} else {


							// On a failed login, isBack is cleared if either a stored phone number
							// or a stored password is non-empty.
							if (Utility.getPhoneNumber(OTPActivity.this) != null &&
									!Utility.getPhoneNumber(OTPActivity.this).equals("")) {
								PreferenceData.setBooleanPrefs("isBack", OTPActivity.this, false);
							}

							if (Utility.getPassword(OTPActivity.this) != null &&
									!Utility.getPassword(OTPActivity.this).equals("")) {
								PreferenceData.setBooleanPrefs("isBack", OTPActivity.this, false);
							}

							// The shown message is "errordescription" first, then "result", and an
							// empty string when neither holds a non-null value.
							String errorMsg = "";
							if (result.has("errordescription") && !result.isNull("errordescription")) {
								errorMsg = result.getString("errordescription");
								Logcat.e(tag, "Login error message:  " + result.getString("errordescription"));
							} else if (result.has("result") && !result.isNull("result")) {
								errorMsg = result.getString("result");
								Logcat.e(tag, "Login error message:  " + result.getString("result"));
							}
							alertForWrong(OTPActivity.this, getString(R.string.error), errorMsg);
						}
					} else {
						Utility.alert(OTPActivity.this,
								getString(R.string.error),
								getString(R.string.something_went_wrong_please_try_later));
					}
				} catch (Exception e) {
					Utility.alert(OTPActivity.this,
							getString(R.string.error),
							getString(R.string.something_went_wrong_please_try_later));
				}
			} else {
				// A null response means nothing came back from the server, so a different message
				// from the JSON-error cases is shown.
				Utility.alert(OTPActivity.this,
						getString(R.string.error),
						getString(R.string.error_retrieving_user));
			}
			super.onPostExecute(result);
		}

	}


	/**
	 * Posts the focus request and the implicit soft-input request onto the main handler after
	 * POST_DELAY (250 ms), rather than running them right away.
	 */
	public void showKeyboard(final EditText view) {
		handler.postDelayed(new Runnable() {
			public void run() {
				view.requestFocus();
				manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}, POST_DELAY); // 250 ms delay before showing the keyboard
	}

	/**
	 * Hides the keyboard only when the currently focused view is the given field.
	 */
	public void hideKeyboard(EditText et) {
		View v = getCurrentFocus();
		if(v.equals(et)) {
			manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		// The home (up) item calls onBackPressed and then finish, and reports the event as
		// handled.
		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a non-cancelable dialog whose only button just dismisses it; the title is set only
	 * when it is non-empty, so an empty title gives a message-only dialog.
	 */
	public void alertForWrong(final Context context, String title, String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (title.length() != 0) {
			builder.setTitle(title);
		}

		builder.setMessage(text);
		builder.setCancelable(false);
		builder.setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

}
