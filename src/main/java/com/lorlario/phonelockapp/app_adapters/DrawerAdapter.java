/*
 * Backs the navigation drawer list, one row per DrawerMenu entry. The row at
 * Globals.SelectedDrawerItemPosition gets the accent background and a bold title, and every other
 * row gets drawer_bg and normal text. The highlight is read only when a row is bound, so a change
 * to that global shows up after the list rebinds, for example after notifyDataSetChanged.
 */
package com.lorlario.phonelockapp.app_adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.app_objects.DrawerMenu;
import com.lorlario.phonelockapp.app_objects.Globals;

import java.util.ArrayList;

/**
 * Adapter to show Drawer list
 */
@SuppressLint("InflateParams")
public class DrawerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so the caller's list and this adapter see the same entries.
     */
    private ArrayList<DrawerMenu> mMenus;

    public DrawerAdapter(Context context, ArrayList<DrawerMenu> menus) {

        this.context = context;
        mMenus = menus;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenus.get(position);
    }

    /**
     * Item ids are just positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are inflated once and then recycled; the ViewHolder in the tag caches the child
        // views.
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_menu, null);
            holder = new ViewHolder();
            holder.textViewItem = (TextView) convertView.findViewById(R.id.text_title);
            holder.iconItem = (ImageView) convertView.findViewById(R.id.image_icon);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_drawer);
            holder.relativeInfo = (RelativeLayout) convertView.findViewById(R.id.relativeData);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // Both branches set background, title, typeface and icon, so a recycled row never keeps
        // the previous row's highlight. Both use getIconResourceForSelect, so only the background
        // and text weight differ.
        if (position == Globals.SelectedDrawerItemPosition) {
            holder.layout.setBackgroundResource(R.color.accent);
            holder.textViewItem.setText(mMenus.get(position).getTitle() + "");
            holder.textViewItem.setTypeface(null, Typeface.BOLD);
            holder.iconItem.setBackgroundResource(mMenus.get(position).getIconResourceForSelect());

        } else {
            holder.layout.setBackgroundResource(R.color.drawer_bg);
            holder.textViewItem.setText(mMenus.get(position).getTitle() + "");
            holder.textViewItem.setTypeface(null, Typeface.NORMAL);
            holder.iconItem.setBackgroundResource(mMenus.get(position).getIconResourceForSelect());

        }
        Activity activity = (Activity) context;
        return convertView;
    }

    public class ViewHolder {
        TextView textViewItem;
        LinearLayout layout;
        ImageView iconItem;
        RelativeLayout relativeInfo;
    }

}
