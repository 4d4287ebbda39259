package com.lorlario.phonelockapp;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lorlario.phonelockapp.app_lockbroadcasts.SMSReceiver;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.AppSignatureHelper;
import com.lorlario.phonelockapp.app_utilities.HttpPostClient;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start Activity.
 */
public class SplashScreenActivity extends AppCompatActivity {

    public static final String tag = "SplashScreenActivity";
    String mLanguage = "";
    boolean navCalled = false;
    private ImageView mImageName;
    private TextView mTextVersionName;
    SMSReceiver messageReceiver;
    private SmsRetrieverClient smsRetrieverClient;

    IInAppBillingService mService;
    public static SplashScreenActivity splashScreenActivity;


    public static SplashScreenActivity getInstance() {
        return splashScreenActivity;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Utility.setLanguage(this);
            setContentView(R.layout.activity_splashscreen);
            splashScreenActivity = this;
            Utility.riseAndShine(splashScreenActivity);

            mLanguage = PreferenceData.getStringPrefs("language", this);
            mImageName = findViewById(R.id.image_splash1);
            mTextVersionName = findViewById(R.id.text_version_name);
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            mTextVersionName.setText("V" + version);

            String lang = PreferenceData.getStringPrefs("language", this);
            lang = lang.substring(0, 2);
            if (lang.equals("ar")) {
                mImageName.setBackground(getResources().getDrawable(R.drawable.splash_screen_ar));
            } else
                mImageName.setBackground(getResources().getDrawable(R.drawable.splash_screen));
            AppMainActivity.isPatternTrue = false;

            String key = new AppSignatureHelper(this).getAppSignatures(this);
            Log.e(tag, "Hash Key :" + key);

            //Inapp purchase billing service call
            callGoogleService();
        } catch (Exception e) {

        }
    }


    //Inapp purchase billing service call

    public void callGoogleService() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        this.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            Logcat.e("Upgrade", "onServiceConnected: ");
            mService = IInAppBillingService.Stub.asInterface(service);

            try {
                //here we will query subscriptions only.
                Bundle sub_bundle = mService.getPurchases(3, getPackageName(), "subs", null);
                ArrayList<String> mReceivedSubsPurchaseList = sub_bundle
                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                if (mReceivedSubsPurchaseList != null && mReceivedSubsPurchaseList.size() > 0) {
                    //subscription list is not empty. so we assume, user has subscribed to one of the subscriptions.
                    //just store flag as true for now.
                    boolean value = Utility.isGoogleWalletSubscribed(SplashScreenActivity.this);
                    if (!value) {
                        //set flag as true.
                        Utility.setGoogleWalletSubscibe(SplashScreenActivity.this, true);
                        Utility.isActiveUser = true;
                        Utility.saveIsOpenPageFlow(SplashScreenActivity.this, false);
                    }
                } else {
                    //user has not subscribed to any of the subscriptions.
                    //set flag as false for now.
                    Utility.setGoogleWalletSubscibe(SplashScreenActivity.this, false);
                }
            } catch (Exception e) {
                Logcat.e(tag, "onServiceConnected error while query subscription");
            }


        }
    };


    private void navigateNext() {

        Logcat.e(tag, "navigateNext: " + navCalled);
        DatabaseFunctions.openDB(this);
        // digests the app signatures; the result is not used
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.lorlario.phonelockapp",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        startHomeActivity();
    }

    private void navigateToNext() {
        try {
            Logcat.e(tag, "startHomeActivity start");
            if (Utility.getAdvertisingID(this) == null || Utility.getAdvertisingID(this).equals("")) {

                AsyncTask<Context, Void, String> getGPSID = new AsyncTask<Context, Void, String>() {
                    @Override
                    protected String doInBackground(Context... params) {
                        Context context = params[0];
                        String adID = Utility.getPlayAdId(context);
                        Logcat.e("info", "GoogleAdId read " + adID);
                        Utility.setAdvertisingID(context, adID);
                        return adID;
                    }

                    @Override
                    protected void onPostExecute(String adID) {
                        Logcat.e("gpsadid", "id->" + adID);
                        Utility.setAdvertisingID(SplashScreenActivity.this, adID);
                        navigateToHome();
                    }
                };
                getGPSID.execute(this);
            } else {
                Logcat.e(tag, "navigateToHome start");
                navigateToHome();
            }
        } catch (Exception e) {
            Logcat.e(tag, "startHomeActivity error: " + e.toString());
        }
    }

    public void navigateToHome() {
        Logcat.e(tag, "navigateToHome");

        if (PreferenceData.getBooleanPrefs("lookupcalls", this)) {
            PreferenceData.setBooleanPrefs("lookupcalls", this, false);
            Logcat.e(tag, "navigateToHome KEY_IS_LOOKUP_CALL");
            navigateNext();
        } else if (PreferenceData.getBooleanPrefs("Lang_Chng", this)) {

            Logcat.e(tag, "navigateToHome KEY_ISLANGAUGECHANGED");
            PreferenceData.setBooleanPrefs("Lang_Chng", this, false);
            navigateNext();
        } else {
            if (Utility.getPremimSDK(this)) {

                if (Utility.isOnline(this) && !Utility.getEndp(this).equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        new CallLookup().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else
                        new CallLookup().execute();
                } else {
                    Utility.alertForFinish(this);
                }
            } else {
                smsretrive();
                Logcat.e(tag, "premium :" + Utility.isUserPremium(this));
                Logcat.e(tag, "InAppPurchase :" + Utility.getInAppPurchase(this));
                Logcat.e(tag, "isOpenPageFlow :" + Utility.isOpenPageFlow(this));
                if (Utility.isOpenPageFlow(this) && !Utility.isUserPremium(this)) {
                    Utility.OpenInExternalBrowser(this);
                } else if (Utility.getInAppPurchase(this) && !Utility.isUserPremium(this)) {
                    Intent upgrade = new Intent(this, UpgradeToPremiumActivity.class);
                    upgrade.putExtra("from", 1);
                    startActivity(upgrade);
                } else {
                    Logcat.e(tag, "navigateToHome else");
                    navigateNext();
                }
            }


        }
    }

    public void smsretrive()
    {
        try {
            if (messageReceiver != null) {
                unregisterReceiver(messageReceiver);
            }
            messageReceiver = new SMSReceiver();
            smsRetrieverClient = SmsRetriever.getClient(this);
            Task<Void> task = smsRetrieverClient.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.e(tag, "SmsRetrievalResult status: Success");
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception throwable) {
                    Log.e(tag, "SmsRetrievalResult start failed.", throwable);
                }
            });

            IntentFilter filters = new IntentFilter();
            filters.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(messageReceiver, filters);
        }
        catch (Exception e)
        {

        }
    }

    private void startHomeActivity() {
        Logcat.e(tag, "startHomeActivity");
        try {

            if (Utility.getInAppPurchase(this) && !Utility.isUserPremium(this)) {
                Intent upgrade = new Intent(this, UpgradeToPremiumActivity.class);
                upgrade.putExtra("from", 1);
                startActivity(upgrade);
            } else {
                Logcat.e(tag, "startHomeActivity else");
                Intent intent = new Intent(this, AppMainActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Logcat.e(tag, "startHomeActivity error: " + e.toString());
        }
    }


    @Override
    protected void onDestroy() {
        if (PreferenceData.getBooleanPrefs("hide_icon", this)) {
            try {
                ComponentName componentToDisable = new ComponentName("com.lorlario.phonelockapp",
                        "com.lorlario.phonelockapp.SplashScreenActivity");
                getPackageManager().setComponentEnabledSetting(componentToDisable,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                Logcat.e(tag, "Hide App Icon Error : " + e.toString());
            }
        }

        if (mService != null) {
            unbindService(mServiceConn);
        }
        if(messageReceiver !=null)
        {
            unregisterReceiver(messageReceiver);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }


    public void processDeepLinkParams(JSONObject parameters) {

        try {
            Utility.getGPSADID(this);
        } catch (Exception e) {
        }
        if (!Utility.isUserPremium(this)) {


            try {
                if (parameters != null) {

                    if (parameters.has("OpenPage") || (parameters.has("source") && parameters.get("source").toString().equalsIgnoreCase("ma"))) {

                        Utility.setDeeplinkObject(this, parameters.toString().replace("\\", ""));
                        if (parameters != null && parameters.has("endp") && !parameters.isNull("endp")) {
                            Utility.saveEndp(this, parameters.get("endp").toString());
                        }

                        if (Utility.isOnline(SplashScreenActivity.this) && !Utility.getEndp(SplashScreenActivity.this).equals("")) {
                            new Utility.CallInstallApi(SplashScreenActivity.this).execute();
                        }

                    }
                }
            } catch (Exception e) {
            }

            try {
                if (parameters != null && parameters.has("OpenPage")) {
                    Utility.saveOpenPageFlow(parameters, this);

                }
            } catch (Exception e) {
            }

            try {
                if (parameters != null && parameters.has("unlock")) {
                    Logcat.e(tag, "unlock flow");
                    PreferenceData.setBooleanPrefs("lookupcalls", this, true);
                    Utility.setIsPremiumFromSDK(parameters, this);
                }
            } catch (Exception e) {
            }

            Logcat.PHONE_GUARD_ALLOW_LOG = Utility.getShowLogs(parameters);
        }

    }

    private void setLocale() {
        try {
            String langSelected = PreferenceData.getStringPrefs("language", this);
            if (langSelected == null || langSelected.length() <= 0) {
                if (Locale.getDefault().toString().startsWith("ar")) {
                    Locale locale = new Locale("ar");
                    Resources resources = getResources();
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    Configuration configuration = resources.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        configuration.setLocale(locale);
                    else
                        configuration.locale = locale;
                    resources.updateConfiguration(configuration, dm);
                    PreferenceData.setStringPrefs("language", this, "ar");
                    mLanguage = PreferenceData.getStringPrefs("language", this);
                } else {
                    Locale locale = new Locale("en");
                    Resources resources = getResources();
                    DisplayMetrics dm = resources.getDisplayMetrics();
                    Configuration configuration = resources.getConfiguration();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        configuration.setLocale(locale);
                    else
                        configuration.locale = locale;
                    resources.updateConfiguration(configuration, dm);
                    PreferenceData.setStringPrefs("language", this, "en");
                    mLanguage = PreferenceData.getStringPrefs("language", this);
                }
            } else {

                Locale locale = new Locale(langSelected);
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    configuration.setLocale(locale);
                else
                    configuration.locale = locale;
                resources.updateConfiguration(configuration, dm);
                mLanguage = PreferenceData.getStringPrefs("language", this);
            }
        } catch (Exception e) {
            Logcat.e(tag, "setLocal Exception :" + e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Branch branch = Branch.getInstance();

        // Branch init
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked -> was re-directed to this app
                    // params will be empty if no data found
                    Logcat.e("BRANCH SDK", referringParams.toString());
                    JSONObject session_params = Branch.getInstance().getLatestReferringParams();
                    Logcat.e("sessions params :", session_params.toString());
                    Logcat.e("install params :", Branch.getInstance().getFirstReferringParams().toString());
                    processDeepLinkParams(session_params);

                } else {
                    Logcat.e("BRANCH SDK", error.getMessage());
                }
                setLocale();
                navigateToNext();
            }
        }, this.getIntent().getData(), this);

    }

    private void readJsonObjectForLookup(JSONObject object) {
        try {
            if (object == null) return;
            if (object.has("Error") && !object.isNull("Error")) {
                int iError = object.getInt("Error");
                if (iError == 0) {
                    if (object.has("clientAdditionalParams") && !object.isNull("clientAdditionalParams")) { // save user parameters
                        Utility.setLookupParams(SplashScreenActivity.this, object.getString("clientAdditionalParams"));
                    }
                    if (object.has("Status") && !object.isNull("Status")) { // the status decides the next screen
                        JSONObject jStatus = object.getJSONObject("Status");
                        if (jStatus.has("value") && !jStatus.isNull("value")) {
                            int iStatus = jStatus.getInt("value");
                            if (iStatus == 0) {
                                Utility.savePremiumSDK(this, true);
                                Utility.isActiveUser = true;
                                navigateNext();
                            } else if (iStatus == 1) {
                                Utility.savePremiumSDK(this, true);
                                Utility.isActiveUser = false;
                                navigateNext();
                            } else if (iStatus == 2 || iStatus == 3) {
                                Utility.savePremiumSDK(this, false);
                                Utility.isActiveUser = false;
                                smsretrive();
                                Utility.OpenInExternalBrowser(this);
                            } else { // default behaviour for any other status
                                Utility.savePremiumSDK(this, true);
                                Utility.isActiveUser = true;
                                navigateNext();
                            }
                        }
                    }
                } else {
                    Utility.savePremiumSDK(this, true);
                    Utility.isActiveUser = true;
                    navigateNext();
                }
            } else { // no error field in the response
                Utility.savePremiumSDK(this, true);
                Utility.isActiveUser = true;
                navigateNext();
            }
        } catch (JSONException e) {

        }
    }


    public class CallLookup extends AsyncTask<String, Integer, JSONObject> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            Logcat.e(tag, "onPreExecute");
            pd = new ProgressDialog(SplashScreenActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Logcat.e(tag, "doInBackground");
            String url = "";
            JSONObject obj = new JSONObject();
            try {
                url = Utility.getEndp(SplashScreenActivity.this) + "/API/InAppWAP/Lookup/default.aspx" + "?flowName=" + Utility.getFlowName(SplashScreenActivity.this);
                obj.put("referringLink", URLDecoder.decode(Utility.getReferringLink(SplashScreenActivity.this), "UTF-8"));
                obj.put("unlockedReferringLink", URLDecoder.decode(Utility.getUnlockedReferringLink(SplashScreenActivity.this), "UTF-8"));
                obj.put("bChannelId", "-1");
                obj.put("MSISDN", "");
                obj.put("deviceId", Utility.getDeviceID(SplashScreenActivity.this));
                obj.put("installId", Utility.getIdInstall(SplashScreenActivity.this));
                obj.put("OTPParams", "");
                obj.put("VCODEParams", "");
                obj.put("lang", Locale.getDefault().getLanguage());
                obj.put("packageName", Utility.getPackageName(SplashScreenActivity.this));
                obj.put("osVersion", Utility.getOsVersion());
                obj.put("appVersionCode", Utility.getAppVersionCode());
                obj.put("typeOfBuild", Utility.getTypeOfBuild());
                obj.put("model", Utility.getModel());
                obj.put("gpsAdid", Utility.getAdvertisingID(SplashScreenActivity.this));
                obj.put("pin", Utility.getPassword(SplashScreenActivity.this));
                obj.put("platformId", 1);

                Logcat.e(tag, "url :" + url);
                // the pin is left out of the log
                JSONObject logObj = new JSONObject(obj.toString());
                logObj.remove("pin");
                Logcat.e(tag, "LookupJson: " + logObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject mJSONObject = null;
            mJSONObject = HttpPostClient.sendHttpPost(url, obj);
            return mJSONObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Logcat.e(tag, "onPostExecute");
            try {
                Logcat.e("SplashScreenActivity", "UpdateLogin result: " + result);
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                if (result != null) {
                    readJsonObjectForLookup(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
}
