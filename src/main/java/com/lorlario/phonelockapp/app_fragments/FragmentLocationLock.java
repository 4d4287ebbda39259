/*
 * Shows the saved location locks as a list, loads them on a background task and lets the user
 * create, open or delete one. onCreateView sets the action bar title, turns on the options menu
 * and calls initGloble. initGloble wires the button and list listeners and starts GetLocationList,
 * whose onPostExecute stores the rows in the static mLocationList and builds the adapter through
 * loadLocationList. onResume rebuilds the adapter from whatever list is held at that moment,
 * without reading storage again. A delete removes the row from the database and from
 * mLocationList, then rebuilds the adapter. A premium menu entry is shown only to users who are
 * not premium.
 */
package com.lorlario.phonelockapp.app_fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorlario.phonelockapp.CreateLockLocationActivity;
import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.UpgradeToPremiumActivity;
import com.lorlario.phonelockapp.app_adapters.LocationListAdapter;
import com.lorlario.phonelockapp.app_objects.Globals;
import com.lorlario.phonelockapp.app_objects.LocationLockDetail;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

public class FragmentLocationLock extends Fragment {

    private static final String tag = "FragmentLocationLock";
    private static final int B_CODE = 11;
    private View mView;
    private LinearLayout mLayoutPB, mLayoutEmptyState;
    private ListView mListViewLocation;
    private FloatingActionButton mButtonCreateLocation;

