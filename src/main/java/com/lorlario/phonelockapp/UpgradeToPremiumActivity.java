/*
 * Sells a subscription through the Play Store in-app billing service. onCreate picks a layout from
 * the saved language, publishes the instance through a static field and binds to the billing
 * service. When the connection arrives, owned subscriptions are queried to sync the local
 * subscribed flag. Tapping the button asks for a buy intent and starts it for a result.
 * onActivityResult then stores the subscription, logs a Branch event and, for a user id of 0,
 * opens sign-in. mService stays null until the asynchronous bind completes, which
 * launchingGoogleWallet handles with a single delayed retry.
 */
package com.lorlario.phonelockapp;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.wallet.PaymentData;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;

import io.branch.referral.util.BranchEvent;

import java.util.ArrayList;

public class UpgradeToPremiumActivity extends AppCompatActivity {

    private static final String tag = "PremiumActivity";
    private Button buttonUpgradeGoogle;
    private ActionBar mActionBar;
    /**
     * Request code that onActivityResult matches to recognise the purchase flow's result.
     */
    public static final int GOOGLE_BILLING_CODE = 1001;

    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Set in onCreate and returned by getInstance.
     */
    public static UpgradeToPremiumActivity upgradeToPremiumActivity;

    /**
     * Read from the "from" extra: 1 makes a back press send the user to the home screen, and any
     * other value, including the default 0, just finishes.
     */
    int from;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read straight from preferences: a value of "ar" selects the premium_feature_dialog_ar
        // layout, while null or anything else uses the default layout.
        String language = PreferenceData.getStringPrefs("language", UpgradeToPremiumActivity.this);

        Utility.setLanguage(this);

        if (getIntent().hasExtra("from")) {
            from = getIntent().getExtras().getInt("from");
        }

