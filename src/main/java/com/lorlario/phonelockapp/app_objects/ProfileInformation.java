package com.lorlario.phonelockapp.app_objects;

import android.content.Context;

import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

/**
 * A profile as DatabaseFunctions reads it: either an AppProfileMaster row (id, name, active flag)
 * or its AppProfileDetails row (profile id, 0/1 connectivity flags and the phone mode "Normal",
 * "Silent" or "Vibrate").
 */
public class ProfileInformation {
    // Column names, used by DBHelper and DatabaseFunctions
    public static final String _id = "Id";
    public static final String _profileName = "ProfileName";
    public static final String _isActive = "IsActive";
    public static final String _pId = "PId";
    public static final String _isBluetoothEnable = "IsBluetoothEnable";
    public static final String _isWifiEnable = "IsWifiEnable";
    public static final String _isMobileDataEnable = "IsMobileDataEnable";
    public static final String _phoneMode = "PhoneMode";

    private int id;
    private String profileName;
    private int isActive;
    private int isWifiEnable;
    private int isBluetoothEnable;
    private int isMobileDataEnable;
    private String phoneMode;

    public ProfileInformation(int id, String profileName, int isActive) {
        this.id = id;
        this.profileName = profileName;
        this.isActive = isActive;
    }

    /**
     * Details object; the id is the profile's id (pId).
     */
    public ProfileInformation(int pId, int isWifiEnable, int isBluetoothEnable, int isMobileDataEnable, String phoneMode) {
        this.id = pId;
        this.isWifiEnable = isWifiEnable;
        this.isBluetoothEnable = isBluetoothEnable;
        this.isMobileDataEnable = isMobileDataEnable;
        this.phoneMode = phoneMode;
    }

    /**
     * Opens the database and returns every saved profile.
     */
    public static ArrayList<ProfileInformation> getProfileList(Context context) {
        DatabaseFunctions.openDB(context);
        return DatabaseFunctions.getProfiles();
    }

    /**
     * The profiles the shake screen can choose from: all of them.
     */
    public static ArrayList<ProfileInformation> getProfileListForShake(Context context) {
        return getProfileList(context);
    }

    public int getId() {
        return id;
    }

    public String getProfileName() {
        return profileName;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getIsBluetoothEnable() {
        return isBluetoothEnable;
    }

    public int getIsWifiEnable() {
        return isWifiEnable;
    }

    public int getIsMobileDataEnable() {
        return isMobileDataEnable;
    }

    public String getPhoneMode() {
        return phoneMode;
    }
}
