/*
 * Holds a stored app's id, label, package, icon bytes and profile id, all fixed in the constructor
 * with no setters.
 */
package com.lorlario.phonelockapp.app_objects;

/**
 * One row of ApplicationListMaster as DatabaseFunctions.getApps reads it. The icon holds PNG
 * bytes.
 */
public class AppDetails {
    private int id;
    private String appName;
    private String packageName;
    private byte[] icon;
    private int profileId;

    public AppDetails(int id, String appName, String packageName, byte[] icon, int profileId) {
        this.id = id;
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
        this.profileId = profileId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the array itself, so a caller's changes to it also change this object.
     */
    public byte[] getIcon() {
        return icon;
    }

    public int getProfileId() {
        return profileId;
    }
}
