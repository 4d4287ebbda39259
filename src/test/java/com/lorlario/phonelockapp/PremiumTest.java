package com.lorlario.phonelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.lorlario.phonelockapp.app_objects.Globals;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The upgrade screen, the purchase check at start and what premium opens. The billing
 * stand-in answers unpaid; only a service these tests bind themselves reports a subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceData.setStringPrefs("locker", app, "1234"); // an app lock (PIN) is already set
    }

    @After
    public void tearDown() { // app statics outlive the test in Robolectric's shared class loader
        Globals.SelectedDrawerItemPosition = 0;
        AppMainActivity.isPatternTrue = false;
    }

    // Premium item -> upgrade screen; unpaid: the button shows, the buy is refused, nothing bought.
    @Test
    public void premiumItemOpensUpgradeScreenWhereUnpaidTapBuysNothing() throws Exception {
        AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        MenuItem premium = profilesMenuItem0(main);
        assertEquals(R.id.action_premium, premium.getItemId());
        assertTrue(premium.isVisible());
        toolbar(main).getMenu().performIdentifierAction(R.id.action_premium, 0);

        UpgradeToPremiumActivity upgrade = start(UpgradeToPremiumActivity.class);
        View button = upgrade.findViewById(R.id.button_google_wallet);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
        assertNull(shadowOf(upgrade).getLastIntentSenderRequest());
        assertFalse(Utility.isUserPremium(app));
        assertFalse(upgrade.isFinishing());
    }

    @Test
    public void backClosesUpgradeScreenOrGoesHomeWhenOpenedAtStart() {
        UpgradeToPremiumActivity fromMenu = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        fromMenu.onBackPressed();
        assertTrue(fromMenu.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent atStart = new Intent(app, UpgradeToPremiumActivity.class).putExtra("from", 1);
        UpgradeToPremiumActivity fromStart = Robolectric.buildActivity(UpgradeToPremiumActivity.class, atStart).setup().get();
        fromStart.onBackPressed();
        assertTrue(fromStart.isFinishing());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    // No subscription at start: not premium (an old record is cleared), no referral flow
    // starts, and the gates refuse: the premium item shows and the profile extras stay hidden.
    @Test
    public void startWithoutSubscriptionLeavesPremiumGatesClosed() throws Exception {
        Utility.setGoogleWalletSubscibe(app, true); // recorded earlier, no longer owned
        startSplash();
        assertFalse(Utility.isUserPremium(app));
        assertFalse(Utility.isOpenPageFlow(app));
        assertFalse(Utility.getInAppPurchase(app));
        assertNull(Utility.getEndp(app));
        assertNull(Utility.getFlowName(app));
        AppMainActivity main = start(AppMainActivity.class);
        assertTrue(profilesMenuItem0(main).isVisible());

        assertEquals(View.GONE, profileEditor().findViewById(R.id.layout_additional).getVisibility());
    }

    // The test's own billing service owns the subscription: the splash records it, the
    // premium item hides, the profile extras show and remote access goes on to its permissions.
    @Test
    public void ownedSubscriptionAtStartOpensPremiumParts() throws Exception {
        bindBilling(billing(true));
        startSplash();
        assertTrue(Utility.isGoogleWalletSubscribed(app));
        AppMainActivity main = start(AppMainActivity.class);
        assertFalse(profilesMenuItem0(main).isVisible());

        assertEquals(View.VISIBLE, profileEditor().findViewById(R.id.layout_additional).getVisibility());

        RemoteAccessActivity remote = Robolectric.buildActivity(RemoteAccessActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        ((CheckBox) remote.findViewById(R.id.checkbox_remote_access)).performClick();
        assertEquals(AppPermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeScreenRecordsOwnedSubscriptionAndCloses() throws Exception {
        bindBilling(billing(true));
        UpgradeToPremiumActivity upgrade = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        idle();
        assertTrue(Utility.isGoogleWalletSubscribed(app));
        assertTrue(upgrade.isFinishing());
    }

    // The buy flow's result on the billing request code: CANCELED buys nothing; OK records
    // the subscription and opens sign-up when there is no account yet (none when there is one).
    @Test
    public void purchaseResultOkRecordsSubscriptionAndOpensSignUpWithoutAccount() throws Exception {
        bindBilling(billing(false));
        UpgradeToPremiumActivity upgrade = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        idle();
        upgrade.findViewById(R.id.button_google_wallet).performClick();
        ShadowActivity.IntentSenderRequest buy = shadowOf(upgrade).getLastIntentSenderRequest();
        assertEquals(UpgradeToPremiumActivity.GOOGLE_BILLING_CODE, buy.requestCode);
        assertEquals("buy", shadowOf(app).getNextStartedActivity().getAction()); // the billing buy screen

        shadowOf(upgrade).callOnActivityResult(buy.requestCode, Activity.RESULT_CANCELED, null);
        assertFalse(Utility.isUserPremium(app));
        assertFalse(upgrade.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(upgrade).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent());
        assertTrue(Utility.isUserPremium(app));
        assertTrue(upgrade.isFinishing());
        Intent signUp = shadowOf(app).getNextStartedActivity();
        assertEquals(SignInUpActivityNew.class.getName(), signUp.getComponent().getClassName());
        assertTrue(signUp.getBooleanExtra("isFree", false));
        assertEquals("1", signUp.getStringExtra("tab_type"));

        Utility.saveUserId(app, 7);
        UpgradeToPremiumActivity again = Robolectric.buildActivity(UpgradeToPremiumActivity.class).setup().get();
        shadowOf(again).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent());
        assertTrue(again.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Shows the Profiles section from the drawer and returns item 0 of its menu (menu/main). */
    private static MenuItem profilesMenuItem0(AppMainActivity main) throws Exception {
        ((ListView) main.findViewById(R.id.list_drawer)).performItemClick(null, 1, 1);
        idle();
        return toolbar(main).getMenu().getItem(0);
    }

    private AddLockProfileActivity profileEditor() {
        Intent intent = new Intent(app, AddLockProfileActivity.class).putExtra("ProfileId", "1").putExtra("ProfileName", "Work");
        return Robolectric.buildActivity(AddLockProfileActivity.class, intent).setup().get();
    }

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
    }

    /** Builds the next started activity of the given class, skipping others (e.g. the app's lock screen). */
    private <T extends Activity> T start(Class<T> type) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() throws Exception {
        for (int i = 0; i < 5; i++) { // background tasks run on real threads
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private void startSplash() throws Exception {
        // an installed app is signed; Robolectric's package has no signature
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        idle();
    }

    private void bindBilling(IInAppBillingService.Stub service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BILLING_BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), service);
    }

    /** The test's own billing service: the subscription owned or not; a buy intent is offered. */
    private IInAppBillingService.Stub billing(final boolean owned) {
        return new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned
                        ? new ArrayList<>(Collections.singletonList(Utility.GOOGLE_WALLET_SUBSCIPTION_ID))
                        : new ArrayList<String>());
                return bundle;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                        new Intent("buy").setPackage("com.android.vending"), PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }
        };
    }
}
