/*
 * Backs a list of three lock types built in a fixed order: password at 0, pattern at 1 and
 * fingerprint at 2. mSelectedType holds the chosen position. The matching row shows an active icon
 * and a filled radio image, and the other rows show inactive ones. Clicking a row stores its
 * position and redraws all rows, and the caller reads the choice back through getSelectedType.
 */
package com.lorlario.phonelockapp.app_adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlario.phonelockapp.R;

import java.util.ArrayList;

/**
 * This class acts a adapter for Security Type list
 *
 */

public class LockTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<String> mLockTypes;
    /**
     * Starts as the constructor's type argument; a value outside 0 to 2 leaves every row
     * unselected until a click.
     */
    private int mSelectedType;

    public LockTypeAdapter(Context context, int type) {
        this.context = context;
        mLockTypes = new ArrayList<String>();
        mLockTypes.add(context.getString(R.string.password));
        mLockTypes.add(context.getString(R.string.pattern));
        mLockTypes.add(context.getString(R.string.fingerprint));
        mInflater = LayoutInflater.from(context);
        mSelectedType = type;

    }

    @Override
    public int getCount() {
        return mLockTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mLockTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedType() {
        return mSelectedType;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_lock_type, null);
            holder = new ViewHolder();
            holder.textLockType = (TextView) convertView.findViewById(R.id.textview_lock);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_lock_type);
            holder.imageSelector = (ImageView) convertView.findViewById(R.id.imageview_selector);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // Every branch sets both images, so a recycled row drops the old selection.
        if (position == mSelectedType) {
            holder.imageView.setImageResource(getLockIcon(position, true));
            holder.imageSelector.setImageResource(R.drawable.radio_butt_on);
        } else {
            holder.imageView.setImageResource(getLockIcon(position, false));
            holder.imageSelector.setImageResource(R.drawable.radio_butt_off);
        }

        holder.textLockType.setText(mLockTypes.get(position) + "");

        // The whole row is clickable. The listener is replaced on each bind so it captures the
        // current position, and notifyDataSetChanged makes both the old and the new selected rows
        // rebind.
        convertView.setOnClickListener(new View.OnClickListener() {

            // TargetApi only silences lint; it does not limit where the handler runs.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                mSelectedType = position;
                notifyDataSetChanged();
            }
        });


        return convertView;
    }

    /**
     * Maps a position to an icon pair. Any position other than 0 or 1 gets the fingerprint icons,
     * so position 2 takes the default branch.
     */
    private int getLockIcon(int position, boolean selected) {
        switch (position) {
            case 0:
                return selected ? R.drawable.choose_lock_password_active : R.drawable.choose_lock_password;
            case 1:
                return selected ? R.drawable.choose_lock_pattern_active : R.drawable.choose_lock_pattern;
            default:
                return selected ? R.drawable.choose_lock_fingerprint_active : R.drawable.choose_lock_fingerprint;

        }
    }

    private class ViewHolder {
        TextView textLockType;
        ImageView imageView, imageSelector;


    }
}
