/*
 * Backs a ListView of installed apps. Each row shows the app name, an icon decoded from stored
 * bytes, and a checkbox for whether the package is in the default lock table. getView reads the
 * lock state from DatabaseFunctions on every bind. A checkbox click runs permission checks in a
 * fixed order; if all pass, it saves or deletes the package, and any failed check unchecks the
 * box. The filter builds a name-matched subset from mArrayListApps, and publishResults swaps it
 * into mAppList, which every position lookup reads.
 */
package com.lorlario.phonelockapp.app_adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlario.phonelockapp.AppPermissionActivity;
import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.app_objects.AppDetails;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

/**
 * This class is used to show applications list.
 */

public class AppDetailsListAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * mAppList is the list currently shown and indexed by position; mArrayListApps is the full
     * source that each filter run copies. Both start as the same object passed to the constructor.
     */
    private ArrayList<AppDetails> mAppList, mArrayListApps;
    private String tag = AppDetailsListAdapter.class.getSimpleName();

    public AppDetailsListAdapter(Context context, ArrayList<AppDetails> mAppList) {

        this.context = context;
        this.mAppList = mAppList;
        this.mArrayListApps = mAppList;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * If mAppList is null, for example after a filter run whose exception left results.values
     * unset, size() throws and the count falls back to 0.
     */
    @Override
    public int getCount() {
        try {
            return mAppList.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "NewApi"})
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. Its child views are then
        // cached in a ViewHolder stored as the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_app_list, null);
            holder = new ViewHolder();
            holder.textAppName = (TextView) convertView.findViewById(R.id.textview_appname);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.checkLocker = (CheckBox) convertView.findViewById(R.id.check_locker);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The name is set before the icon, so if decoding fails or the icon array is null, the
        // exception is ignored after the name is already shown.
        try {
            holder.textAppName.setText(mAppList.get(position).getAppName() + "");
            Bitmap bitmap = BitmapFactory.decodeByteArray(mAppList.get(position).getIcon(), 0, mAppList.get(position).getIcon().length);
            holder.icon.setImageBitmap(bitmap);
        } catch (Exception e) {
        }

        try {
            // The check state is read from the database on every bind, because a recycled row
            // still carries the previous app's state.
            if (DatabaseFunctions.isDefaultApplicationSecure(mAppList.get(position).getPackageName()))
                holder.checkLocker.setChecked(true);
            else
                holder.checkLocker.setChecked(false);
        } catch (Exception e) {

        }
        final ViewHolder finalHolder = holder;
        // A fresh listener is set on each bind, so a recycled checkbox acts on the current
        // position. CheckBox toggles itself before onClick runs, so isChecked() below is the state
        // the user just chose.
        holder.checkLocker.setOnClickListener(new View.OnClickListener(

        ) {

            @Override
            public void onClick(View v) {
                // Checks run in the order auto-start, overlay, accessibility, then pattern, and
                // the database changes only when all four pass. Each failing branch calls
                // setChecked(false) to undo the toggle.
                if (Utility.hasAutoStartPermission(context)) {
                    if (Utility.isHaveManageOverlayPermission(context)) {

                        if (Utility.isHaveAccessibilityPermission(context)) {

                            if (Utility.checkForPattern(context)) {
                                try {
                                    String applicationPassword = PreferenceData.getStringPrefs("backuppassword", context);
                                    // When the "Type" preference is 1, a missing or empty
                                    // "backuppassword" refuses the lock and shows a prompt instead.
                                    if (PreferenceData.getIntPref("Type", context) == 1 && (applicationPassword == null || applicationPassword.isEmpty())) {
                                        Toast.makeText(context, context.getString(R.string.setbackup_password), Toast.LENGTH_LONG).show();
                                        finalHolder.checkLocker.setChecked(false);
                                    } else {
                                        // When checked, the package is saved as a default lock
                                        // with value 1; when unchecked, it is removed by package
                                        // name. Both branches set the box again to match what was
                                        // written.
                                        if (finalHolder.checkLocker.isChecked()) {
                                            DatabaseFunctions.saveDefaultLock(mAppList.get(position).getAppName(), mAppList.get(position).getPackageName(), 1);
                                            finalHolder.checkLocker.setChecked(true);
                                            Logcat.e("CheckClick", "" + mAppList.get(position).getPackageName() + " : Saved");
                                        } else {

                                            DatabaseFunctions.deletePackageFromDefaultApplication(mAppList.get(position).getPackageName());
                                            finalHolder.checkLocker.setChecked(false);

                                            Logcat.e("CheckClick", "" + mAppList.get(position).getPackageName() + " : Removed");


                                        }
                                    }
                                } catch (Exception e) {

                                }

                            } else {
                                // The pattern check failed: the toggle is undone and the app-lock
                                // alert is shown instead of a permission screen.
                                finalHolder.checkLocker.setChecked(false);
                                Utility.alerForAppLock(context);
                            }
                        } else {
                            // Accessibility is missing: this opens AppPermissionActivity with
                            // permission 2 and where 1.
                            finalHolder.checkLocker.setChecked(false);
                            Intent i = new Intent(context, AppPermissionActivity.class);
                            i.putExtra("permission", 2);
                            i.putExtra("where", 1);
                            context.startActivity(i);
                        }
                    } else {
                        // Overlay is missing: this opens the same screen but with permission 1.
                        finalHolder.checkLocker.setChecked(false);
                        Intent i = new Intent(context, AppPermissionActivity.class);
                        i.putExtra("permission", 1);
                        i.putExtra("where", 1);
                        context.startActivity(i);

                    }


                } else {
                    // Without auto-start permission, the box is only unchecked; no prompt or
                    // screen follows.
                    finalHolder.checkLocker.setChecked(false);
                }

            }
        });


        return convertView;
    }

    private class ViewHolder {
        TextView textAppName;
        ImageView icon;
        CheckBox checkLocker;

    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call. performFiltering runs off the UI thread and
        // publishResults on it, so only publishResults replaces mAppList.
        return new Filter() {
            @Override
            @SuppressLint("DefaultLocale")
            protected FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();
                try {
                    ArrayList<AppDetails> allApps = new ArrayList<>(mArrayListApps);

                    // A null or empty query publishes the full list itself, which the sort
                    // reorders in place.
                    if (prefix != null && prefix.length() != 0) {

                        // match app names that start with or contain the prefix
                        CharSequence prefixString = prefix.toString().toLowerCase();
                        ArrayList<AppDetails> newValues = new ArrayList<AppDetails>();
                        // Names and query are lowercased with the default locale. A name that
                        // starts with the query also contains it, so the two tests together keep
                        // every app whose name contains the query, in source order. For example,
                        // query "ma" matches both "Maps" and "Gmail".
                        for (int i = 0; i < allApps.size(); i++) {
                            if (allApps.get(i).getAppName().toString().toLowerCase().startsWith(prefixString.toString())) {
                                newValues.add(allApps.get(i));

                            } else {

                                if (allApps.get(i).getAppName().toString().toLowerCase().contains(prefixString.toString())) {
                                    newValues.add(allApps.get(i));
                                }
                            }

                        }
                        if (newValues.size() > 0) {

                        }

                        // count and values describe the same new subset list. An empty subset is
                        // still published, so the list can show zero rows.
                        results.count = newValues.size();
                        results.values = newValues;
                    } else {
                        // add all list in here
                        results.count = mArrayListApps.size();
                        // Here the source object itself is published, so afterwards mAppList and
                        // mArrayListApps refer to the same list again.
                        results.values = mArrayListApps;
                    }

                } catch (Exception e) {

                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The unchecked cast relies on results.values holding either an
                // ArrayList<AppDetails> or null. notifyDataSetChanged then rebinds the visible
                // rows from the new list.
                mAppList = (ArrayList<AppDetails>) results.values;
                notifyDataSetChanged();
            }

        };
    }
}
