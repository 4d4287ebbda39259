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

import com.lorlario.phonelockapp.CreateLockTimeActivity;
import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.UpgradeToPremiumActivity;
import com.lorlario.phonelockapp.app_adapters.TimeListAdapter;
import com.lorlario.phonelockapp.app_alarm.AlaramManger;
import com.lorlario.phonelockapp.app_objects.Globals;
import com.lorlario.phonelockapp.app_objects.TimeInfo;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

public class FragmentTimeLock extends Fragment {
    private static final String tag = "FragmentTimeLock";
    private static final int B_CODE = 11;
    private ActionBar mActionbar;
    private ListView mListViewTime;
    public static ArrayList<TimeInfo> mTimeList;
    public static TimeListAdapter mAdapter;
    private LinearLayout mLayoutPB, mLayoutEmptyState;
    private ProgressBar mProgressBar;
    private View mView;
    private FloatingActionButton mButtonCreateTime;
    private RelativeLayout rLayoutAd;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        mView = inflater.inflate(R.layout.fragment_time_lock, null);
        mActionbar = getActionBar();
        Globals.ActionBarTitle = getActivity().getString(R.string.time_lock);
        if (mActionbar != null) {
            mActionbar.setTitle(Globals.ActionBarTitle);
            mActionbar.setSubtitle(null);
        }
        setHasOptionsMenu(true);

        initGloble();
        return mView;
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public void initGloble() {
        mListViewTime = (ListView) mView.findViewById(R.id.list_time);
        mLayoutPB = (LinearLayout) mView.findViewById(R.id.layout_pb);

        mLayoutEmptyState = (LinearLayout) mView.findViewById(R.id.layout_empty_state);

        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar1);
        mListViewTime.setEmptyView(mLayoutPB);

        mButtonCreateTime = (FloatingActionButton) mView.findViewById(R.id.fab_create_time);
        mButtonCreateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateLockTimeActivity.class);
                getActivity().startActivity(intent);
            }
        });

        mListViewTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CreateLockTimeActivity.class);
                intent.putExtra("TimeId", "" + mTimeList.get(position).getId());
                intent.putExtra("Position", "" + position);
                intent.putExtra("TimeName", "" + mTimeList.get(position).getTimeName());
                startActivity(intent);
            }
        });

        mListViewTime.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, long id) {
                try {

                    android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    alertDialog.setCancelable(false);

                    alertDialog.setMessage("" + getActivity().getString(R.string.want_to_delete_lock));
                    alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DatabaseFunctions.deleteTime(mTimeList.get(position).getId());
                            try {
                                AlaramManger.cancelAlaram(getActivity(), Integer.parseInt(AlaramManger.ALARM_ID + "" + mTimeList.get(position).getId()));
                            } catch (Exception e) {}
                            if (mTimeList.get(position).getIsRepeat() == 1) {
                                DatabaseFunctions.deleteTimeRepeat(mTimeList.get(position).getId());
                            }
                            mTimeList.remove(position);
                            mAdapter.notifyDataSetChanged();
                            loadTimeList(getActivity());
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    final android.support.v7.app.AlertDialog dialog = alertDialog.create();
                    dialog.show();
                } catch (Exception e) {

                }

                return true;
            }
        });


        new GetTimeList(getActivity()).execute();
    }


    public void loadTimeList(Context context) {
        try {
            if (mLayoutPB != null)
                mLayoutPB.setVisibility(View.GONE);

            if (mTimeList != null && mTimeList.size() > 0) {
                mAdapter = new TimeListAdapter(context, mTimeList);
                mListViewTime.setAdapter(mAdapter);
                mLayoutEmptyState.setVisibility(View.GONE);
            } else {
                mLayoutEmptyState.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Logcat.e(tag, "loadApplicationList Error" + e.toString());
        }
    }

    public class GetTimeList extends AsyncTask<Void, Void, ArrayList<TimeInfo>> {
        Context mContext;

        public GetTimeList(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<TimeInfo> doInBackground(Void... arg0) {
            try {
                return TimeInfo.getTimeList(mContext);
            } catch (Exception e) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<TimeInfo> mArrayList) {
            try {
                mProgressBar.setVisibility(View.GONE);
                mLayoutPB.setVisibility(View.GONE);
                if (mArrayList != null && mArrayList.size() > 0) {
                    mTimeList = mArrayList;
                    loadTimeList(this.mContext);
                    mLayoutEmptyState.setVisibility(View.GONE);
                } else {
                    mTimeList = new ArrayList<>();
                    mAdapter = new TimeListAdapter(mContext, mTimeList);
                    mListViewTime.setAdapter(mAdapter);
                    mLayoutEmptyState.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                Logcat.e(tag, "onPostExecute Error" + e.toString());
            }
            super.onPostExecute(mArrayList);

        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (Utility.isUserPremium(getContext())) {
            menu.findItem(R.id.action_premium).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_premium) {
            if(Utility.isOpenPageFlow(getContext())) {
                Utility.OpenInExternalBrowser(getContext());
            }
            else {
                startActivity(new Intent(getContext(), UpgradeToPremiumActivity.class));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        loadTimeList(getActivity());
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

}
