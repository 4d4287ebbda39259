/*
 * Binds saved time entries to rows showing each entry's name, its from time and a summary of the
 * days it repeats on. For repeating entries the day flags are loaded from the database by entry id
 * on every bind and joined into a comma-separated list. Entries that do not repeat show the
 * never_repeat text, and a repeating entry with no stored record shows an error text.
 */
package com.lorlario.phonelockapp.app_adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.app_objects.RepeatInfo;
import com.lorlario.phonelockapp.app_objects.TimeInfo;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class TimeListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TimeInfo> mTimeList;
    private LayoutInflater mInflater;
    /**
     * Scratch buffer for the day summary, shared across binds and reset before each build.
     */
    private String mRepeat = "";

    public TimeListAdapter(Context context, ArrayList<TimeInfo> mTimeList) {
        this.context = context;
        this.mTimeList = mTimeList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mTimeList.size();
    }

    @Override
    public Object getItem(int location) {
        return mTimeList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates only when no recycled row is offered; the ViewHolder in the tag caches the four
        // lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_time_list, null);
            holder = new ViewHolder();
            holder.textTimeName = (TextView) convertView.findViewById(R.id.text_time_name);
            holder.textRepeat = (TextView) convertView.findViewById(R.id.text_repeat);
            holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
            holder.imageTime = (ImageView) convertView.findViewById(R.id.image_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textTimeName.setText("" + mTimeList.get(position).getTimeName());
        // The from time is shown as stored, with no formatting applied here.
        holder.textTime.setText("" + mTimeList.get(position).getTimeFrom());

        // A repeat flag of 1 marks a repeating entry; any other value is treated as not repeating.
        if(mTimeList.get(position).getIsRepeat() == 1){

            // This is a database query each time a row is bound or rebound.
            RepeatInfo mRepeatObj = DatabaseFunctions.getSavedRepeatedTimeById(mTimeList.get(position).getId());

            if(mRepeatObj != null) {

                mRepeat = "";

                // Monday gets a two-space prefix and later days a comma and space, so dropping the
                // first character below leaves one leading space either way.
                if (mRepeatObj.getMon() == 1) {
                    mRepeat += "  " + context.getResources().getString(R.string.Mon);
                }
                if (mRepeatObj.getTue() == 1) {
                    mRepeat += ", " + context.getResources().getString(R.string.Tue);
                }
                if (mRepeatObj.getWed() == 1) {
                    mRepeat += ", " + context.getResources().getString(R.string.Wen);
                }
                if (mRepeatObj.getThu() == 1) {
                    mRepeat = mRepeat + ", " + context.getResources().getString(R.string.Thr);
                }
                if (mRepeatObj.getFri() == 1) {
                    mRepeat = mRepeat + ", " + context.getResources().getString(R.string.Fri);
                }
                if (mRepeatObj.getSat() == 1) {
                    mRepeat = mRepeat + ", " + context.getResources().getString(R.string.Sat);
                }
                if (mRepeatObj.getSun() == 1) {
                    mRepeat = mRepeat + ", " + context.getResources().getString(R.string.Sun);
                }
                // For example, with day labels Mon and Wed the buffer is "  Mon, Wed" and shows "
                // Mon, Wed"; with Tue and Fri it is ", Tue, Fri" and shows " Tue, Fri".
                holder.textRepeat.setText("" + mRepeat.substring(1));
            }else {
                holder.textRepeat.setText(context.getString(R.string.repeat_list_error));
            }
        } else {
            holder.textRepeat.setText(context.getString(R.string.never_repeat));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView textTimeName, textRepeat, textTime;
        ImageView imageTime;
    }
}
