/*
 * Schedules and cancels broadcasts to AalarmReceiver through AlarmManager. setAlaram turns an hour
 * and minute into their next future moment, builds a request code from the time entry's key and
 * arms a one-shot or daily RTC_WAKEUP alarm carrying the key as the TimeId extra; cancelAlaram
 * cancels whatever pending broadcast matches a ready-made request code.
 */
package com.lorlario.phonelockapp.app_alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorlario.phonelockapp.app_utilities.Logcat;

import java.util.Calendar;

public class AlaramManger {
	/**
	 * Decimal prefix of every request code built here.
	 */
	public static final int ALARM_ID = 121212;
	public static final int MINUTE = 1000 * 60;
	private static final String tag = "NotifyAlaramManger";

	public static void setAlaram(Context context, int hour, int minute,
			int alaramKey, int repeat) {
		try {
			Calendar calendar = Calendar.getInstance();

			Calendar alarmTime = Calendar.getInstance();
			alarmTime.set(Calendar.HOUR_OF_DAY, hour);
			alarmTime.set(Calendar.MINUTE, minute);
			alarmTime.set(Calendar.SECOND, 0);

			// An equal or earlier moment rolls over to tomorrow, e.g. at 14:30 a request for 09:00
			// fires tomorrow at 09:00.
			if (alarmTime.compareTo(calendar) <= 0) {
				alarmTime.add(Calendar.DATE, 1);
			}
			int receiverId;
			try {
				// Concatenates the decimal digits, e.g. key 5 gives 1212125; an end key (id + 20000,
				// see AalarmReceiver) shares its time's code. Ids of five or more digits overflow int,
				// so parseInt throws and no alarm is set.
				String stringReceiverId=AlaramManger.ALARM_ID + "" + alaramKey % 20000;
				receiverId = Integer.parseInt(stringReceiverId);
				Intent intent = new Intent(context, AalarmReceiver.class);
				intent.putExtra("TimeId", alaramKey);
				// FLAG_UPDATE_CURRENT reuses a pending intent with the same code and target, so
				// rearming swaps in the new TimeId instead of adding a second alarm.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, receiverId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				// Repeat 0 fires once; any other value repeats daily from the first time.
				if (repeat == 0) {
					alarmManager.set(AlarmManager.RTC_WAKEUP,
							alarmTime.getTimeInMillis(), pendingIntent);
				} else {
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
							alarmTime.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, pendingIntent);
				}
			} catch (Exception e) {
				Logcat.e(tag,"AlarmManager Exception : "+e.toString());
			}
		} catch (Exception e) {
			Logcat.e(tag,"AlarmManager Exception Main : "+e.toString());
		}
	}

	public static void cancelAlaram(Context context, int alaramKey) {
		Intent intent = new Intent(context, AalarmReceiver.class);
		// The code is used as given, and extras play no part in pending intent matching, so this
		// intent without TimeId still matches one set with that code.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context, alaramKey, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
