/*
 * Backs a RecyclerView of apps for a profile. Each row shows the name, an icon decoded from bytes,
 * and a checkbox for whether the package is locked for that entry's profile id. A checkbox click
 * runs ordered permission checks, then locks or unlocks the package for that profile in the
 * database; if a check fails, it unchecks the box instead. The filter builds a name-matched subset
 * from mArrayListApps, and publishResults replaces mAppList, which both getItemCount and binding
 * read.
 */
package com.lorlario.phonelockapp.app_adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Recycler view to add applications for profile
 */
public class ProfileApplicationListAdapter extends RecyclerView.Adapter<ProfileApplicationListAdapter.ViewHolder> implements Filterable {

    private Context mContext;
    private ArrayList<AppDetails> mAppList;
    /**
     * mAppList is the shown list; mArrayListApps is the full source that each filter run copies.
     * Both begin as the constructor's list object.
     */
    private ArrayList<AppDetails> mArrayListApps;

    public ProfileApplicationListAdapter(Context context, ArrayList<AppDetails> appDetailsList) {
        this.mContext = context;
        this.mAppList = appDetailsList;
        this.mArrayListApps = appDetailsList;

    }

    /**
     * Inflating with attachToRoot false gives the row the parent's layout params while leaving the
     * attaching to the RecyclerView.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_list, parent, false);


        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The whole bind sits in one try; an exception ends it early and is only logged. An entry
        // without icon bytes shows no icon and still gets its check state and listener.
        try {
            holder.textAppName.setText(mAppList.get(position).getAppName() + "");
            Bitmap bitmap = mAppList.get(position).getIcon() == null ? null : BitmapFactory.decodeByteArray(mAppList.get(position).getIcon(), 0, mAppList.get(position).getIcon().length);
            holder.icon.setImageBitmap(bitmap);
            // Lock state is looked up by package and profile id on each bind, since the holder may
            // still show a previous item's checkbox state.
            if (DatabaseFunctions.isApplicationSecureForProfile(mAppList.get(position).getPackageName(), mAppList.get(position).getProfileId()))
                holder.checkLocker.setChecked(true);
            else
                holder.checkLocker.setChecked(false);


            final ViewHolder finalHolder = holder;

            // CheckBox toggles before onClick, so isChecked() inside is the user's new choice. The
            // listener captures the position from this bind.
            holder.checkLocker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order is auto-start, overlay, accessibility, then pattern; each failure
                    // undoes the toggle with setChecked(false).
                    if (Utility.hasAutoStartPermission(mContext)) {
                        if (Utility.isHaveManageOverlayPermission(mContext)) {

                            if (Utility.isHaveAccessibilityPermission(mContext)) {
                                if (Utility.checkForPattern(mContext)) {
                                    String applicationPassword = PreferenceData.getStringPrefs("backuppassword", mContext);
                                    // Only a null backuppassword blocks locking when Type is 1; an
                                    // empty string goes on to the database step.
                                    if (PreferenceData.getIntPref("Type", mContext) == 1 && applicationPassword == null) {
                                        Toast.makeText(mContext, mContext.getString(R.string.setbackup_password), Toast.LENGTH_LONG).show();
                                        finalHolder.checkLocker.setChecked(false);
                                    } else {
                                        // When checked, the app is locked for this profile with
                                        // value 1; when unchecked, the entry for this package and
                                        // profile pair is deleted.
                                        if (finalHolder.checkLocker.isChecked()) {
                                            DatabaseFunctions.lockApplication(mAppList.get(position).getAppName(), mAppList.get(position).getPackageName(), mAppList.get(position).getProfileId(), 1);
                                            finalHolder.checkLocker.setChecked(true);
                                        } else {

                                            DatabaseFunctions.deletePackageFromApplication(mAppList.get(position).getPackageName(), mAppList.get(position).getProfileId());
                                            finalHolder.checkLocker.setChecked(false);


                                        }
                                    }

                                } else {
                                    // The pattern check failed: the toggle is undone and the
                                    // app-lock alert is shown.
                                    finalHolder.checkLocker.setChecked(false);
                                    Utility.alerForAppLock(mContext);
                                }
                            } else {
                                // Accessibility is missing: this opens AppPermissionActivity with
                                // permission 2 and where 1.
                                finalHolder.checkLocker.setChecked(false);
                                Intent i = new Intent(mContext, AppPermissionActivity.class);
                                i.putExtra("permission", 2);
                                i.putExtra("where", 1);
                                mContext.startActivity(i);
                            }

                        } else {
                            // Overlay is missing: this opens the same screen with permission 1.
                            finalHolder.checkLocker.setChecked(false);
                            Intent i = new Intent(mContext, AppPermissionActivity.class);
                            i.putExtra("permission", 1);
                            i.putExtra("where", 1);
                            mContext.startActivity(i);

                        }
                    } else {
                        // Without auto-start permission, the box is only unchecked, with no
                        // prompt.
                        finalHolder.checkLocker.setChecked(false);
                    }

                }
            });

        } catch (Exception e) {
            Logcat.e("Excepetion", "" + e.toString());
        }
    }

    /**
     * Counts the list currently shown, which a filter run may have replaced.
     */
    @Override
    public int getItemCount() {
        return mAppList.size();
    }


    /**
     * Child views are looked up once when the holder is created and reused on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textAppName;
        ImageView icon;
        CheckBox checkLocker;

        public ViewHolder(View v) {
            super(v);
            textAppName = (TextView) v.findViewById(R.id.textview_appname);
            icon = (ImageView) v.findViewById(R.id.icon);
            checkLocker = (CheckBox) v.findViewById(R.id.check_locker);

        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the UI thread. The cast holds because performFiltering always stores an
                // ArrayList<AppDetails>, and notifyDataSetChanged then rebinds every visible row.
                mAppList = (ArrayList<AppDetails>) results.values;
                notifyDataSetChanged();

            }

            @SuppressLint("DefaultLocale")
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // Each run copies the full list first, so a wider query after a narrower one
                // brings entries back. This runs on a background thread, so the shown mAppList is
                // changed only in publishResults.
                ArrayList<AppDetails> allApps = new ArrayList<>(mArrayListApps);

                if (prefix != null && prefix.length() != 0) {

                    // match app names that start with or contain the prefix
                    CharSequence prefixString = prefix.toString().toLowerCase();
                    ArrayList<AppDetails> newValues = new ArrayList<AppDetails>();
                    // Query and names are lowercased with the default locale. A name that starts
                    // with the query also contains it, so the result is every app whose name
                    // contains the query, in source order. For example, query "ma" keeps both
                    // "Maps" and "Gmail".
                    for (int i = 0; i < allApps.size(); i++) {
                        if (allApps.get(i).getAppName().toString().toLowerCase().startsWith(prefixString.toString())) {
                            newValues.add(allApps.get(i));

                        } else {

                            if (allApps.get(i).getAppName().toString().toLowerCase().contains(prefixString.toString())) {
                                newValues.add(allApps.get(i));
                            }
                        }

                    }
                    int size = newValues.size();
                    // An empty match list is still published, so the view can show zero rows.
                    results.count = newValues.size();
                    results.values = newValues;
                } else {
                    // add all list in here
                    results.count = allApps.size();
                    results.values = allApps;
                }


                return results;
            }

        };
    }
}
