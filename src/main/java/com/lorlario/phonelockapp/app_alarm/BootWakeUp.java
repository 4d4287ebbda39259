/*
 * On each broadcast it receives, reloads the saved time entries from the database and rearms the
 * start alarm of each entry, so scheduled entries are set again.
 */
package com.lorlario.phonelockapp.app_alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlario.phonelockapp.app_objects.TimeInfo;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

public class BootWakeUp extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DatabaseFunctions.openDB(context);
			ArrayList<TimeInfo> savedTimes=DatabaseFunctions.getTimes();
			if (savedTimes!=null) {
				if (savedTimes.size()>0){
					for (int i = 0; i < savedTimes.size(); i++) {
						// Failures are caught per entry, so one unparsable time does not stop the
						// rest.
						try {
							startAlaram(savedTimes.get(i), context);
						} catch (Exception e) {}
					}
				}
			}
		} catch (Exception e) {
			Logcat.e("BootWakeUp","Exception: "+e.toString());		
		}

	}

	public static void startAlaram(TimeInfo time, Context context) {

		// Start time is read as "H:MM", e.g. "9:05" gives hour 9 and minute 5.
		String timeParts[]=time.getTimeFrom().toString().trim().split(":") ;

		int hour=Integer.parseInt(timeParts[0]);
		int minute=Integer.parseInt(timeParts[1]);

		timeParts=time.getTimeTo().toString().trim().split(":") ;  

		try {
			// Cancels by the code setAlaram builds for this id before arming it again.
			AlaramManger.cancelAlaram(context,Integer.parseInt(AlaramManger.ALARM_ID+""+time.getId()));
		} catch (Exception e) {}	
		AlaramManger.setAlaram(context,hour, minute, time.getId(), time.getIsRepeat());		
	}

}
