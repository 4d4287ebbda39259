package com.lorlario.phonelockapp.app_alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.app_objects.DeviceInfo;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;
import com.lorlario.phonelockapp.app_objects.RepeatInfo;
import com.lorlario.phonelockapp.app_objects.TimeInfo;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles alarm broadcasts that carry "TimeId" and switches the active profile when the saved
 * schedule applies today; all work runs inside one try, so any failure is only logged.
 */
public class AalarmReceiver extends BroadcastReceiver {
	private Context mContext;
	private TimeInfo mTimeInfo;
	private String dayName;
	private String toDate;
	private int hour;
	private int minute;
	private boolean isEndAlarm;
	private String tag="AalarmReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		try {
			DatabaseFunctions.openDB(mContext);
			Calendar calendar = Calendar.getInstance();
			// get a Calendar object with current time
			SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");
			// the day of the week in full

			Date currentdate = new Date();
			currentdate.setTime(calendar.getTimeInMillis());
			dayName = simpleDateformat.format(currentdate);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			toDate = sdf.format(calendar.getTime());
			Calendar cal = Calendar.getInstance();
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			
		if (intent.hasExtra("TimeId")) {
				int timeId = intent.getIntExtra("TimeId", 0);
				// Ids above 20000 are the end alarm of the time id minus 20000, e.g. 20005 ends time 5.
				isEndAlarm = timeId>20000;
				if (timeId>20000) {
					timeId = timeId-20000;     
				}
				mTimeInfo=DatabaseFunctions.getSavedTimeById(timeId);
				// Non-premium or inactive users get no profile change and no follow-up alarm.
				if (Utility.isUserPremium(mContext) && Utility.isActiveUser) {
					if (mTimeInfo!=null) {
			if (mTimeInfo.getIsRepeat()==1) {
				RepeatInfo repeatInfo=DatabaseFunctions.getSavedRepeatedTimeById(mTimeInfo.getId());
				if (repeatInfo!=null) {
					// A match needs the resource strings to equal the full day name in the
					// device's default locale; if no day matches, setProfile is not called.
					if (dayName.equals(mContext.getResources().getString(R.string.Mon))) {
						if (repeatInfo.getMon()==1) {
							setProfile();
						}
					} else if (dayName.equals(mContext.getResources().getString(R.string.Tue))) {
						if (repeatInfo.getTue()==1) {
							setProfile();
							}
						}else if (dayName.equals(mContext.getResources().getString(R.string.Wen))) {
						if (repeatInfo.getWed()==1) {
							setProfile();
							}
						}else if (dayName.equals(mContext.getResources().getString(R.string.Thr))) {
						if (repeatInfo.getThu()==1) {
							setProfile();
							}
						}else if (dayName.equals(mContext.getResources().getString(R.string.Fri))) {
						if (repeatInfo.getFri()==1) {
							setProfile();
							}
						}else if (dayName.equals(mContext.getResources().getString(R.string.Sat))) {
						if (repeatInfo.getSat()==1) {
							setProfile();
							}
						}else if (dayName.equals(mContext.getResources().getString(R.string.Sun))) {
						if (repeatInfo.getSun()==1) {
							setProfile();
							}
						}
				}
			
			}else{
				// Non-repeating entries apply on whatever day they fire.
				setProfile();
			}
					}
				}
			} else {
				intent.hasExtra("StartService");
			}
		} catch (Exception e) {
			Logcat.e(tag,"onReceive Error : "+e.toString());
		}

	}
 
	/**
	 * Builds "H:mm" from the current time, with the hour unpadded and the minute padded, e.g. 9:05
	 * or 14:30. It must equal getTimeTo exactly, and any exception gives false.
	 */
	public boolean isToTime() {
		try {
			String time = "";
			if (minute > 9) {
				time = hour + ":" + minute;
			} else {
				time = hour + ":0" + minute;
			}
			if (mTimeInfo.getTimeTo().toString().equals(time)) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * At the end alarm (or the end time), deactivates the scheduled profile and restores the last
	 * active one; the alarm may come late. Otherwise it activates the scheduled profile. It then arms
	 * the next alarm: the end after the start, and after the end the next start of a repeating entry.
	 */
	public void setProfile() {
		boolean isEnd = isEndAlarm || isToTime();
		if (isEnd) {
			DatabaseFunctions.inActiveProfile(mTimeInfo.getProfileId());
			boolean isUpdated = DatabaseFunctions.updateActiveProfile(Utility.getLastActiveProfile(mContext), mContext);
			ProfileInformation information=DatabaseFunctions.getProfileDetails(Utility.getLastActiveProfile(mContext));
			DeviceInfo.setControls(mContext,information);
		}else{
			boolean isUpdated = DatabaseFunctions.updateActiveProfile(mTimeInfo.getProfileId(), mContext);
			if (isUpdated) {
				ProfileInformation information=DatabaseFunctions.getProfileDetails(mTimeInfo.getProfileId());
				DeviceInfo.setControls(mContext,information);		
			}
		}
	
		if (isEnd && mTimeInfo.getIsRepeat()==0) {
			return;
		}
		// Expects "H:mm"; a malformed value throws and is caught in onReceive.
		String timeParts[]=(isEnd ? mTimeInfo.getTimeFrom() : mTimeInfo.getTimeTo()).toString().trim().split(":") ;
		int alarmHour=Integer.parseInt(timeParts[0]);
		int alarmMinute=Integer.parseInt(timeParts[1]);
		// Keyed by the id (plus 20000 for the end), so this alarm replaces the pending one for this time entry.
		AlaramManger.setAlaram(mContext,alarmHour, alarmMinute, mTimeInfo.getId() + (isEnd ? 0 : 20000), mTimeInfo.getIsRepeat());
		
	}
	
}