    private ActionBar mActionbar;
    private ProgressBar mProgressBar;
    /**
     * Both fields are static, so they are shared by every instance of this fragment and outlive
     * its view. Click positions index mLocationList, so the adapter must be built over this same
     * list object for a position to point at the right row.
     */
    public static LocationListAdapter mAdapter;
    public static ArrayList<LocationLockDetail> mLocationList;
    private RelativeLayout rLayoutAd;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout params of the layout are not resolved
        // against the container.
        mView = inflater.inflate(R.layout.fragment_location_lock, null);
        mActionbar = getActionBar();
        // The shared title is stored before the null check, so it is updated even when the host
        // has no support action bar.
        Globals.ActionBarTitle = getActivity().getString(R.string.location_lock);
        if (mActionbar != null) {
            mActionbar.setTitle(Globals.ActionBarTitle);
            mActionbar.setSubtitle(null);
        }
        setHasOptionsMenu(true);
        initGloble();
        return mView;
    }

    private ActionBar getActionBar() {
        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public void initGloble() {
        mListViewLocation = (ListView) mView.findViewById(R.id.list_location);
        mLayoutPB = (LinearLayout) mView.findViewById(R.id.layout_pb);
        mLayoutEmptyState = (LinearLayout) mView
                .findViewById(R.id.layout_empty_state);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar1);

        // The progress layout is the list's empty view, so it shows while no rows are bound;
        // loadLocationList and onPostExecute hide it explicitly once loading ends.
        mListViewLocation.setEmptyView(mLayoutPB);
        mButtonCreateLocation = (FloatingActionButton) mView
                .findViewById(R.id.fab_create_location);

        // Starts CreateLockLocationActivity with no extras, unlike the item click, which passes
        // the row's Id, Name and Position.
        mButtonCreateLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent in = new Intent(getActivity(),
                            CreateLockLocationActivity.class);
                    getActivity().startActivity(in);
                } catch (Exception ex) {
                    Logcat.e(tag, "mButtonCreateLocation Exception: "
                            + ex.toString());
                }
            }
        });

        mListViewLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                Intent in = new Intent(getActivity(), CreateLockLocationActivity.class);
                // Every extra is turned into a String with "" +, so the receiving activity must
                // read the id and position as strings. For example, row 2 with id 7 sends "7" and
                // "2".
                in.putExtra("Id", "" + mLocationList.get(position).getId());
                in.putExtra("Name", "" + mLocationList.get(position).getName());
                in.putExtra("Position", "" + position);
                startActivity(in);
            }
        });

        mListViewLocation.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long arg3) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity(), R.style.MyAlertDialogStyle);
                    // The dialog can't be cancelled by back or an outside tap, so it closes only
                    // through one of its two buttons.
                    builder.setCancelable(false);
                    builder.setMessage("" + getActivity().getString(R.string.want_to_delete_time));

                    /**
                     * set text for positive button
                     */
                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                    // The position was captured when the long press happened. The
                                    // row is first deleted from the database by its id, then
                                    // removed at the same index from the list, and then the
                                    // adapter is rebuilt. For example, deleting position 1 of 3
                                    // rows leaves 2 rows; deleting the last row makes
                                    // loadLocationList show the empty state.
                                    DatabaseFunctions.deleteLocation(mLocationList.get(position).getId());
                                    mLocationList.remove(position);
                                    mAdapter.notifyDataSetChanged();
                                    loadLocationList(getActivity());

                                }
                            });

                    /**
                     * set text for negative button
                     */
                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.create().show();
                } catch (Exception ex) {
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });

        new GetLocationList(getActivity()).execute();
    }

    /**
     * Hides the loader, then builds a new adapter over mLocationList when it has rows, or
     * otherwise shows the empty state. Any exception is logged and not rethrown.
     */
    public void loadLocationList(Context context) {
        try {
            if (mLayoutPB != null) {
                mLayoutPB.setVisibility(View.GONE);
            }
            // mLocationList can still be null when onResume runs before GetLocationList delivers.
            // The empty state then shows until the task finishes.
            if (mLocationList != null && mLocationList.size() > 0) {
                mAdapter = new LocationListAdapter(context, mLocationList);
                mListViewLocation.setAdapter(mAdapter);
                mLayoutEmptyState.setVisibility(View.GONE);
            } else {
                mLayoutEmptyState.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Logcat.e(tag, "loadApplicationList Error" + ex.toString());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // onResume calls refreshUI, which invalidates the menu so this check runs again, for
        // example after the user returns from the upgrade screen.
        if(Utility.isUserPremium(getContext()))
            menu.findItem(R.id.action_premium).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Utility.isOpenPageFlow chooses between opening an external browser and starting
        // UpgradeToPremiumActivity. Either way the call falls through to super's result.
        if (i == R.id.action_premium) {
            /*
            Utility Method to check for app link.
             */
            if(Utility.isOpenPageFlow(getContext()))
            {
                Utility.OpenInExternalBrowser(getContext());
            }
            else {
                startActivity(new Intent(getContext(),UpgradeToPremiumActivity.class));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The list is rebuilt from memory on every resume, so changes made elsewhere show only if
        // they reached mLocationList.
        loadLocationList(getActivity());
        refreshUI();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void refreshUI() {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * This is an inner class, so it can reach the fragment's views. onPreExecute shows the
     * progress bar, and doInBackground reads the rows off the main thread.
     */
    public class GetLocationList extends
            AsyncTask<Void, Void, ArrayList<LocationLockDetail>> {

        Context mContext;

        public GetLocationList(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<LocationLockDetail> doInBackground(Void... arg0) {
            try {
                return LocationLockDetail.getLocationList(mContext);
            } catch (Exception ex) {

                // An exception while reading gives null, which onPostExecute handles the same way
                // as an empty result.
                return null;
            }
        }

        /**
         * This still overrides AsyncTask.onPostExecute without the annotation, because the
         * signature matches.
         */
        protected void onPostExecute(ArrayList<LocationLockDetail> result) {
            try {
                mProgressBar.setVisibility(View.GONE);
                mLayoutPB.setVisibility(View.GONE);
                if (result != null && result.size() > 0) {
                    // A non-empty result replaces the shared list, and loadLocationList builds the
                    // adapter over it.
                    mLocationList = result;
                    loadLocationList(mContext);
                    mLayoutEmptyState.setVisibility(View.GONE);
                } else {
                    // On an empty or failed load, a non-null empty list and a matching adapter are
                    // installed. This keeps later notifyDataSetChanged and index calls working
                    // against a real list.
                    mLocationList = new ArrayList<LocationLockDetail>();
                    mAdapter = new LocationListAdapter(mContext, mLocationList);
                    mListViewLocation.setAdapter(mAdapter);
                    mLayoutEmptyState.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                Logcat.e(tag, "onPostExecute Error" + ex.toString());
            }
            super.onPostExecute(result);
        }

    }

}
