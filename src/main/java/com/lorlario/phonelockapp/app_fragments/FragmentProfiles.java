/*
 * Lists lock profiles, loads them on a background task and lets the user add, open or delete a
 * profile. Adding works only when Utility.checkForPattern passes; otherwise Utility.alerForAppLock
 * is shown. A new name is saved, read back by name to get its id, added to the list, given a
 * detail row, and then opened in AddLockProfileActivity. Here the list and adapter are instance
 * fields, not static. onResume rebuilds the adapter from the list held in memory. A delete removes
 * the database row and the list entry, then rebuilds the adapter.
 */
package com.lorlario.phonelockapp.app_fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlario.phonelockapp.AddLockProfileActivity;
import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.UpgradeToPremiumActivity;
import com.lorlario.phonelockapp.app_adapters.ProfileListAdapter;
import com.lorlario.phonelockapp.app_objects.Globals;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.util.ArrayList;

public class FragmentProfiles extends Fragment {

    private static final String tag = "FragmentProfiles";
    private static final int B_CODE = 11;
    private View mView;
    private LinearLayout mLayoutPB, mLayoutEmptyState;
    private TextView mTextViewLoading;
    private ListView mListViewProfile;
    private FloatingActionButton mButtonProfile;
    private ActionBar mActionbar;
    private ProgressBar mProgressBar;
    private ProfileListAdapter mAdapter;

