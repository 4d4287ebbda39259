/*
 * One saved time window held as values set once by the constructor, plus a static getTimeList that
 * opens the database and then hands back DatabaseFunctions.getTimes(), so a caller needs no
 * separate open step.
 */
package com.lorlario.phonelockapp.app_objects;

import android.content.Context;

import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

/**
 * One TimeLockerMaster row. The times are "H:mm" strings; isRepeat is 0 or 1.
 */
public class TimeInfo {
    private int id;
    private String timeName;
    private String date;
    private String timeFrom;
    private String timeTo;
    private int profileId;
    private int isRepeat;

    /**
     * Both times stay in their H:mm text form; nothing here parses them or checks that timeFrom
     * comes before timeTo.
     */
    public TimeInfo(int id, String timeName, String date, String timeFrom, String timeTo, int profileId, int isRepeat) {
        this.id = id;
        this.timeName = timeName;
        this.date = date;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.profileId = profileId;
        this.isRepeat = isRepeat;
    }

    /**
     * Opens the database and returns every saved time.
     */
    public static ArrayList<TimeInfo> getTimeList(Context context) {
        // The database is opened again on each call, before the read.
        DatabaseFunctions.openDB(context);
        return DatabaseFunctions.getTimes();
    }

    public int getId() {
        return id;
    }

    public String getTimeName() {
        return timeName;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public int getProfileId() {
        return profileId;
    }

    public int getIsRepeat() {
        return isRepeat;
    }
}
