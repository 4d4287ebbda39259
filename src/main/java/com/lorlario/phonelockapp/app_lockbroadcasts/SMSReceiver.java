package com.lorlario.phonelockapp.app_lockbroadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.lorlario.phonelockapp.app_objects.MessageHandler;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.HttpPostClient;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;

import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONObject;

public class SMSReceiver extends BroadcastReceiver {
    public static final int MAX_TIMEOUT = 30 * 60 * 1000;// 30min
    private static final String TAG = "SMSReceiver";
    Handler handler = new Handler();
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            doTimeout();
        }
    };
    private Context mContext;

    public void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    public void setTimeout() {
        handler.postDelayed(timeoutRunnable, MAX_TIMEOUT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        Log.e(TAG, "onReceive: ");
        try {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                cancelTimeout();
                Bundle extras = intent.getExtras();
                com.google.android.gms.common.api.Status status = (com.google.android.gms.common.api.Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        Logcat.e("MessageReceiver", "Retrieved sms code");

                        if (message != null && message.length() > 0) {
                            if (message.contains("Your code is")) {
                                Logcat.e(TAG, "code : ");

                                if (Utility.isOnline(context) && (!Utility.getEndp(context).equals(""))) {
                                    new callPinApi(context, message).execute();
                                }

                            } else {
                                Logcat.e(TAG, "remote : " + PreferenceData.getBooleanPrefs("RemoteAccess", context));

                                if ((Utility.isUserPremium(context)) && PreferenceData.getBooleanPrefs("RemoteAccess", context)) {
                                    MessageHandler.checkMessageBody(mContext, message);
                                }
                            }

                        }


                        break;
                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for SMS timed out
                        Log.e(TAG, "onReceive: TIMEOUT");
                        break;
                }
            } else {
                Log.e(TAG, "onReceive: not match");
            }
        } catch (Exception e) {
            Log.e(TAG, "onReceive: error :" + e.toString());
        }

    }

    private void doTimeout() {
        Log.d(TAG, "Waiting for sms timed out.");
    }

    public class callPinApi extends AsyncTask<String, Integer, JSONObject> {
        Context mContext;
        String msg;

        callPinApi(Context context, String message) {
            mContext = context;
            msg = message;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = new JSONObject();
            String endurl = "";
            try {
                endurl = (Utility.getEndp(mContext)
                        + "/API/InAppWAP/ParseCode/default.aspx?flowName=" + Utility
                        .getFlowName(mContext));
                object.put("lang", Locale.getDefault().getLanguage());
                object.put("plmn", "-1");
                object.put("referringLink", URLDecoder.decode(Utility
                        .getReferringLink(mContext), "UTF-8"));
                object.put("bChannelId", "-1");
                object.put("MSISDN", "");
                object.put("deviceId", Utility.getDeviceID(mContext));
                object.put("message", msg);
                object.put("installId", Utility.getIdInstall(mContext));
                object.put("packageName", Utility.getPackageName(mContext));
                object.put("osVersion", Utility.getOsVersion());
                object.put("appVersionCode", Utility.getAppVersionCode());
                object.put("typeOfBuild", Utility.getTypeOfBuild());
                object.put("model", Utility.getModel());
                object.put("isPremium", Utility.isUserPremium(mContext));
                object.put("gpsAdid", Utility.getAdvertisingID(mContext));
                object.put("platformId", 1);

                Logcat.e(TAG, "url :" + endurl);
                Logcat.e(TAG, "LookupJson: " + object.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return HttpPostClient.sendHttpPost(endurl, object);
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            try {
                Logcat.e(TAG, "UpdateLogin result: " + result);


                Task<Void> task = SmsRetriever.getClient(mContext).startSmsRetriever();
                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Successfully started retriever, expect broadcast intent
                        Logcat.e(TAG, "SmsRetrievalResult status: Success");

                    }
                });

                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failed to start retriever
                        Logcat.e(TAG, "SmsRetrievalResult start failed." + e);

                    }
                });

                IntentFilter filter = new IntentFilter();
                filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
                mContext.registerReceiver(new SMSReceiver(), filter);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPostExecute(result);
        }

    }


}
