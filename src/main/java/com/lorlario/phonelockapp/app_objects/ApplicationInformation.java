package com.lorlario.phonelockapp.app_objects;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * An app lock entry (app name, package, profile id). The constants are the column names of the
 * lock tables, used by DBHelper and DatabaseFunctions.
 */
public class ApplicationInformation {
    public static final String _id = "Id";
    public static final String _appName = "AppName";
    public static final String _packageName = "PackageName";
    public static final String _showedLock = "ShowedLock";
    public static final String _profileId = "ProfileId";
    private static final String tag = "ApplicationInformation";

    private String appName;
    private String packageName;
    private int profileId;

    public ApplicationInformation(String appName, String packageName, int profileId) {
        this.appName = appName;
        this.packageName = packageName;
        this.profileId = profileId;
    }

    /**
     * Lists the launchable apps other than this one and stores them, with their icons, as the
     * new content of ApplicationListMaster, which the app lists read. Each entry gets profileId.
     */
    public static ArrayList<ApplicationInformation> getApplicationsList(Context context, int profileId) {
        ArrayList<ApplicationInformation> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        DatabaseFunctions.openDB(context);
        DatabaseFunctions.removeAllApp();
        // A package with several launcher activities is listed once.
        HashSet<String> seen = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (pkg.equals(context.getPackageName()) || !seen.add(pkg)) {
                continue;
            }
            String name = info.loadLabel(pm).toString();
            DatabaseFunctions.saveApps(name, pkg, toBitmapDrawable(context, info.loadIcon(pm)));
            list.add(new ApplicationInformation(name, pkg, profileId));
        }
        return list;
    }

    /**
     * The installed app with this package, or null when there is none.
     */
    public static ApplicationInformation getAppInfoByPackageName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return new ApplicationInformation(pm.getApplicationLabel(info).toString(), packageName, 0);
        } catch (Exception e) {
            Logcat.e(tag, "getAppInfoByPackageName: " + e.toString());
        }
        return null;
    }

    /**
     * DatabaseFunctions.saveApps takes only a BitmapDrawable, so other icons (adaptive, vector)
     * are drawn into a bitmap first.
     */
    private static Drawable toBitmapDrawable(Context context, Drawable icon) {
        if (icon instanceof BitmapDrawable) {
            return icon;
        }
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public String getPackageName() {
        return packageName;
    }
}