        if (language!= null && language.equals("ar")) {
            setContentView(R.layout.premium_feature_dialog_ar);
        } else {
            setContentView(R.layout.premium_feature_dialog);
        }
        upgradeToPremiumActivity = this;
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared so that launchingGoogleWallet treats the service as unavailable again.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                Logcat.e("Upgrade", "onServiceConnected: ");
                mService = IInAppBillingService.Stub.asInterface(service);
                // getPurchases is called with API version 3, item type "subs" and a null
                // continuation token, so only the first batch of owned subscriptions is read. A
                // remote or parsing failure lands in the catch and leaves the stored flag as it
                // was.
                try {
                    // Check if we are already subscribed

                    Bundle ownedItems = mService.getPurchases(3, getPackageName(),
                            "subs", null);
                    ArrayList<String> mItemsOwned = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                    if (mItemsOwned != null && mItemsOwned.size() > 0) {

                        // With any owned subscription, the flag is set and the activity closes
                        // only if the flag was not already set; if it was already set, the screen
                        // stays open.
                        if (!Utility.isGoogleWalletSubscribed(UpgradeToPremiumActivity.this)) {
                            Utility.setGoogleWalletSubscibe(UpgradeToPremiumActivity.this, true);
                            finish();
                        }

                    } else {
                        // An empty or missing list clears the subscribed flag.
                        Utility.setGoogleWalletSubscibe(UpgradeToPremiumActivity.this, false);
                    }


                } catch (Exception e) {
                    Logcat.e(tag, "onServiceConnected error while query subscription");
                }

            }
        };
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the Play Store package makes the service intent explicit, which bindService
        // requires from Android 5.0 on.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        // Runs right after the bind request, before the connection can arrive, so mService is
        // still null at this point.
        initGlobals();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public static UpgradeToPremiumActivity getInstance() {
        return upgradeToPremiumActivity;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initGlobals() {
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            Logcat.e(tag, "getSupportActionBar error " + e.toString());
        }
        buttonUpgradeGoogle = (Button) findViewById(R.id.button_google_wallet);

        // Premium users get no purchase button, though the click listener below is still attached.
        if (Utility.isUserPremium(UpgradeToPremiumActivity.this)) {
            buttonUpgradeGoogle.setVisibility(View.GONE);

        } else {
            buttonUpgradeGoogle.setVisibility(View.VISIBLE);
        }

        buttonUpgradeGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchingGoogleWallet();
            }
        });

    }


    private void launchingGoogleWallet() {
        Logcat.e("Upgrade", "launchingGoogleWallet: ");
        if (mService != null) {
            Logcat.e("Upgrade", "showGoogleWallet: ");
            showGoogleWallet();
        } else {
            // Single retry after 1000 ms. If mService is still null then, both steps of
            // showGoogleWallet throw inside their catches and only log messages are written.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGoogleWallet();
                }
            }, 1000);
        }
    }

    private void showGoogleWallet() {
        Bundle buyIntentBundle = null;
        try {
            buyIntentBundle = mService.getBuyIntent(3, getPackageName(), Utility.GOOGLE_WALLET_SUBSCIPTION_ID, "subs", null);
        } catch (Exception e) {
            Logcat.e(tag, "showGoogleWallet Exception: " + e.getMessage());
        }

        try {
            // When getBuyIntent threw, buyIntentBundle is null and the exception from this line
            // lands in the outer catch.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            int response = buyIntentBundle.getInt("RESPONSE_CODE");

            // Only response code 0 starts the purchase UI; any other code does nothing visible.
            if (response == 0) {
                try {
                    // The empty fill-in Intent and zero flag values leave the sender's intent
                    // unchanged, and the result comes back to onActivityResult with
                    // GOOGLE_BILLING_CODE.
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            GOOGLE_BILLING_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                } catch (IntentSender.SendIntentException e) {
                    Logcat.e(tag, "SendIntentException " + e.toString());
                }


            }
        } catch (Exception e) {
            Logcat.e(tag, "Exception " + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding depends on mService being set, which means a connection has arrived and has
        // not been lost since.
        if (mService != null) {
            unbindService(mServiceConn);
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // The superclass call finishes the activity first; when from is 1, the home intent then
        // moves the task to the background.
        super.onBackPressed();

        if (from == 1) {
            // to put App in background from foreground ...
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);

        } else {
            finish();
        }
        // Set on every back press, whichever branch ran.
        AppMainActivity.isPatternTrue = true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logcat.e(tag, "onActivityResult:" + requestCode);
        if (requestCode == GOOGLE_BILLING_CODE) {

            // Stays empty when no referring link is stored, so both events always carry a string.
            String referringLink = "";
            if (Utility.getReferringLink(this) != null) {
                referringLink = Utility.getReferringLink(this);
                Logcat.e(tag, "link :" + referringLink);
            }

            if (resultCode == RESULT_OK) {

                // Stored before the payment data is read, so a failure in parsing or event logging
                // still leaves the user marked as subscribed.
                Utility.setGoogleWalletSubscibe(this, true);

                try {
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    String TransactionID = paymentData.getGoogleTransactionId();
                    Logcat.e(tag, "transactionId: " + TransactionID);

                    // isDeeplink carries getInAppPurchase's value turned into text by
                    // concatenation with "".
                    new BranchEvent("google_wallet_purchase_success")
                            .addCustomDataProperty("referringLink", referringLink)
                            .addCustomDataProperty("transactionId", TransactionID)
                            .addCustomDataProperty("isDeeplink", Utility.getInAppPurchase(UpgradeToPremiumActivity.this) + "")
                            .logEvent(this);

                } catch (Exception e) {
                    Logcat.e(tag, "Exception :" + e.toString());
                }


                // A user id of 0 opens sign-in with the sign_out preference cleared; this activity
                // finishes either way.
                if (Utility.getUserId(this) == 0) {
                    PreferenceData.setBooleanPrefs("sign_out", this, false);
                    Intent intent = new Intent(this, SignInUpActivityNew.class);
                    intent.putExtra("isFree", true);
                    intent.putExtra("isAlreadyUser", false);
                    intent.putExtra("tab_type", "1");
                    intent.putExtra("disableSignup", false);
                    startActivity(intent);
                }
                finish();
            }

            // Only cancellation logs a failure event; other result codes leave nothing beyond the
            // request-code log line.
            if (resultCode == RESULT_CANCELED) {
                try {
                    new BranchEvent("google_wallet_purchase_failed")
                            .addCustomDataProperty("referringLink", referringLink)
                            .addCustomDataProperty("error", "Payment unsuccessful")
                            .addCustomDataProperty("isDeeplink", Utility.getInAppPurchase(UpgradeToPremiumActivity.this) + "")
                            .logEvent(this);
                } catch (Exception e) {

                }
            }
        }


    }


}
