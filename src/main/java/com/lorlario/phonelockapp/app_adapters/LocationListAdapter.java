/*
 * Backs a ListView with one row per LocationLockDetail, showing only its name in
 * text_location_name.
 */
package com.lorlario.phonelockapp.app_adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.app_objects.LocationLockDetail;

import java.util.ArrayList;

public class LocationListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so edits to the caller's list appear after notifyDataSetChanged.
     */
    private ArrayList<LocationLockDetail> mLocationList;

    public LocationListAdapter(Context context, ArrayList<LocationLockDetail> mLocationList) {

        this.context = context;
        this.mLocationList = mLocationList;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mLocationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mLocationList.get(position);
    }

    /**
     * Ids are just positions, so they are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "NewApi"})
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; its TextView is then cached
        // in the tag.
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_location_list, null);
            holder = new ViewHolder();
            holder.textLocationName = (TextView) convertView.findViewById(R.id.text_location_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Appending "" turns a null name into the text "null" instead of throwing.
        holder.textLocationName.setText(mLocationList.get(position).getName() + "");
        return convertView;
    }

    private class ViewHolder {
        TextView textLocationName;

    }
}
