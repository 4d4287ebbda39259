package com.lorlario.phonelockapp.app_lockbroadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.lorlario.phonelockapp.AppMainActivity;
import com.lorlario.phonelockapp.FingerprintActivity;
import com.lorlario.phonelockapp.PasswordActivityNew;
import com.lorlario.phonelockapp.PatternActivity;
import com.lorlario.phonelockapp.SplashScreenActivity;
import com.lorlario.phonelockapp.app_objects.DeviceInfo;
import com.lorlario.phonelockapp.app_objects.Globals;
import com.lorlario.phonelockapp.app_objects.LocationLockDetail;
import com.lorlario.phonelockapp.app_objects.MessageHandler;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;
import com.lorlario.phonelockapp.services.SensorService;

public class AppLockBroadcastReceiver extends BroadcastReceiver {
	private static final String tag = "AppLockReceiver";
	public final static String RESTRICTED_APP_STARTED_BROADCAST = "com.lorlario.phonelockapp.app_lockbroadcasts.RESTRICTED_APP_STARTED";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			startSensorService(context);
		}

		if (RESTRICTED_APP_STARTED_BROADCAST.equals(intent.getAction())) {
			String protectedPackageName = null;
			if (intent.hasExtra("protectedpackagename")) {
				protectedPackageName = intent.getStringExtra("protectedpackagename");
			}
			try {
				if (!MessageHandler.isAndroidLost) {
					openPasswordActivity(context, protectedPackageName);
				}
			} catch (Exception e) {
				Logcat.e(tag, "Exception");

				openPasswordActivity(context, protectedPackageName);
			}
		}

		NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		if (info != null) {

			// the process may run for the accessibility service alone, with the database not yet opened
			DatabaseFunctions.openDB(context);
			if ((Utility.isUserPremium(context)) && Utility.isActiveUser) {

				if (info.isConnected()) {
					Logcat.e(tag, "info connected: ");
					String ssid = null;
					WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					ssid = manager.getConnectionInfo().getSSID();
					Logcat.e(tag, "ssid :" + ssid);

					try {
						if (ssid != null && ssid.length() > 0 && !ssid.equals("")) {

							ssid = ssid.substring(1, ssid.length() - 1);

						} else if (ssid == null) {
							ssid = "";
						}
					} catch (Exception e) {
						Logcat.e(tag, "substring error: " + e);
					}

					LocationLockDetail locationLockDetail = DatabaseFunctions.getSavedLocationBySSID(ssid);

					if (locationLockDetail != null) {
						if (DatabaseFunctions.updateActiveProfile(locationLockDetail.getNearProfileId(), context)) {
							DeviceInfo.setControls(context, DatabaseFunctions.getProfileDetails(locationLockDetail.getNearProfileId()));
						}
					} else if (!Globals.LastSSID.equals("") && !Globals.LastSSID.equals(ssid)) {
						locationLockDetail = DatabaseFunctions.getSavedLocationBySSID(Globals.LastSSID);
						if (locationLockDetail != null) {
							if (DatabaseFunctions.updateActiveProfile(locationLockDetail.getAwayProfileId(), context)) {
								DeviceInfo.setControls(context, DatabaseFunctions.getProfileDetails(locationLockDetail.getAwayProfileId()));
							}
						}
					}

					Globals.LastSSID = ssid;

				} else if (info.isAvailable()) {
					Logcat.e(tag, "info connected else");
					String ssid = null;
					WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					ssid = manager.getConnectionInfo().getSSID();
					Logcat.e(tag, "ssid :" + ssid);

					try {
						if (ssid != null && ssid.length() > 0 && !ssid.equals("")) {

							ssid = ssid.substring(1, ssid.length() - 1);

						} else if (ssid == null) {
							ssid = "";
						}
					} catch (Exception e) {
						Logcat.e(tag, "substring error: " + e);
					}

					LocationLockDetail locationLockDetail = null;

					locationLockDetail = DatabaseFunctions.getSavedLocationBySSID(ssid);

					Logcat.e(tag, "LocationInfo :" + ssid);
					if (locationLockDetail != null) {
						if (DatabaseFunctions.updateActiveProfile(locationLockDetail.getNearProfileId(), context)) {
							DeviceInfo.setControls(context, DatabaseFunctions.getProfileDetails(locationLockDetail.getNearProfileId()));
						}
					} else if (!Globals.LastSSID.equals("") && !Globals.LastSSID.equals(ssid)) {
						locationLockDetail = DatabaseFunctions.getSavedLocationBySSID(Globals.LastSSID);
						if (locationLockDetail != null) {
							if (DatabaseFunctions.updateActiveProfile(locationLockDetail.getAwayProfileId(), context)) {
								DeviceInfo.setControls(context, DatabaseFunctions.getProfileDetails(locationLockDetail.getAwayProfileId()));
							}
						}
					} else {
						locationLockDetail = DatabaseFunctions.getSavedLocationBySSID(Globals.LastSSID);
						if (locationLockDetail != null) {
							if (DatabaseFunctions.updateActiveProfile(locationLockDetail.getAwayProfileId(), context)) {
								DeviceInfo.setControls(context, DatabaseFunctions.getProfileDetails(locationLockDetail.getAwayProfileId()));
							}
						}
					}

					Globals.LastSSID = ssid;
				} else {
					if (!Globals.LastSSID.equals("")) {
						LocationLockDetail lockDetail = DatabaseFunctions.getSavedLocationBySSID(Globals.LastSSID);
						if (lockDetail != null) {
							if (DatabaseFunctions.updateActiveProfile(lockDetail.getAwayProfileId(), context)) {
								DeviceInfo.setControls(context, DatabaseFunctions.getProfileDetails(lockDetail.getAwayProfileId()));
							}
						}
					}
				}

			}

		} else {
			Logcat.e("onReceive", "NetworkInfo: == null");
		}
	}

	private void startSensorService(Context context) {
		Intent i = new Intent(context, SensorService.class);
		context.startService(i);
	}

	private void openPasswordActivity(Context context, String protectedpackagename) {
		try {
			if (!protectedpackagename.equals("com.lorlario.phonelockapp")) {
				SplashScreenActivity splash = SplashScreenActivity.getInstance();
				if (splash != null) {
					splash.finish();
				}

				AppMainActivity main = AppMainActivity.getInstance();
				if (main != null) {
					main.finish();
				}
			}
		} catch (Exception e) {
			Logcat.e(tag, "Exception : " + e.toString());
		}
		int mLockType = PreferenceData.getIntPref("Type", context);

		try {
			Utility.saveSecureDone(context, false);

			if (mLockType == 1) {
				Intent intent = new Intent(context, PatternActivity.class);
				intent.putExtra("protectedpackagename", protectedpackagename);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
			} else if (mLockType == 0) {
				Intent intent = new Intent(context, PasswordActivityNew.class);
				intent.putExtra("protectedpackagename", protectedpackagename);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, FingerprintActivity.class);
				intent.putExtra("protectedpackagename", protectedpackagename);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				context.startActivity(intent);
			}
		} catch (Exception e) {

		}
	}

}
