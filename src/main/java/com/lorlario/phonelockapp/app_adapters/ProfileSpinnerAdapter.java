/*
 * Supplies a spinner with one row per profile, each showing only the profile name, with positions
 * mapping straight onto list indexes and used as ids. BaseAdapter's default drop-down view reuses
 * getView, so the closed spinner and its drop-down share this layout.
 */
package com.lorlario.phonelockapp.app_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;

import java.util.ArrayList;

public class ProfileSpinnerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProfileInformation> mProfileList;
    private LayoutInflater mInflater;

    public ProfileSpinnerAdapter(Context context, ArrayList<ProfileInformation> mProfileList) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise its cached ViewHolder
        // is taken from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_spinner_profile_list, null);
            holder = new ViewHolder();
            holder.textProfileName = (TextView) convertView.findViewById(R.id.text_profile_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Prefixing an empty string makes a null name display as the text null.
        holder.textProfileName.setText("" + mProfileList.get(position).getProfileName());

        return convertView;
    }

    private class ViewHolder {
        TextView textProfileName;
    }
}
