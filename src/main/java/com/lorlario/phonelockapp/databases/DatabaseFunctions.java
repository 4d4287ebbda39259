/*
 * Stores and queries an app locker's data through one shared SQLite connection held in static
 * fields: a password, a list of installed apps with their icons, per-profile and default lock
 * entries, profiles with their radio and phone-mode settings, time schedules with weekday repeats,
 * and Wi-Fi-based locations. openDB must run before any other method so the shared db handle
 * exists, and closeDB releases it. Reads build SQL text with a StringBuilder, run rawQuery, map
 * the first row or every row into an app_objects value, and close the cursor in a finally block.
 * Writes use ContentValues with insert or update, or execSQL for deletes, and nearly every method
 * catches its own exceptions so callers get false, null, an empty list or "" instead. Several save
 * methods look the record up first and skip the insert when it already exists, and switching
 * profiles deactivates every profile before activating one.
 */
package com.lorlario.phonelockapp.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lorlario.phonelockapp.app_objects.AppDetails;
import com.lorlario.phonelockapp.app_objects.ApplicationInformation;
import com.lorlario.phonelockapp.app_objects.LocationLockDetail;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;
import com.lorlario.phonelockapp.app_objects.RepeatInfo;
import com.lorlario.phonelockapp.app_objects.TimeInfo;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DatabaseFunctions {
    /**
     * Log tag used only by isPasswordSeted; the other methods pass their own literal tags to
     * Logcat.
     */
    private static final String tag = "DatabaseFunctions";
    /**
     * Reassigned on every openDB call, so closeDB closes whichever helper was created last.
     */
    public static DBHelper dbHelper;
    /**
     * Shared handle that every query and write in this class goes through. While it is null, the
     * methods below catch the resulting NullPointerException and return their failure value;
     * closeDB is the exception and throws.
     */
    public static SQLiteDatabase db;

    /**
     * A new DBHelper is built on every call, but the handle is fetched again only when it is null
     * or has been closed, so repeated calls keep an already open connection.
     */
    public static void openDB(Context context) {
        dbHelper = new DBHelper(context);
        if (db != null) {
            if (!db.isOpen()) {
                db = dbHelper.getWritableDatabase();
            }
        } else {
            db = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Precondition: openDB has run, since db is dereferenced outside any try. If db is already
     * closed, nothing happens, and that includes not closing the helper.
     */
    public static void closeDB() {
        if (db.isOpen()) {
            db.close();
            dbHelper.close();
        }
    }

    /**
     * Reads from PasswordMaster, where setPassword writes. Only the first
     * matching row is used. "" comes back both when no row matches and when the query fails.
     */
    public static String getPassword(String pkgName) {
        Cursor cursor = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Password");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("PasswordMaster");//Table Name
        sbSqlQuery.append(" where ");//Where
        sbSqlQuery.append(ApplicationInformation._packageName);
        sbSqlQuery.append(" = ?");
        try {
            // String.valueOf leaves a String unchanged, but a null pkgName becomes the
            // four-character text "null", which is bound as a literal value and matches only a row
            // stored with that text.
            cursor = db.rawQuery(sbSqlQuery.toString(), new String[]{String.valueOf(pkgName)});
            if (cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
            return "";
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Writes at most one password in total: once PasswordMaster holds any row, for any package,
     * this returns true without inserting. For example, a second call with a new password leaves
     * the first one stored, so changing it has to go through updateAppPassword.
     */
    public static boolean setPassword(String appname, String pkgName, String password, int type) {
        if (isPasswordSeted()) {
            return true;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("AppName", appname);
            values.put("PackageName", pkgName);
            values.put("Type", type);
            values.put("Password", password);
            db.insert("PasswordMaster", null, values);
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_PASSWORD_MASTER INSERT", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Counts every row of PasswordMaster with no package filter, so it answers whether any
     * password exists at all. Query errors are logged and reported as false.
     */
    public static boolean isPasswordSeted() {
        Cursor cursor = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("PasswordMaster");//Table Name

        try {
            cursor = db.rawQuery(sbSqlQuery.toString(), null);

            if (cursor.getCount() > 0) {
                // Closing here before the return is harmless because the finally block checks
                // isClosed and skips a second close.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logcat.e(tag, "isPasswordSeted error: " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;

    }
    
    /**
     * Rewrites Type and Password on every row whose PackageName matches. The number of updated
     * rows is not read, so a package with no row still gives true; only an exception gives false.
     */
    public static boolean updateAppPassword(String pkgName, String password,int type) {
        try {
            ContentValues values = new ContentValues();
            values.put("Type", type);
            values.put("Password", password);

            db.update("PasswordMaster", values, "PackageName =?", new String[]{String.valueOf(pkgName)});

            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_PASSWORD_MASTER Update", "error : " + ex.toString());
        }
        return false;
    }

    public static boolean saveApps(String appname, String package_name, Drawable appIcon) {
        try {
            // The cast succeeds only for a BitmapDrawable; any other Drawable, or null, throws
            // here and the method returns false after logging.
            Bitmap bitmap = ((BitmapDrawable) appIcon).getBitmap();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Android ignores the quality argument for PNG, which is lossless, so the 100 has no
            // effect on the stored bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            ContentValues values = new ContentValues();
            values.put("AppName", appname);
            values.put("PackageName", package_name);
            values.put("KEY_IMAGE", out.toByteArray());
            // No existence check precedes this insert, so saving the same package twice can leave
            // two rows, which getApps would return as two entries.
            db.insert("ApplicationListMaster", null, values);
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_APPLICATION_LIST_MASTER INSERT", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Returns every row of ApplicationListMaster in the order SQLite yields them, with the icon as
     * raw PNG bytes. A query error is logged and whatever rows were read before it are returned;
     * an empty table gives an empty list, never null.
     */
    public static ArrayList<AppDetails> getApps(int pId) {
        ArrayList<AppDetails> lstApps = new ArrayList<>();

        Cursor cursor = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(",");
        sbSqlQuery.append("AppName");
        sbSqlQuery.append(",");
        sbSqlQuery.append("PackageName");
        sbSqlQuery.append(",");
        sbSqlQuery.append("KEY_IMAGE");
        sbSqlQuery.append(",");
        sbSqlQuery.append("ProfileId");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("ApplicationListMaster");//Table Name

        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), null);
            AppDetails appDetail;
            while (cursor.moveToNext()) {
                // The pId argument is handed to each AppDetails as it is; it plays no part in
                // which rows are selected.
                appDetail = new AppDetails(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(3), pId);
                lstApps.add(appDetail);
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return lstApps;
    }
    
    /**
     * True only when the app list has at least one row and every listed package also has a row in
     * DefaultAppLockerMaster. For example, with three apps where the second has no default lock,
     * the loop sets allLocked true on the first, false on the second and stops. An empty app list
     * leaves allLocked false, so the result is false.
     */
    public static boolean isAllAppLocked(int pId) {
        boolean isLocked = false;
        boolean allLocked = false;

        Cursor cursor = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(",");
        sbSqlQuery.append("AppName");
        sbSqlQuery.append(",");
        sbSqlQuery.append("PackageName");
        sbSqlQuery.append(",");
        sbSqlQuery.append("KEY_IMAGE");
        sbSqlQuery.append(",");
        sbSqlQuery.append("ProfileId");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("ApplicationListMaster");//Table Name

        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), null);
            while (cursor.moveToNext()) {
                // Each row triggers its own query through isDefaultApplicationSecure on the same
                // connection while this cursor is still open; a failure inside that call is caught
                // there and counts as not locked.
                isLocked = isDefaultApplicationSecure(cursor.getString(2));

                if (isLocked) {
                    allLocked = true;
                } else {
                    allLocked = false;
                    break;
                }
            }

            // At this point allLocked alone decides the result. isLocked is reassigned only
            // to carry it out.
            if (allLocked) {
                isLocked = true;
                return isLocked;
            } else {
                isLocked = false;
                return isLocked;
            }

        } catch (Exception ex) {
            // Errors from the outer query land here and the method falls through to false.
            Logcat.e("isAllAppLocked ", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Deletes every app-list row for the package. Exceptions are swallowed without logging, and a
     * package with no row still gives true.
     */
    public static boolean removeApp(String package_name) {
        try {
            db.execSQL("delete from ApplicationListMaster where PackageName = ?", new Object[]{package_name});
            return true;
        } catch (Exception ex) {
        }
        return false;
    }
    
    /**
     * Runs the same delete as removeApp: every ApplicationListMaster row with this package name is
     * removed, nothing is read back, and the result is true unless the statement throws.
     */
    public static boolean getAppFromPackageName(String package_name) {
        try {
            db.execSQL("delete from ApplicationListMaster where PackageName = ?", new Object[]{package_name});
            return true;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Empties ApplicationListMaster in one statement; no other table is touched.
     */
    public static boolean removeAllApp() {
        try {
            db.execSQL("delete from ApplicationListMaster");
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_APPLICATION_LIST_MASTER all Remove", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * At most one AppLockerMaster row per package and profile pair: if
     * isApplicationSecureForProfile already finds one, this returns true without inserting. The
     * same package can still be locked once for each of several profiles.
     */
    public static boolean lockApplication(String appName, String pkgName, int profileId, int showLock) {
        if (isApplicationSecureForProfile(pkgName, profileId)) {
            return true;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(ApplicationInformation._appName, appName);
            values.put(ApplicationInformation._packageName, pkgName);
            values.put(ApplicationInformation._profileId, profileId);
            values.put(ApplicationInformation._showedLock, showLock);
            db.insert("AppLockerMaster", null, values);
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_APPLICATION INSERT", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Unlike lockApplication, the default lock has no profile column, so the duplicate check is by
     * package alone and a package has at most one default entry from this method.
     */
    public static boolean saveDefaultLock(String appName, String package_name, int showLock) {

        if (isDefaultApplicationSecure(package_name)) {
            return true;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(ApplicationInformation._appName, appName);
            values.put(ApplicationInformation._packageName, package_name);
            values.put(ApplicationInformation._showedLock, showLock);
            db.insert("DefaultAppLockerMaster", null, values);
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_DEFAULT_APP_LOCKER_MASTER INSERT", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * True when DefaultAppLockerMaster holds at least one row for the package. Both a missing row
     * and a query error give false, so callers cannot tell them apart.
     */
    public static boolean isDefaultApplicationSecure(String pkgName) {
        Cursor cursor = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append(ApplicationInformation._id);
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("DefaultAppLockerMaster");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append(ApplicationInformation._packageName);
        sbSqlQuery.append(" = ?");

        try {
            cursor = db.rawQuery(sbSqlQuery.toString(), new String[]{String.valueOf(pkgName)});
            if (cursor.getCount() > 0) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Logcat.e("DB", "isDefaultApplicationSecure: error : " + e.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Changes the shown-lock flag only in DefaultAppLockerMaster rows for the package; the
     * per-profile AppLockerMaster rows keep their values. Zero matching rows still gives true.
     */
    public static boolean updateShowedLock(String package_name, int showLock) {
        boolean isUpdate = false;
        try {
            ContentValues values = new ContentValues();
            values.put(ApplicationInformation._showedLock, showLock);
            db.update("DefaultAppLockerMaster", values, ApplicationInformation._packageName + " =?", new String[]{package_name});
            isUpdate = true;
        } catch (Exception ex) {
            Logcat.e("TABLE_PROFILE_DETAILS Update", "error : " + ex.toString());
        }
        return isUpdate;
    }

    /**
     * Sets the shown-lock flag on every row of DefaultAppLockerMaster to the same value. The int
     * is written straight into the SQL text, for example unlocked 0 gives a statement ending in "=
     * 0".
     */
    public static boolean updateAllShowedLock(int unlocked) {
        try {
            db.execSQL("Update DefaultAppLockerMaster set " + ApplicationInformation._showedLock + "= " + unlocked);
            return true;
        } catch (Exception e) {
            Logcat.e("DatabaseFunctions", "TABLE_DEFAULT_APP_LOCKER_MASTER Update error :" + e.toString());
        }
        return false;
    }

    /**
     * Looks for a lock entry matching both the profile and the package. The profile id goes into
     * the SQL text as a quoted literal while the package is a bound argument; for pId 4 the where
     * clause reads the profile-id column = '4' AND the package column = ?.
     */
    public static boolean isApplicationSecureForProfile(String pkgName, int pId) {
        Cursor cursor = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append(ApplicationInformation._id);
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("AppLockerMaster");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append(ApplicationInformation._profileId);
        sbSqlQuery.append(" = '");
        sbSqlQuery.append(pId).append("'");
        sbSqlQuery.append(" AND ");
        sbSqlQuery.append(ApplicationInformation._packageName);
        sbSqlQuery.append(" = ?");

        try {
            cursor = db.rawQuery(sbSqlQuery.toString(), new String[]{String.valueOf(pkgName)});

            if (cursor.getCount() > 0) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Unlike the other lookups, this failure path does not log; the error is reported only
            // as false.
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the first lock entry for the profile and package as an ApplicationInformation built
     * from name, package and profile id, or null when there is none. A query error is logged and
     * also gives null.
     */
    public static ApplicationInformation isApplicationProtectedForProfile(int pId, String pkgName) {
        Cursor cursor = null;
        ApplicationInformation appInfo = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append(ApplicationInformation._appName);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ApplicationInformation._packageName);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ApplicationInformation._profileId);
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("AppLockerMaster");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append(ApplicationInformation._profileId);
        sbSqlQuery.append(" = '");
        sbSqlQuery.append(pId).append("'");
        sbSqlQuery.append(" AND ");
        sbSqlQuery.append(ApplicationInformation._packageName);
        sbSqlQuery.append(" = ?");

        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), new String[]{String.valueOf(pkgName)});
            if (cursor.moveToNext()) {
                appInfo = new ApplicationInformation(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return appInfo;
    }

    /**
     * Removes the lock entry for one package in one profile, leaving that package's entries in
     * other profiles and its default entry in place.
     */
    public static boolean deletePackageFromApplication(String pkgName, int pId) {
        try {
            db.execSQL("delete from AppLockerMaster where " + ApplicationInformation._profileId + " = '" + pId + "'" + " AND " + ApplicationInformation._packageName + " = ?", new Object[]{pkgName});
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_APPLICATION deleted", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Removes the package's entry from the default lock table only; per-profile entries in
     * AppLockerMaster stay.
     */
    public static boolean deletePackageFromDefaultApplication(String pkgName) {
        try {
            db.execSQL("delete from DefaultAppLockerMaster where " + ApplicationInformation._packageName + " = ?", new Object[]{pkgName});
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_APPLICATION deleted", "error : " + ex.toString());
        }
        return false;
    }
    
    /**
     * Removes the package's lock entries in every profile at once, since no profile condition is
     * applied; the default entry is left alone.
     */
    public static boolean deletePackage(String pkgName) {
        try {
            db.execSQL("delete from AppLockerMaster where " + ApplicationInformation._packageName + " = ?", new Object[]{pkgName});
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_APPLICATION deleted", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Deletes only the AppProfileMaster row with this id; rows keyed by the same profile id in
     * AppProfileDetails, AppLockerMaster, TimeLockerMaster and LocationMaster are not touched
     * here.
     */
    public static boolean deleteProfile(int pId) {
        try {
            db.execSQL("delete from AppProfileMaster where " + ProfileInformation._id + " = '" + pId + "'");
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_PROFILE_MASTER deleted", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Profile names are unique through this path: a name already present makes it return false
     * without inserting. This differs from setPassword, saveTime and saveLocation, which report
     * true when the record already exists.
     */
    public static boolean saveProfile(String profileName, int isActive) {
        if (isProfileAlreadyCreated(profileName) != null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(ProfileInformation._profileName, profileName);
            values.put(ProfileInformation._isActive, isActive);
            db.insert("AppProfileMaster", null, values);
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_PROFILE_MASTER INSERT", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Inserts a settings row for the profile id with no check for an existing one;
     * getProfileDetails reads only the first match, so a second row for the same profile would not
     * be seen there.
     */
    public static boolean saveProfileDetails(int pId, int iWff, int iBt, int iMbd, String phnMode) {

        try {
            ContentValues values = new ContentValues();
            values.put(ProfileInformation._pId, pId);
            values.put(ProfileInformation._isWifiEnable, iWff);
            values.put(ProfileInformation._isBluetoothEnable, iBt);
            values.put(ProfileInformation._isMobileDataEnable, iMbd);
            values.put(ProfileInformation._phoneMode, phnMode);

            db.insert("AppProfileDetails", null, values);
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_PROFILE_DETAILS INSERT", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Changes only the Bluetooth flag of the settings row for this profile id. The count of
     * updated rows is not read, so a profile without a settings row still gives true.
     */
    public static boolean updateProfileDetailForBluetooth(int iBt, int pId) {
        boolean isUpdate = false;
        try {
            ContentValues values = new ContentValues();
            values.put(ProfileInformation._isBluetoothEnable, iBt);
            db.update("AppProfileDetails", values, ProfileInformation._pId + " =?", new String[]{String.valueOf(pId)});
            isUpdate = true;
        } catch (Exception ex) {
            Logcat.e("TABLE_PROFILE_DETAILS Update", "error : " + ex.toString());
        }
        return isUpdate;
    }

    /**
     * Same pattern as the Bluetooth update, applied to the mobile-data flag of the settings row
     * for this profile id.
     */
    public static boolean updateProfileDetailForMobileData(int iMbd, int pId) {
        boolean isUpdate = false;
        try {
            ContentValues values = new ContentValues();
            values.put(ProfileInformation._isMobileDataEnable, iMbd);
            db.update("AppProfileDetails", values, ProfileInformation._pId + " =?", new String[]{String.valueOf(pId)});
            isUpdate = true;
        } catch (Exception ex) {
            Logcat.e("TABLE_PROFILE_DETAILS Update", "error : " + ex.toString());
        }
        return isUpdate;
    }

    /**
     * Same pattern again for the Wi-Fi flag; other columns of the settings row keep their values.
     */
    public static boolean updateProfileDetailForWifi(int iWff, int pId) {
        boolean isUpdate = false;
        try {
            ContentValues values = new ContentValues();
            values.put(ProfileInformation._isWifiEnable, iWff);
            db.update("AppProfileDetails", values, ProfileInformation._pId + " =?", new String[]{String.valueOf(pId)});
            isUpdate = true;
        } catch (Exception ex) {
            Logcat.e("TABLE_PROFILE_DETAILS Update", "error : " + ex.toString());
        }
        return isUpdate;
    }

    /**
     * Stores the phone mode as text in the settings row for this profile id; its values are
     * whatever the caller passes.
     */
    public static boolean updateProfileDetailForPhoneMode(String phoneType, int pId) {
        boolean isUpdate = false;
        try {
            ContentValues values = new ContentValues();
            values.put(ProfileInformation._phoneMode, phoneType);
            db.update("AppProfileDetails", values, ProfileInformation._pId + " =?", new String[]{String.valueOf(pId)});
            isUpdate = true;
        } catch (Exception ex) {
            Logcat.e("TABLE_PROFILE_DETAILS Update", "error : " + ex.toString());
        }
        return isUpdate;
    }

    /**
     * Activates the profile with the given name after deactivating all others, keeping the rule
     * that at most one profile is marked active. The id of the previously active profile is saved
     * first, because once the loop below runs getActiveProfile would find none.
     */
    public static boolean updateActiveProfileByName(String profileName, Context context) {
        try {
            // With no active profile, getActiveProfile returns null and getId throws; the empty
            // catch turns that into simply not saving a previous profile.
            Utility.saveLastActiveProfile(context, getActiveProfile().getId());
        } catch (Exception e) {
        }
        try {
            ArrayList<ProfileInformation> lstProfile = getProfiles();
            // getProfiles always returns a list, never null, so this check is always true; an
            // empty list just skips the loop.
            if (lstProfile != null) {
                ProfileInformation info;
                for (int i = 0; i < lstProfile.size(); i++) {
                    info = lstProfile.get(i);
                    // One update per profile; no transaction is opened here, so an exception
                    // partway leaves the profiles already processed inactive and the target not
                    // yet activated.
                    inActiveProfile(info.getId());
                }
            }
            ContentValues values = new ContentValues();
            values.put(ProfileInformation._isActive, 1);
            // If no profile has this name, every profile ends up inactive and the method still
            // returns true.
            db.update("AppProfileMaster", values, ProfileInformation._profileName + " =?", new String[]{String.valueOf(profileName)});
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_APPLICATION updateActiveProfile Update", "error : " + ex.toString());
        }

        return false;
    }

    /**
     * Despite returning an object rather than a boolean, this is the duplicate check used by
     * saveProfile: it yields the first profile with this exact name, or null when there is none or
     * the query fails.
     */
    public static ProfileInformation isProfileAlreadyCreated(String profileName) {
        Cursor cursor = null;
        ProfileInformation profileInfo = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append(ProfileInformation._id);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ProfileInformation._profileName);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ProfileInformation._isActive);

        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("AppProfileMaster");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append(ProfileInformation._profileName);
        sbSqlQuery.append(" = ?");

        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), new String[]{String.valueOf(profileName)});

            if (cursor.moveToNext()) {
                profileInfo = new ProfileInformation(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return profileInfo;
    }

    /**
     * Reads the settings row (Wi-Fi, Bluetooth, mobile data, phone mode) for a profile id, using
     * only the first match. Returns null when the profile has no settings row or the query fails.
     */
    public static ProfileInformation getProfileDetails(int pId) {
        Cursor cursor = null;
        ProfileInformation profileInfo = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append(ProfileInformation._pId);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ProfileInformation._isWifiEnable);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ProfileInformation._isBluetoothEnable);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ProfileInformation._isMobileDataEnable);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ProfileInformation._phoneMode);

        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("AppProfileDetails");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append(ProfileInformation._pId);
        sbSqlQuery.append(" = '");
        sbSqlQuery.append(pId).append("'");

        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), null);

            if (cursor.moveToNext()) {
                profileInfo = new ProfileInformation(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
            }
        } catch (Exception ex) {
            Logcat.e("TABLE_PROFILE_DETAILS SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return profileInfo;
    }

    /**
     * Returns every profile with id, name and active flag; an empty table or a query error gives
     * an empty list, never null.
     */
    public static ArrayList<ProfileInformation> getProfiles() {
        ArrayList<ProfileInformation> lstProfiles = new ArrayList<>();

        Cursor cursor = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append(ProfileInformation._id);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ProfileInformation._profileName);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ProfileInformation._isActive);
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("AppProfileMaster");//Table Name
        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), null);
            ProfileInformation profileInfo;
            while (cursor.moveToNext()) {
                profileInfo = new ProfileInformation(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
                lstProfiles.add(profileInfo);
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return lstProfiles;
    }

    /**
     * Returns the first profile whose active flag equals '1'. Null means no profile is active or
     * the query failed; updateActiveProfile and updateActiveProfileByName rely on at most one row
     * matching.
     */
    public static ProfileInformation getActiveProfile() {
        ProfileInformation profileInfo = null;
        Cursor cursor = null;
        //select active profile from db
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append(ProfileInformation._id);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ProfileInformation._profileName);
        sbSqlQuery.append(",");
        sbSqlQuery.append(ProfileInformation._isActive);
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("AppProfileMaster");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append(ProfileInformation._isActive);
        sbSqlQuery.append(" = '");
        sbSqlQuery.append("1").append("'");

        try {
            cursor = db.rawQuery(sbSqlQuery.toString(), null);

            if (cursor.moveToNext()) {
                profileInfo = new ProfileInformation(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
            }
        } catch (Exception ex) {
            Logcat.e("getActiveProfile SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return profileInfo;
    }

    /**
     * Same steps as updateActiveProfileByName but selects the profile by id. Example: profiles 1
     * (active), 2 and 3, and a call with pId 3 first saves 1 as the last active profile, then sets
     * 1, 2 and 3 to inactive, then sets 3 to active. An id matching no profile leaves all of them
     * inactive and still returns true.
     */
    public static boolean updateActiveProfile(int pId, Context context) {
        try {
            Utility.saveLastActiveProfile(context, getActiveProfile().getId());
        } catch (Exception e) {
        }

        try {
            ArrayList<ProfileInformation> lstProfile = getProfiles();
            if (lstProfile != null) {
                ProfileInformation info;
                for (int i = 0; i < lstProfile.size(); i++) {
                    info = lstProfile.get(i);
                    inActiveProfile(info.getId());
                }
            }
            ContentValues values = new ContentValues();
            values.put(ProfileInformation._isActive, 1);
            db.update("AppProfileMaster", values, ProfileInformation._id + " =?", new String[]{String.valueOf(pId)});
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_APPLICATION updateActiveProfile Update", "error : " + ex.toString());
        }

        return false;
    }

    /**
     * Clears the active flag of one profile; the active-profile switches call it for each profile
     * in turn before activating their target.
     */
    public static boolean inActiveProfile(int pId) {
        try {
            ContentValues values = new ContentValues();
            values.put(ProfileInformation._isActive, 0);
            db.update("AppProfileMaster", values, ProfileInformation._id + " =?", new String[]{String.valueOf(pId)});
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_PROFILE_MASTER inActiveAllProfile Update", "error : " + ex.toString());
        }

        return false;
    }


    /**
     * Time entries are unique by name through this path: an existing name makes it return true
     * without inserting, so the caller cannot tell a new save from a skipped one. Date and times
     * are stored as the strings passed in, with no parsing.
     */
    public static boolean saveTime(String timeName, String date, String fromTime, String toTime, int pId, int iRepeat) {
        if (getSavedTime(timeName) != null) {
            return true;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("TimeName", timeName);
            values.put("Date", date);
            values.put("TimeFrom", fromTime);
            values.put("TimeTo", toTime);
            values.put("ProfileId", pId);
            values.put("IsRepeat", iRepeat);

            db.insert("TimeLockerMaster", null, values);
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_TIME_LOCKER_MASTER INSERT", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Inserts the weekday flags for a time entry with no duplicate check; getSavedRepeatedTimeById
     * reads only the first row for a TimeId.
     */
    public static boolean saveRepeatedTime(RepeatInfo repeatInfo) {
        try {
            ContentValues values = new ContentValues();
            values.put("TimeId", repeatInfo.getTimeId());
            values.put("Monday", repeatInfo.getMon());
            values.put("Tuesday", repeatInfo.getTue());
            values.put("Wednesday", repeatInfo.getWed());
            values.put("Thursday", repeatInfo.getThu());
            values.put("Friday", repeatInfo.getFri());
            values.put("Saturday", repeatInfo.getSat());
            values.put("Sunday", repeatInfo.getSun());

            db.insert("TimeRepeatMaster", null, values);
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_TIME_REPEAT_MASTER INSERT", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Returns every time entry, or an empty list when there are none or the query fails.
     */
    public static ArrayList<TimeInfo> getTimes() {
        ArrayList<TimeInfo> lstTime = new ArrayList<>();

        Cursor cursor = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(",");
        sbSqlQuery.append("TimeName");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Date");
        sbSqlQuery.append(",");
        sbSqlQuery.append("TimeFrom");
        sbSqlQuery.append(",");
        sbSqlQuery.append("TimeTo");
        sbSqlQuery.append(",");
        sbSqlQuery.append("ProfileId");
        sbSqlQuery.append(",");
        sbSqlQuery.append("IsRepeat");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("TimeLockerMaster");
        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), null);

            while (cursor.moveToNext()) {
                // The seven selected columns map in order to the TimeInfo arguments: Id, TimeName,
                // Date, TimeFrom, TimeTo, ProfileId, IsRepeat.
                lstTime.add(new TimeInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6)));
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return lstTime;
    }

    /**
     * Lookup by exact name, used by saveTime as its duplicate check; null when no row matches or
     * the query fails.
     */
    public static TimeInfo getSavedTime(String timeName) {
        Cursor cursor = null;
        TimeInfo timeInfo = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(",");
        sbSqlQuery.append("TimeName");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Date");
        sbSqlQuery.append(",");
        sbSqlQuery.append("TimeFrom");
        sbSqlQuery.append(",");
        sbSqlQuery.append("TimeTo");
        sbSqlQuery.append(",");
        sbSqlQuery.append("ProfileId");
        sbSqlQuery.append(",");
        sbSqlQuery.append("IsRepeat");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("TimeLockerMaster");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append("TimeName");
        sbSqlQuery.append(" = ?");

        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), new String[]{String.valueOf(timeName)});

            if (cursor.moveToNext()) {
                timeInfo = new TimeInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return timeInfo;
    }

    /**
     * Lookup by row Id, with the id written into the SQL text as a quoted literal; null when no
     * row matches or the query fails.
     */
    public static TimeInfo getSavedTimeById(int timeId) {
        Cursor cursor = null;
        TimeInfo timeInfo = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(",");
        sbSqlQuery.append("TimeName");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Date");
        sbSqlQuery.append(",");
        sbSqlQuery.append("TimeFrom");
        sbSqlQuery.append(",");
        sbSqlQuery.append("TimeTo");
        sbSqlQuery.append(",");
        sbSqlQuery.append("ProfileId");
        sbSqlQuery.append(",");
        sbSqlQuery.append("IsRepeat");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("TimeLockerMaster");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(" = '");
        sbSqlQuery.append(timeId).append("'");

        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), null);

            if (cursor.moveToNext()) {
                timeInfo = new TimeInfo(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), cursor.getInt(6));
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return timeInfo;
    }

    /**
     * Finds the repeat row by its TimeId, the Id of the owning time entry, not by the repeat row's
     * own Id.
     */
    public static RepeatInfo getSavedRepeatedTimeById(int timeId) {
        Cursor cursor = null;
        RepeatInfo repeatInfo = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(",");
        sbSqlQuery.append("TimeId");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Monday");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Tuesday");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Wednesday");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Thursday");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Friday");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Saturday");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Sunday");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("TimeRepeatMaster");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append("TimeId");
        sbSqlQuery.append(" = '");
        sbSqlQuery.append(timeId).append("'");

        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), null);

            if (cursor.moveToNext()) {
                // Nine integer columns map in order to the RepeatInfo arguments: the row Id,
                // TimeId, then Monday through Sunday.
                repeatInfo = new RepeatInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8));
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return repeatInfo;
    }

    /**
     * Rewrites every column of the time entry with this Id, including its name; unlike saveTime,
     * no check is made that another entry already uses the new name. Zero matching rows still
     * gives true.
     */
    public static boolean updateTime(String timeName, String date, String fromTime, String toTime, int pId, int iRepeat, int timeId) {
        boolean isUpdate = false;
        try {
            ContentValues values = new ContentValues();
            values.put("TimeName", timeName);
            values.put("Date", date);
            values.put("TimeFrom", fromTime);
            values.put("TimeTo", toTime);
            values.put("ProfileId", pId);
            values.put("IsRepeat", iRepeat);
            db.update("TimeLockerMaster", values, "Id =?", new String[]{String.valueOf(timeId)});
            isUpdate = true;
        } catch (Exception e) {
            Logcat.e("TABLE_TIME_LOCKER_MASTER Update", "error : " + e.toString());
        }
        return isUpdate;
    }

    public static boolean updateRepeatedTime(RepeatInfo repeatInfo) {
        boolean isUpdate = false;
        try {
            ContentValues values = new ContentValues();
            values.put("TimeId", repeatInfo.getTimeId());
            values.put("Monday", repeatInfo.getMon());
            values.put("Tuesday", repeatInfo.getTue());
            values.put("Wednesday", repeatInfo.getWed());
            values.put("Thursday", repeatInfo.getThu());
            values.put("Friday", repeatInfo.getFri());
            values.put("Saturday", repeatInfo.getSat());
            values.put("Sunday", repeatInfo.getSun());

            // Rows are matched by the repeat row's own Id from repeatInfo.getId(), while TimeId is
            // written as a value, so a RepeatInfo whose Id was never loaded from
            // getSavedRepeatedTimeById matches nothing.
            db.update("TimeRepeatMaster", values, "Id =?", new String[]{String.valueOf(repeatInfo.getId())});
            isUpdate = true;
        } catch (Exception e) {
            Logcat.e("TABLE_TIME_REPEAT_MASTER Update", "error : " + e.toString());
        }
        return isUpdate;
    }

    /**
     * Removes only the TimeLockerMaster row; its weekday row is removed separately through
     * deleteTimeRepeat.
     */
    public static boolean deleteTime(int timeId) {
        try {
            db.execSQL("delete from TimeLockerMaster where Id = '" + timeId + "'");
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_TIME_LOCKER_MASTER deleted", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Deletes by TimeId, so every repeat row attached to that time entry goes, not just the first.
     */
    public static boolean deleteTimeRepeat(int timeId) {
        try {
            db.execSQL("delete from TimeRepeatMaster where TimeId = '" + timeId + "'");
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_TIME_REPEAT_MASTER deleted", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Locations are unique by name through this path: an existing name returns true without
     * inserting. Nothing stops two differently named locations from sharing one SSID.
     */
    public static boolean saveLocation(String locationName, String ssid, int nearProfileId, int awayProfileId) {
        if (getSavedLocation(locationName) != null) {
            return true;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("Name", locationName);
            values.put("SSID", ssid);
            values.put("NearProfileId", nearProfileId);
            values.put("AwayProfileId", awayProfileId);

            db.insert("LocationMaster", null, values);
            return true;

        } catch (Exception ex) {
            Logcat.e("TABLE_LOCATION_MASTER INSERT", "error : " + ex.toString());
        }
        return false;
    }

    /**
     * Lookup by exact location name, used by saveLocation as its duplicate check; null when no row
     * matches or the query fails.
     */
    public static LocationLockDetail getSavedLocation(String locationName) {
        Cursor cursor = null;
        LocationLockDetail location = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Name");
        sbSqlQuery.append(",");
        sbSqlQuery.append("SSID");
        sbSqlQuery.append(",");
        sbSqlQuery.append("NearProfileId");
        sbSqlQuery.append(",");
        sbSqlQuery.append("AwayProfileId");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("LocationMaster");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append("Name");
        sbSqlQuery.append(" = ?");

        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), new String[]{String.valueOf(locationName)});

            if (cursor.moveToNext()) {
                location = new LocationLockDetail(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4));
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return location;
    }

    /**
     * Because several locations may share an SSID, this returns only the first one SQLite yields
     * for it; null when none matches or the query fails.
     */
    public static LocationLockDetail getSavedLocationBySSID(String ssid) {
        Cursor cursor = null;
        LocationLockDetail location = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Name");
        sbSqlQuery.append(",");
        sbSqlQuery.append("SSID");
        sbSqlQuery.append(",");
        sbSqlQuery.append("NearProfileId");
        sbSqlQuery.append(",");
        sbSqlQuery.append("AwayProfileId");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("LocationMaster");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append("SSID");
        sbSqlQuery.append(" = ?");

        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), new String[]{String.valueOf(ssid)});

            if (cursor.moveToNext()) {
                location = new LocationLockDetail(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4));
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return location;
    }

    /**
     * Lookup by row Id, written into the SQL text as a quoted literal; null when no row matches or
     * the query fails.
     */
    public static LocationLockDetail getSavedLocationById(int id) {
        Cursor cursor = null;
        LocationLockDetail location = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Name");
        sbSqlQuery.append(",");
        sbSqlQuery.append("SSID");
        sbSqlQuery.append(",");
        sbSqlQuery.append("NearProfileId");
        sbSqlQuery.append(",");
        sbSqlQuery.append("AwayProfileId");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("LocationMaster");
        sbSqlQuery.append(" where ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(" = '");
        sbSqlQuery.append(id).append("'");

        try {

            cursor = db.rawQuery(sbSqlQuery.toString(), null);

            if (cursor.moveToNext()) {
                location = new LocationLockDetail(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4));
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return location;
    }

    /**
     * Returns every saved location with its near and away profile ids, or an empty list when there
     * are none or the query fails.
     */
    public static ArrayList<LocationLockDetail> getLocations() {
        ArrayList<LocationLockDetail> lstLocations = new ArrayList<>();

        Cursor cursor = null;
        StringBuilder sbSqlQuery = new StringBuilder();
        sbSqlQuery.append("SELECT  ");
        sbSqlQuery.append("Id");
        sbSqlQuery.append(",");
        sbSqlQuery.append("Name");
        sbSqlQuery.append(",");
        sbSqlQuery.append("SSID");
        sbSqlQuery.append(",");
        sbSqlQuery.append("NearProfileId");
        sbSqlQuery.append(",");
        sbSqlQuery.append("AwayProfileId");
        sbSqlQuery.append(" FROM ");
        sbSqlQuery.append("LocationMaster");
        try {
            cursor = db.rawQuery(sbSqlQuery.toString(), null);

            while (cursor.moveToNext()) {
                lstLocations.add(new LocationLockDetail(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4)));
            }
        } catch (Exception ex) {
            Logcat.e("Templates SELECT", "error : " + ex.toString());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return lstLocations;
    }

    /**
     * Rewrites name, SSID and both profile ids of the location with this Id, with no
     * duplicate-name check; zero matching rows still gives true.
     */
    public static boolean updateLocation(int id, String locationName, String ssid, int nearProfId, int awayProfId) {
        boolean isUpdate = false;
        try {
            ContentValues values = new ContentValues();
            values.put("Name", locationName);
            values.put("SSID", ssid);
            values.put("NearProfileId", nearProfId);
            values.put("AwayProfileId", awayProfId);
            db.update("LocationMaster", values, "Id =?", new String[]{String.valueOf(id)});
            isUpdate = true;
        } catch (Exception e) {
            Logcat.e("TABLE_LOCATION_MASTER Update", "error : " + e.toString());
        }
        return isUpdate;
    }

    /**
     * Deletes the location row by Id; the profiles it refers to are not changed.
     */
    public static boolean deleteLocation(int locationId) {
        try {
            db.execSQL("delete from LocationMaster where Id = '" + locationId + "'");
            return true;
        } catch (Exception ex) {
            Logcat.e("TABLE_LOCATION_MASTER deleted", "error : " + ex.toString());
        }
        return false;
    }
}
