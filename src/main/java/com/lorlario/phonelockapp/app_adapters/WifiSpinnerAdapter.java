/*
 * Fills a spinner with saved Wi-Fi configurations behind a leading prompt row asking the user to
 * choose a hotspot. The count and getItem are both offset by one for that row. Each network row
 * shows its SSID with the first and last characters removed.
 */
package com.lorlario.phonelockapp.app_adapters;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorlario.phonelockapp.R;

import java.util.ArrayList;

public class WifiSpinnerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WifiConfiguration> mWifiList;
    private LayoutInflater mInflater;

    public WifiSpinnerAdapter(Context context, ArrayList<WifiConfiguration> mWifiList) {
        this.context = context;
        this.mWifiList = mWifiList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // For example, two saved networks give three rows: the prompt, then networks 0 and 1.
        return mWifiList.size()+1;
    }

    @Override
    public Object getItem(int location) {
        // Shifted by one like getView; the leading prompt row has no item.
        return location == 0 ? null : mWifiList.get(location - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are raw positions, so id 0 is the prompt row and network ids start at 1.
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

        // Network rows are shifted by one; position 1 shows mWifiList.get(0).
        if(position == 0){
            holder.textProfileName.setText(context.getString(R.string.choose_wifi_hotspot));
        } else {
            // SSIDs are stored wrapped in quotes
            String text = "" + mWifiList.get(position-1).SSID;
            // For example, an SSID stored as "Office" with its quotes displays as Office.
            holder.textProfileName.setText("" + text.substring(1, text.length()-1));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView textProfileName;
    }
}
