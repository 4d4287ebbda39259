/*
 * Lists profiles so that one can be picked for shake, keeping the choice as a profile name in the
 * ShakeProfile string preference. A row shows the active icon and a checked selector when its name
 * equals the stored value. Tapping anywhere on a row runs the same permission chain as the profile
 * list: notification policy access on Android 6.0 and later, then auto-start, overlay and
 * accessibility. When all pass, the tap toggles the preference and calls notifyDataSetChanged, so
 * every row re-reads it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlario.phonelockapp.AppPermissionActivity;
import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;
import com.lorlario.phonelockapp.app_utilities.Utility;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ProfileShakeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProfileInformation> mProfileList;
    private LayoutInflater mInflater;

    public ProfileShakeAdapter(Context context, ArrayList<ProfileInformation> mProfileList) {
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
        return position;
    }

    @SuppressLint({"NewApi", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are inflated only when none is recycled, with their lookups cached in the
        // ViewHolder tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_shake_profile, null);
            holder = new ViewHolder();
            holder.textProfileName = (TextView) convertView.findViewById(R.id.textview_profile_name);
            holder.lLayout = (RelativeLayout) convertView.findViewById(R.id.layout_bg);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_shake);
            holder.imageSelector = (ImageView) convertView.findViewById(R.id.imageview_selector);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Read once per bind and captured by the click listener, so a tap compares against the
        // value as it stood when the row was last drawn; notifyDataSetChanged rebinds the rows and
        // refreshes it.
        final String shakeProfile = PreferenceData.getStringPrefs("ShakeProfile", context);

        // With no stored value neither image is set here.
        if (shakeProfile != null) {
            // Matching is by name, so two profiles sharing a name would both show as selected.
            if (shakeProfile.equals(mProfileList.get(position).getProfileName())) {
                holder.imageView.setImageResource(R.drawable.shake_lock_list_ic_active);
                holder.imageSelector.setImageResource(R.drawable.radio_butt_on);
            } else {
                holder.imageView.setImageResource(R.drawable.shake_lock_list_ic);
                holder.imageSelector.setImageResource(R.drawable.radio_butt_off);
            }
        }

        holder.textProfileName.setText("" + mProfileList.get(position).getProfileName());

        // The listener sits on the whole row, unlike the profile list where only the selector
        // reacts, and it is replaced on every bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    context.startActivity(intent);
                } else {
                    // When the auto-start check fails the tap does nothing further.
                    if (Utility.hasAutoStartPermission(context)) {
                        if (Utility.isHaveManageOverlayPermission(context)) {
                            if (Utility.isHaveAccessibilityPermission(context)) {
                                try {
                                    // Tapping the selected profile clears the choice by storing
                                    // the no_profile_selected string; tapping another stores its
                                    // name, so only one name is held at a time.
                                    if (shakeProfile != null && shakeProfile.equals(mProfileList.get(position).getProfileName()))
                                        PreferenceData.setStringPrefs("ShakeProfile", context, context.getString(R.string.no_profile_selected));
                                    else
                                        PreferenceData.setStringPrefs("ShakeProfile", context, "" + mProfileList.get(position).getProfileName());
                                } catch (Exception ignored) {
                                }
                                // Runs even when storing the preference threw, since that
                                // exception is caught and dropped.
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
        RelativeLayout lLayout;
        TextView textProfileName;
        ImageView imageView, imageSelector;
    }
}
