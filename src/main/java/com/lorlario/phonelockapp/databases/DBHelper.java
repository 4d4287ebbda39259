/*
 * Defines the SQLite schema for the app lock database: its name, its version and its table names
 * as public constants, plus the SQL that builds nine tables. SQLiteOpenHelper calls onCreate for a
 * new database and onUpgrade when the stored version is below DB_VERSION. onUpgrade applies the
 * version 2 column change first and then reruns onCreate. Every CREATE statement uses IF NOT
 * EXISTS, so rerunning onCreate adds only the missing tables and leaves existing rows alone.
 * Column names come partly from ApplicationInformation and ProfileInformation constants and partly
 * from literals, so code that queries these tables must use the same spellings.
 */
package com.lorlario.phonelockapp.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlario.phonelockapp.app_objects.ApplicationInformation;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "AppLockerDB";
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file, and raising it
     * sends existing installs through onUpgrade, whose only specific step is for version 2.
     */
    public static final int DB_VERSION = 2;
    public static final String TABLE_APP_LOCKER_MASTER = "AppLockerMaster";
    public static final String TABLE_APPLICATION_LIST_MASTER = "ApplicationListMaster";
    public static final String TABLE_PROFILE_DETAILS = "AppProfileDetails";
    public static final String TABLE_PROFILE_MASTER = "AppProfileMaster";
    public static final String TABLE_PASSWORD_MASTER = "PasswordMaster";
    public static final String TABLE_TIME_LOCKER_MASTER = "TimeLockerMaster";
    public static final String TABLE_TIME_REPEAT_MASTER = "TimeRepeatMaster";
    public static final String TABLE_LOCATION_MASTER = "LocationMaster";
    public static final String TABLE_DEFAULT_APP_LOCKER_MASTER = "DefaultAppLockerMaster";
    public static final String TAG = "DBHelper";
    private Context mContext;

    /**
     * The database name and version are fixed here, and passing null as the cursor factory gives
     * the default cursors.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This table's column names are literal strings, unlike the tables below that take their
        // names from the app object constants.
        String CREATE_TABLE_APP_LISTS = "CREATE TABLE IF NOT EXISTS " + TABLE_APPLICATION_LIST_MASTER + "(Id integer primary key autoincrement, "
                + "AppName VARCHAR,"
                + "PackageName VARCHAR,"
                + "KEY_IMAGE VARCHAR,"
                + "ProfileId integer"
                + ");";
        db.execSQL(CREATE_TABLE_APP_LISTS);
        String CREATE_TABLE_APP_LOCKER = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_LOCKER_MASTER + "(" +
                ApplicationInformation._id + " integer primary key autoincrement, " +
                ApplicationInformation._appName + " VARCHAR," +
                ApplicationInformation._packageName + " VARCHAR," +
                ApplicationInformation._showedLock + " integer," +
                ApplicationInformation._profileId + " integer" +
                ");";
        db.execSQL(CREATE_TABLE_APP_LOCKER);
        // This table has the same columns as AppLockerMaster except the profile id, so its rows
        // carry no profile link.
        String CREATE_TABLE_DEFAULT_APP_LOCKER = "CREATE TABLE IF NOT EXISTS " + TABLE_DEFAULT_APP_LOCKER_MASTER + "(" +
                ApplicationInformation._id + " integer primary key autoincrement, " +
                ApplicationInformation._appName + " VARCHAR," +
                ApplicationInformation._packageName + " VARCHAR," +
                ApplicationInformation._showedLock + " integer" +
                ");";
        db.execSQL(CREATE_TABLE_DEFAULT_APP_LOCKER);
        String CREATE_TABLE_PROFILE = "CREATE TABLE IF NOT EXISTS " + TABLE_PROFILE_MASTER + "(" +
                ProfileInformation._id + " integer primary key autoincrement, " +
                ProfileInformation._profileName + " VARCHAR," +
                ProfileInformation._isActive + " integer" +
                ");";
        db.execSQL(CREATE_TABLE_PROFILE);
        String CREATE_TABLE_PROFILE_DETAILS = "CREATE TABLE IF NOT EXISTS " + TABLE_PROFILE_DETAILS + "(" +
                ProfileInformation._id + " integer primary key autoincrement, " +
                ProfileInformation._pId + " integer," +
                ProfileInformation._isBluetoothEnable + " integer," +
                ProfileInformation._isWifiEnable + " integer," +
                ProfileInformation._isMobileDataEnable + " integer," +
                ProfileInformation._phoneMode + " VARCHAR" +
                ");";
        db.execSQL(CREATE_TABLE_PROFILE_DETAILS);
        String CREATE_TABLE_PASSWORD_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_PASSWORD_MASTER + "(Id integer primary key autoincrement, "
                + "AppName VARCHAR,"
                + "PackageName VARCHAR,"
                + "Type integer,"
                + "Password VARCHAR"
                + ");";
        db.execSQL(CREATE_TABLE_PASSWORD_MASTER);
        String CREATE_TABLE_TIME_LOCKER_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_TIME_LOCKER_MASTER + "(Id integer primary key autoincrement, "
                + "TimeName VARCHAR,"
                + "Date VARCHAR,"
                + "TimeFrom VARCHAR,"
                + "TimeTo VARCHAR,"
                + "ProfileId integer,"
                + "IsRepeat integer"
                + ");";
        db.execSQL(CREATE_TABLE_TIME_LOCKER_MASTER);
        // Each row has a TimeId and a separate integer column for each weekday from Monday to
        // Sunday.
        String CREATE_TABLE_TIME_REPEAT_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_TIME_REPEAT_MASTER + "(Id integer primary key autoincrement, "
                + "TimeId integer,"
                + "Monday integer,"
                + "Tuesday integer,"
                + "Wednesday integer,"
                + "Thursday integer,"
                + "Friday integer,"
                + "Saturday integer,"
                + "Sunday integer"
                + ");";
        db.execSQL(CREATE_TABLE_TIME_REPEAT_MASTER);
        String CREATE_TABLE_LOCATION_MASTER = "CREATE TABLE IF NOT EXISTS " + TABLE_LOCATION_MASTER + "(Id integer primary key autoincrement, "
                + "Name VARCHAR,"
                + "SSID VARCHAR,"
                + "NearProfileId integer,"
                + "AwayProfileId integer"
                + ");";
        db.execSQL(CREATE_TABLE_LOCATION_MASTER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the target version is checked, so any upgrade to version 2 runs the ALTER whatever
        // oldVersion is.
        if (newVersion == 2) {
            upgradeVersion2(db);
        }
        // This runs after the column change so that any table still missing gets created, and IF
        // NOT EXISTS leaves existing tables and their data untouched.
        onCreate(db);
    }

    /**
     * DefaultAppLockerMaster must already exist without the showed-lock column, because SQLite
     * rejects ALTER TABLE ADD on a missing table or for a column name that is already present.
     */
    private void upgradeVersion2(SQLiteDatabase db) {
        String UPGRADE_DEFAULT_APP_LOCKER_MASTER = "ALTER TABLE " + TABLE_DEFAULT_APP_LOCKER_MASTER + " ADD "
                + ApplicationInformation._showedLock +
                " INTEGER" + ";";
        db.execSQL(UPGRADE_DEFAULT_APP_LOCKER_MASTER);
    }
}