    private ArrayList<ProfileInformation> mProfileList;
    private int selectedItem;
    private RelativeLayout rLayoutAd;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the root layout params of the layout are not resolved against the
        // container.
        mView = inflater.inflate(R.layout.fragment_profiles, null);
        mActionbar = getActionBar();
        Globals.ActionBarTitle = getActivity().getString(R.string.profiles);
        if (mActionbar != null) {
            mActionbar.setTitle(Globals.ActionBarTitle);
            mActionbar.setSubtitle(null);
        }
        setHasOptionsMenu(true);
        initGloble();
        return mView;
    }

    private ActionBar getActionBar() {
        // The host must be an AppCompatActivity, or the cast throws.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public void initGloble() {
        mListViewProfile = (ListView) mView.findViewById(R.id.list_profile);
        mLayoutPB = (LinearLayout) mView.findViewById(R.id.layout_pb);
        mLayoutEmptyState = (LinearLayout) mView.findViewById(R.id.layout_empty_state);
        mTextViewLoading = (TextView) mView.findViewById(R.id.textview_loading);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar1);

        // The loading panel acts as the list's empty view until an adapter with rows is set.
        mListViewProfile.setEmptyView(mLayoutPB);
        mButtonProfile = (FloatingActionButton) mView.findViewById(R.id.fab);
        mButtonProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new profile can only be added when this pattern check passes.
                if(Utility.checkForPattern(getContext()))
                {
                    askProfileName();
                }
                else {
                    Utility.alerForAppLock(getContext());
                }

            }
        });

        mListViewProfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                selectedItem = position;
                Intent intent = new Intent(getActivity(), AddLockProfileActivity.class);
                intent.putExtra("ProfileId", "" + mProfileList.get(position).getId());
                intent.putExtra("ProfileName", mProfileList.get(position).getProfileName());
                // isActive is stored as an int: 1 sends true, and any other value sends false. The
                // id is sent as a String.
                if (mProfileList.get(position).getIsActive() == 1) {
                    intent.putExtra("isactive", true);
                } else {
                    intent.putExtra("isactive", false);
                }
                startActivity(intent);
            }
        });

        mListViewProfile.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // This is the platform AlertDialog, which stays cancellable. Its buttons dismiss
                // it on their own, so the empty negative handler just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.want_to_delete_profile));

                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The row is deleted from the database by id, then removed at the captured
                        // index, and the adapter is rebuilt. If no rows are left, loadProfileList
                        // shows the empty state.
                        DatabaseFunctions.deleteProfile(mProfileList.get(position).getId());
                        mProfileList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        loadProfileList(getActivity());
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();
                return true;
            }
        });

        new GetProfileList(getActivity()).execute();
    }

    /**
     * Asks for a profile name in a dialog with a single text field and creates the profile when OK
     * is pressed with a non-blank name.
     */
    public void askProfileName() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                getActivity(), R.style.MyAlertDialogStyle);

        builder.setTitle(getString(R.string.Add_newprofile));

        final EditText input = new EditText(getActivity());
        input.setHint(getString(R.string.profilename));
        // These padding values are raw pixels, not dp.
        input.setPadding(60, 40, 60, 40);
        builder.setView(input);

        builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The name is trimmed, so a name made only of spaces counts as empty and shows the
                // profile_name_required toast.
                String profileName = input.getText().toString().trim();
                if (!profileName.equals("")) {
                    // If the save fails, or the lookup by name returns null, nothing more happens,
                    // and the dialog is already closed.
                    boolean isAdded = DatabaseFunctions.saveProfile(profileName, 0);
                    if (isAdded) {
                        ProfileInformation info = DatabaseFunctions.isProfileAlreadyCreated(profileName);
                        if (info != null) {
                            // When the list is null or empty, mAdapter may never have been set,
                            // because GetProfileList's empty branch assigns neither the list nor
                            // the adapter. So a new list and adapter are created instead of
                            // notifying the old ones.
                            if (mProfileList != null && mProfileList.size() > 0) {
                                mProfileList.add(info);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mProfileList = new ArrayList<ProfileInformation>();
                                mProfileList.add(info);
                                mAdapter = new ProfileListAdapter(getActivity(), mProfileList);
                                mListViewProfile.setAdapter(mAdapter);
                            }
                            mLayoutEmptyState.setVisibility(View.GONE);
                            mLayoutPB.setVisibility(View.GONE);
                            // Writes a detail row with fixed starting values for the new id before
                            // the editor opens.
                            DatabaseFunctions.saveProfileDetails(info.getId(), 0,0,0,"Normal");
                            // Unlike the item click, no isactive extra is sent for a new profile.
                            Intent intent = new Intent(getActivity(), AddLockProfileActivity.class);
                            intent.putExtra("ProfileId", "" + info.getId());
                            intent.putExtra("ProfileName", info.getProfileName());
                            getActivity().startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.profile_name_required),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Hides the loader, then binds a new adapter when the list has rows, or otherwise shows the
     * empty state. Any exception is logged and not rethrown.
     */
    public void loadProfileList(Context context) {
        try {
            if (mLayoutPB != null) {
                mLayoutPB.setVisibility(View.GONE);
            }
            if (mProfileList != null && mProfileList.size() > 0) {
                mAdapter = new ProfileListAdapter(context, mProfileList);
                mListViewProfile.setAdapter(mAdapter);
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
        // refreshUI invalidates the menu in onResume so this visibility check runs again.
        if(Utility.isUserPremium(getContext()))
            menu.findItem(R.id.action_premium).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Utility.isOpenPageFlow chooses between an external browser and UpgradeToPremiumActivity.
        // The result comes from super.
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
        // The adapter is rebuilt from the list in memory; storage is read only by the task that
        // initGloble started.
        loadProfileList(getActivity());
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
     * This is an inner task that updates the fragment's views. onPreExecute shows the progress bar
     * and loading text, and doInBackground reads profiles off the main thread.
     */
    public class GetProfileList extends AsyncTask<Void, Void, ArrayList<ProfileInformation>> {

        Context mContext;

        public GetProfileList(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            mTextViewLoading.setText("" + getActivity().getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ProfileInformation> doInBackground(Void... arg0) {
            try {
                return ProfileInformation.getProfileList(mContext);
            } catch (Exception ex) {
                // A failure while reading gives null, which onPostExecute treats like an empty
                // result.
                return null;
            }
        }

        protected void onPostExecute(ArrayList<ProfileInformation> result) {
            try {
                mProgressBar.setVisibility(View.GONE);
                mLayoutPB.setVisibility(View.GONE);

                // On a null or empty result, only the empty state is shown; mProfileList and
                // mAdapter keep their earlier values.
                if (result != null && result.size() > 0) {
                    mProfileList = result;
                    loadProfileList(mContext);
                    mLayoutEmptyState.setVisibility(View.GONE);
                } else {
                    mLayoutEmptyState.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                Logcat.e(tag, "onPostExecute Error" + ex.toString());
            }
            super.onPostExecute(result);
        }
    }

}
