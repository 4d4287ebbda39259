/*
 * Supplies a profile spinner with an extra first row reading none, so the choice can be left
 * unset. Every profile is shifted down one position: the count is the list size plus one, getItem
 * returns null for position 0, and getView reads index position minus one.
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

public class ProfileSpinnerForLocationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ProfileInformation> mProfileList;
    private LayoutInflater mInflater;

    public ProfileSpinnerForLocationAdapter(Context context, ArrayList<ProfileInformation> mProfileList) {
        this.context = context;
        this.mProfileList = mProfileList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // For example, three profiles give four rows, and positions 1 to 3 show list indexes 0 to
        // 2.
        return mProfileList.size()+1;
    }

    @Override
    public Object getItem(int location) {
        // Shifted by one like getView; the leading "none" row has no item.
        return location == 0 ? null : mProfileList.get(location - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are spinner positions including the none row, so id 0 always means no profile.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_spinner_profile_list, null);
            holder = new ViewHolder();
            holder.textProfileName = (TextView) convertView.findViewById(R.id.text_profile_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 0 never touches the list, so an empty list still yields a single none row.
        if(position == 0){
            holder.textProfileName.setText(context.getString(R.string.none));
        } else {
            holder.textProfileName.setText("" + mProfileList.get(position-1).getProfileName());
        }

        return convertView;
    }

    private class ViewHolder {
        TextView textProfileName;
    }
}
