package com.lorlario.phonelockapp.app_objects;

import android.content.Context;

import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

/**
 * One LocationMaster row: a Wi-Fi network and the profiles to apply near it and away from it
 * (0 = none).
 */
public class LocationLockDetail {
    private int id;
    private String name;
    private String ssid;
    private int nearProfileId;
    private int awayProfileId;

    public LocationLockDetail(int id, String name, String ssid, int nearProfileId, int awayProfileId) {
        this.id = id;
        this.name = name;
        this.ssid = ssid;
        this.nearProfileId = nearProfileId;
        this.awayProfileId = awayProfileId;
    }

    /**
     * Opens the database and returns every saved location.
     */
    public static ArrayList<LocationLockDetail> getLocationList(Context context) {
        DatabaseFunctions.openDB(context);
        return DatabaseFunctions.getLocations();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSsid() {
        return ssid;
    }

    public int getNearProfileId() {
        return nearProfileId;
    }

    public int getAwayProfileId() {
        return awayProfileId;
    }
}
