/*
 * Binds a list of profiles to rows that show each profile's name, plus a radio selector and icon
 * marking the profile the database reports as active. Tapping a selector runs a chain of
 * permission checks: notification policy access on Android 6.0 and later, then auto-start, overlay
 * and accessibility. The first check that fails opens system settings or AppPermissionActivity.
 * Once all pass, the tap toggles the profile in the database, applies its controls through
 * DeviceInfo on activation, updates isActive flags in the caller's list in place, and redraws
 * every row.
 */
package com.lorlario.phonelockapp.app_adapters;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlario.phonelockapp.AppPermissionActivity;
import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.app_objects.DeviceInfo;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ProfileListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the isActive changes made on tap are seen by whoever passed the list
     * in; row positions index it directly.
     */
    private ArrayList<ProfileInformation> mProfileList;
    private LayoutInflater mInflater;

    public ProfileListAdapter(Context context, ArrayList<ProfileInformation> mProfileList) {
        this.context = context;
        this.mProfileList = mProfileList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mProfileList.size();
    }

    @Override
    public Object getItem(int location) {
        return mProfileList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not profile ids and shift if the list is
        // reordered.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh row is inflated only when no recycled view is offered; the ViewHolder kept in
        // the tag spares the three findViewById lookups on reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_profile_list_new, null);
            holder = new ViewHolder();
            holder.textProfileName = (TextView) convertView.findViewById(R.id.textview_profilename);
            holder.mImageSelector = (ImageView) convertView.findViewById(R.id.imageview_selector);
            holder.mImageProfile = (ImageView) convertView.findViewById(R.id.imageview_profile);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Concatenating with an empty string makes a null name display as the text null instead of
        // failing.
        holder.textProfileName.setText("" + mProfileList.get(position).getProfileName());

        try {
            // The on state comes from the database's active profile matched by id, not from the
            // item's isActive flag; with no active profile, or if the lookup throws, the row falls
            // back to the off icons.
            if (DatabaseFunctions.getActiveProfile() != null && mProfileList.get(position).getId() == DatabaseFunctions.getActiveProfile().getId()) {
                holder.mImageSelector.setImageResource(R.drawable.radio_butt_on);
                holder.mImageProfile.setImageResource(R.drawable.profiles_list_ic_active);
            } else {
                holder.mImageSelector.setImageResource(R.drawable.radio_butt_off);
                holder.mImageProfile.setImageResource(R.drawable.profiles_list_ic);
            }
        } catch (Exception e) {
            holder.mImageSelector.setImageResource(R.drawable.radio_butt_off);
            holder.mImageProfile.setImageResource(R.drawable.profiles_list_ic);
        }

        // A final copy is needed for the anonymous listener; because a new listener is set on
        // every bind, it acts on the position last bound to this recycled view.
        final ViewHolder finalHolder = holder;
        holder.mImageSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Without notification policy access the tap only opens that settings screen, so
                // the user must tap again after granting it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    context.startActivity(intent);
                } else {
                    // If the auto-start check fails the tap does nothing further.
                    if (Utility.hasAutoStartPermission(context)) {
                        if (Utility.isHaveManageOverlayPermission(context)) {
                            if (Utility.isHaveAccessibilityPermission(context)) {

                                // A tap on the profile flagged active deactivates it; a tap on any
                                // other activates it.
                                if (mProfileList.get(position).getIsActive() == 1) {
                                    mProfileList.get(position).setIsActive(0);
                                    DatabaseFunctions.inActiveProfile(mProfileList.get(position).getId());

                                    finalHolder.mImageSelector.setImageResource(R.drawable.radio_butt_off);
                                    finalHolder.mImageProfile.setImageResource(R.drawable.profiles_list_ic);
                                } else {

                                    finalHolder.mImageSelector.setImageResource(R.drawable.radio_butt_on);
                                    finalHolder.mImageProfile.setImageResource(R.drawable.profiles_list_ic_active);

                                    // Device controls are applied from a freshly loaded copy of
                                    // the profile, and only when the database reports the
                                    // activation succeeded.
                                    if (DatabaseFunctions.updateActiveProfile(mProfileList.get(position).getId(), context)) {
                                        ProfileInformation mProfileInfo = DatabaseFunctions.getProfileDetails(mProfileList.get(position).getId());
                                        DeviceInfo.setControls(context, mProfileInfo);
                                    }

                                    // Clearing every flag first keeps at most one in-memory
                                    // profile marked active.
                                    for (int i = 0; i < mProfileList.size(); i++) {
                                        mProfileList.get(i).setIsActive(0);
                                    }
                                    mProfileList.get(position).setIsActive(1);
                                }
                                // Redraws all rows, whose icons are then re-read from the
                                // database's active profile.
                                notifyDataSetChanged();
                            } else {
                                // Reached when the accessibility check fails, reported with
                                // permission extra 2; the overlay failure below sends 1.
                                Intent intent = new Intent(context, AppPermissionActivity.class);
                                intent.putExtra("permission", 2);
                                intent.putExtra("where", 1);
                                context.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(context, AppPermissionActivity.class);
                            intent.putExtra("permission", 1);
                            intent.putExtra("where", 1);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView mImageSelector, mImageProfile;
        TextView textProfileName;
    }
}
