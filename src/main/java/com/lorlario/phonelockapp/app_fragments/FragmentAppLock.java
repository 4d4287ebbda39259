/*
 * Lists apps from the local database and lets the user lock or unlock all of them at once, search
 * the list and sort it by name. GetApplicationList reads the rows and the all-locked flag on a
 * background thread, then loadApplicationList binds them to a list adapter. The menu's lock-all
 * item and the checkbox both run the same permission checks before a confirm dialog. A confirmed
 * action either runs LockerAllApp or, when Type is 1 and no backup password is stored, starts
 * pattern creation, whose result onActivityResult saves. AppDetailsList and allLocked are shared
 * by the tasks, the sort handlers and the bulk lock methods.
 */
package com.lorlario.phonelockapp.app_fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlario.phonelockapp.AppPermissionActivity;
import com.lorlario.phonelockapp.PasswordSaveActivity;
import com.lorlario.phonelockapp.R;
import com.lorlario.phonelockapp.UpgradeToPremiumActivity;
import com.lorlario.phonelockapp.app_adapters.AppDetailsListAdapter;
import com.lorlario.phonelockapp.app_objects.AppDetails;
import com.lorlario.phonelockapp.app_objects.Globals;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;
import com.lorlario.phonelockapp.interfaces.CreatepatternpassListener;

import haibison.android.lockpattern.LockPatternActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements CreatepatternpassListener, so other code can ask this fragment to start pattern
 * creation through presentpattern_class.
 */
public class FragmentAppLock extends Fragment implements CreatepatternpassListener {
    private static final String tag = "FragmentAppLock";

    private ListView mListViewApp;
    private View mView;
    private AppDetailsListAdapter mAdapter;

    private CheckBox mCheckBoxAllLock;
    private ProgressBar mProgressBar,mProgressBarSort, mProgressBarLocker;

    private TextView mTextViewLoading;
    private LinearLayout mLayoutBottomActionBar, mLayoutPB;


    /**
     * Holds the rows shown in the list. GetApplicationList replaces it with the database result,
     * the sort buttons reorder it in place, and loackedALL and unLoackedALL walk it on a
     * background thread.
     */
    private ArrayList<AppDetails> AppDetailsList = new ArrayList<>();


    private EditText mEditTextSearch;
    private ImageView mImageViewSearch, mImageViewSort;
    InputMethodManager imm;


    private ActionBar mActionbar;

    private RelativeLayout rLayoutAd;

    /**
     * isSearched tracks whether the search field is open. isSort picks the next sort direction:
     * false sorts ascending on the next click and then becomes true.
     */
    private boolean isSearched = false, isSort = false;

    /**
     * The request code that onActivityResult matches to recognise a returning pattern-creation
     * screen.
     */
    private static final int REQ_CREATE_PATTERN = 896;
    /**
     * Holds the pattern chars from the last successful pattern creation.
     */
    private char[] savedPattern;

    private final int B_CODE = 11;


    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_app_lock, null);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        // initGloble looks views up in mView, so it must run after the inflate above has set
        // mView.
        initGloble();

        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.applock_menu, menu);
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            // Ties the toolbar SearchView to the host activity's searchable configuration.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        if (mAdapter != null) {
                            // Filtering runs asynchronously and the listener fires once it is
                            // done. When no rows match, the spinner is hidden and the empty view
                            // shows the no-match text in place of the loading text.
                            mAdapter.getFilter().filter(newText, new Filter.FilterListener() {
                                public void onFilterComplete(int count) {
                                    if (count == 0) {
                                        mProgressBar.setVisibility(View.GONE);
                                        mTextViewLoading.setText(getActivity().getString(R.string.no_match_found));
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                    // Returning false leaves further handling of the query to the SearchView
                    // itself.
                    return false;
                }
            });

        } catch (Exception e) {

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This runs every time the menu is invalidated. refreshUI invalidates it in onResume, so
        // the premium item disappears once the user has become premium.
        if (Utility.isUserPremium(getContext())) {
            menu.findItem(R.id.action_premium).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_premium) {
            // The upgrade either opens an external browser or opens the in-app upgrade screen, as
            // Utility decides.
            if (Utility.isOpenPageFlow(getContext())) {
                Utility.OpenInExternalBrowser(getContext());
            } else {
                startActivity(new Intent(getContext(), UpgradeToPremiumActivity.class));
            }
        }

        if (id == R.id.action_lock_all) {
            // The three checks run in this order, and the first one that fails ends the action. A
            // failed overlay check opens AppPermissionActivity with permission 1 and a failed
            // accessibility check opens it with permission 2, both with where 1. A failed
            // auto-start check only returns here.
            if (!Utility.hasAutoStartPermission(getActivity())) {
                return super.onOptionsItemSelected(item);
            }

            if (!Utility.isHaveManageOverlayPermission(getActivity())) {
                Intent intent = new Intent(getActivity(), AppPermissionActivity.class);
                intent.putExtra("permission", 1);
                intent.putExtra("where", 1);
                getActivity().startActivity(intent);
                return super.onOptionsItemSelected(item);
            }

            if (!Utility.isHaveAccessibilityPermission(getActivity())) {
                Intent intent = new Intent(getActivity(), AppPermissionActivity.class);
                intent.putExtra("permission", 2);
                intent.putExtra("where", 1);
                getActivity().startActivity(intent);
                return super.onOptionsItemSelected(item);
            }

            if (Utility.checkForPattern(getContext())) {
                String message;
                // The flag is read again from the database, so the wording and the action follow
                // the current state. When every app is locked, the dialog asks about unlocking and
                // OK runs LockerAllApp(2). Otherwise it asks about locking and OK runs
                // LockerAllApp(1).
                allLocked = DatabaseFunctions.isAllAppLocked(0);
                if (allLocked)
                    message = getString(R.string.are_you_sure_unlock_all_apps);
                else
                    message = getString(R.string.are_you_sure_lock_all_apps);

                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    builder.setCancelable(false);
                    builder.setMessage(message);
                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                    String password = PreferenceData.getStringPrefs("backuppassword", getActivity());
                                    int type = PreferenceData.getIntPref("Type", getActivity());
                                    // This check comes before the lock-or-unlock choice. With Type
                                    // 1 and no backup password, OK starts pattern creation
                                    // whichever message was shown.
                                    if (type == 1 && password == null) {
                                        final Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, getActivity(),
                                                LockPatternActivity.class);
                                        startActivityForResult(intent, REQ_CREATE_PATTERN);
                                    } else {
                                        new LockerAllApp(allLocked ? 2 : 1).execute();
                                    }
                                }
                            });
                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();


                } catch (Exception e) {
                }


            } else {
                // When checkForPattern is false, no dialog appears and Utility shows its own
                // app-lock alert.
                Utility.alerForAppLock(getContext());
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On a local "LockIntent" broadcast, the rows are redrawn from the current list.
     * GetApplicationList does not run again.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logcat.e(tag, "onReceive broadcast");
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }


        }
    };

    @Override
    public void onResume() {
        refreshUI();
        // The receiver is registered here and unregistered in onPause, so broadcasts are only
        // handled while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("LockIntent"));
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    private void refreshUI() {
        // Invalidating makes onPrepareOptionsMenu run again, which refreshes whether the premium
        // item is visible.
        getActivity().invalidateOptionsMenu();

    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Binds the views, sets the action-bar title, starts the app-list load and attaches the
     * search, lock-all and sort listeners. It needs mView to be already inflated.
     */
    public void initGloble() {

        mCheckBoxAllLock = (CheckBox) mView.findViewById(R.id.check_locker);
        mImageViewSearch = (ImageView) mView.findViewById(R.id.image_search);
        mImageViewSort = (ImageView) mView.findViewById(R.id.image_sort);
        mEditTextSearch = (EditText) mView.findViewById(R.id.edittext_search);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        mListViewApp = (ListView) mView.findViewById(R.id.list_app);
        mCheckBoxAllLock.setChecked(false);
        mTextViewLoading = (TextView) mView.findViewById(R.id.textview_loading);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar1);
        mProgressBarSort = (ProgressBar) mView.findViewById(R.id.progressbar_sort);
        mProgressBarLocker = (ProgressBar) mView.findViewById(R.id.progressbar_locker);

        mLayoutPB = (LinearLayout) mView.findViewById(R.id.layout_pb);
        mLayoutBottomActionBar = (LinearLayout) mView.findViewById(R.id.layout_actionbar);
        // The list's empty view is mLayoutPB. Its spinner and text show loading, no applications
        // or no match, depending on which path last wrote mTextViewLoading.
        mLayoutBottomActionBar.setVisibility(View.GONE);
        mListViewApp.setEmptyView(mLayoutPB);

        mActionbar = getActionBar();
        // The title is also stored in Globals.ActionBarTitle, where other code can read it.
        Globals.ActionBarTitle = getActivity().getString(R.string.app_lock);
        if (mActionbar != null) {
            mActionbar.setTitle(Globals.ActionBarTitle);
            mActionbar.setSubtitle(null);
        }
        try {
            // The load starts each time the view is created. Until it finishes, the list has no
            // adapter, so the empty view shows the loading state.
            new GetApplicationList(getActivity()).execute();
        } catch (Exception e) {
        }

        mImageViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click opens the search field and hides the lock-all checkbox and the
                // sort icon. The next click reverses that. Opening the field attaches textWatcher
                // and forces the soft keyboard up.
                if (!isSearched) {
                    isSearched = true;
                    mEditTextSearch.setVisibility(View.VISIBLE);
                    mCheckBoxAllLock.setVisibility(View.GONE);
                    mImageViewSort.setVisibility(View.GONE);
                    mEditTextSearch.addTextChangedListener(textWatcher);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    mEditTextSearch.requestFocus();
                } else {
                    isSearched = false;
                    mEditTextSearch.setVisibility(View.GONE);
                    mCheckBoxAllLock.setVisibility(View.VISIBLE);
                    mImageViewSort.setVisibility(View.VISIBLE);
                }
            }

        });

        mCheckBoxAllLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box. It is set back here, so a refused step or
                // a cancelled dialog leaves it as it was; LockerAllApp sets it once the run is done.
                final boolean lockAll = mCheckBoxAllLock.isChecked();
                mCheckBoxAllLock.setChecked(!lockAll);

                // The same permission chain as the menu's lock-all item runs here. Each early
                // return leaves the box restored by the line above.
                if (!Utility.hasAutoStartPermission(getActivity())) {
                    return;
                }

                if (!Utility.isHaveManageOverlayPermission(getActivity())) {
                    Intent intent = new Intent(getActivity(), AppPermissionActivity.class);
                    intent.putExtra("permission", 1);
                    intent.putExtra("where", 1);
                    getActivity().startActivity(intent);
                    return;
                }

                if (!Utility.isHaveAccessibilityPermission(getActivity())) {
                    Intent intent = new Intent(getActivity(), AppPermissionActivity.class);
                    intent.putExtra("permission", 2);
                    intent.putExtra("where", 1);
                    getActivity().startActivity(intent);
                    return;
                }


                // lockAll holds the state this click asked for. Checked means the user asked to lock
                // everything, and unchecked means unlock everything.
                if (lockAll) {
                    String message = getString(R.string.are_you_sure_lock_all_apps);

                    // The menu item's path builds its dialog with MyAlertDialogStyle, but this
                    // dialog uses the default theme and the fixed labels "Yes" and "Cancel".
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(message);
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            String password = PreferenceData.getStringPrefs("backuppassword", getActivity());
                            int type = PreferenceData.getIntPref("Type", getActivity());
                            // This path creates a pattern first only when the stored Type is 1 and
                            // no backup password exists. Otherwise it locks every app at once.
                            if (type == 1 && password == null) {
                                final Intent intent = new Intent(
                                        LockPatternActivity.ACTION_CREATE_PATTERN, null, getActivity(),
                                        LockPatternActivity.class);
                                startActivityForResult(intent, REQ_CREATE_PATTERN);
                            } else {
                                new LockerAllApp(1).execute();
                            }

                        }
                    });
                    // A null listener means Cancel only dismisses the dialog, so the checkbox
                    // keeps the state restored earlier.
                    alert.setNegativeButton("Cancel", null);
                    alert.show();
                } else {
                    String message = getString(R.string.are_you_sure_unlock_all_apps);
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(message);
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Unlocking never asks for a pattern on this path, unlike the menu
                            // item's path.
                            new LockerAllApp(2).execute();

                        }
                    });
                    alert.setNegativeButton("Cancel", null);
                    alert.show();
                }
            }
        });

        mImageViewSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks alternate between sorting A to Z and Z to A, starting with A to Z. The
                // sort reorders AppDetailsList in place, then the adapter is told to redraw.
                if (isSort) {
                    sortByNameDesc();
                    isSort = false;
                } else {
                    sortByNameAsc();
                    isSort = true;
                }
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Filters the adapter on each keystroke. When the filter leaves no rows, the no-match text
        // replaces the loading text in the empty view.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mAdapter != null) {
                mAdapter.getFilter().filter(s, new Filter.FilterListener() {
                    public void onFilterComplete(int count) {
                        if (count == 0) {
                            mProgressBar.setVisibility(View.GONE);
                            mTextViewLoading.setText(getActivity().getString(R.string.no_match_found));
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the pattern screen is handled. If the user cancels,
        // nothing is saved and no bulk lock runs.
        if (requestCode == REQ_CREATE_PATTERN) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the returned intent is expected to carry the pattern extra, because
                // its length is read straight away.
                savedPattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                String pass = "";
                // Each pattern char is followed by a space, so the chars '0', '1', '2' become "0 1
                // 2 ", trailing space included.
                for (int i = 0; i < savedPattern.length; i++) {
                    pass = pass + savedPattern[i] + " ";
                }
                // The pattern string is stored as the "locker" value with Type 1. Then the
                // password screen opens in create mode. No bulk lock runs on this path.
                savePreferences(pass, 1);

                Intent intent = new Intent(getActivity(), PasswordSaveActivity.class);
                intent.putExtra("CreatePassword", true);
                startActivity(intent);
            }
        }
    }


    /**
     * String.compareTo is case-sensitive and compares code points. "Zoom" sorts before "apple",
     * because 'Z' (90) is less than 'a' (97). An app with a null name would throw here.
     */
    public void sortByNameAsc() {
        Collections.sort(AppDetailsList, new Comparator<AppDetails>() {
            @Override
            public int compare(AppDetails lhs, AppDetails rhs) {
                return lhs.getAppName().compareTo(rhs.getAppName());
            }
        });
    }

    /**
     * Swapping the operands of the ascending comparator reverses the order. With the same case
     * rule, "apple" now comes before "Zoom".
     */
    public void sortByNameDesc() {

        Collections.sort(AppDetailsList, new Comparator<AppDetails>() {
            @Override
            public int compare(AppDetails lhs, AppDetails rhs) {
                return rhs.getAppName().compareTo(lhs.getAppName());
            }
        });

    }

    /**
     * Runs a bulk lock or unlock off the UI thread. A lockerType other than 1 or 2 does no
     * database work and leaves the checkbox unchanged when it finishes.
     */
    public class LockerAllApp extends AsyncTask<Integer, Void, String> {
        // 1 locks all apps, 2 unlocks all apps
        int lockerType;

        LockerAllApp(int type) {
            this.lockerType = type;
        }

        @Override
        protected void onPreExecute() {
            // The checkbox is hidden while the task runs, so it cannot start a second run, and a
            // spinner shows in its place.
            mProgressBarLocker.setVisibility(View.VISIBLE);
            mCheckBoxAllLock.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            if (lockerType == 1) {
                loackedALL();
            } else if (lockerType == 2) {
                unLoackedALL();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressBarLocker.setVisibility(View.GONE);
            mCheckBoxAllLock.setVisibility(View.VISIBLE);
            // Once the run is done, the checkbox and allLocked are set to match what was
            // requested. The adapter is then redrawn so each row shows its new state.
            if (lockerType == 1) {
                mCheckBoxAllLock.setChecked(true);
                allLocked = true;
            } else if (lockerType == 2) {
                mCheckBoxAllLock.setChecked(false);
                allLocked = false;
            }
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Writes a default-lock row with flag 1 for each listed app, by name and package. An exception
     * stops the loop without any message, so the apps after the failing one stay as they were.
     */
    public void loackedALL() {
        try {
            if (AppDetailsList != null) {
                if (AppDetailsList.size() > 0) {
                    for (int i = 0; i < AppDetailsList.size(); i++) {
                        DatabaseFunctions.saveDefaultLock(AppDetailsList.get(i).getAppName(), AppDetailsList.get(i).getPackageName(), 1);
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Removes each listed package from the default-application table. An exception ends the loop
     * early in the same way as in loackedALL.
     */
    public void unLoackedALL() {
        try {
            if (AppDetailsList != null) {
                if (AppDetailsList.size() > 0) {
                    for (int i = 0; i < AppDetailsList.size(); i++) {
                        DatabaseFunctions.deletePackageFromDefaultApplication(AppDetailsList.get(i).getPackageName());
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * The context argument is not used. The intent is built from the fragment's activity, so the
     * result comes back to this fragment's onActivityResult.
     */
    @Override
    public void presentpattern_class(Context context) {
        final Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, getActivity(),
                LockPatternActivity.class);
        startActivityForResult(intent, REQ_CREATE_PATTERN);
    }

    /**
     * Builds a new adapter over AppDetailsList each time it is called. An empty or null list shows
     * the no-applications text instead. Any exception is logged rather than thrown.
     */
    public void loadApplicationList(Context mContext) {

        try {
            if (AppDetailsList != null && AppDetailsList.size() > 0) {
                mAdapter = new AppDetailsListAdapter(mContext, AppDetailsList);
                mListViewApp.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                mProgressBar.setVisibility(View.GONE);
                mTextViewLoading.setText(getActivity().getString(R.string.no_aaplications));
            }
        } catch (Exception e) {
            Logcat.e(tag, "loadApplicationList Error" + e.toString());
        }
    }


    /**
     * Written by GetApplicationList on a background thread, by the menu handler before its dialog,
     * and by LockerAllApp when it finishes. The menu's OK button reads it to choose lock or
     * unlock.
     */
    boolean allLocked = false;

    /**
     * Shows the loading state, reads the apps and the all-locked flag from the database, then
     * binds the rows. A database exception makes doInBackground return null, which onPostExecute
     * treats the same as an empty list.
     */
    public class GetApplicationList extends AsyncTask<Void, Void, ArrayList<AppDetails>> {
        Context mContext;

        public GetApplicationList(Context context) {
            super();
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mLayoutBottomActionBar.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mTextViewLoading.setText(getActivity().getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AppDetails> doInBackground(Void... voids) {
            try {
                // isAllAppLocked is called with the same 0 argument as getApps.
                allLocked = DatabaseFunctions.isAllAppLocked(0);
                return DatabaseFunctions.getApps(0);
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<AppDetails> list) {
            try {
                if (list != null) {
                    // Both the empty result and the null result hide the spinner and show the
                    // no-applications text, so the empty view stops looking like it is loading.
                    if (list.size() > 0) {
                        AppDetailsList = new ArrayList<>();
                        AppDetailsList = list;
                        loadApplicationList(mContext);
                    } else {
                        mLayoutBottomActionBar.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        mTextViewLoading.setText(getActivity().getString(R.string.no_aaplications));
                    }
                } else {
                    mLayoutBottomActionBar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mTextViewLoading.setText(getActivity().getString(R.string.no_aaplications));
                }
            } catch (Exception e) {
                Logcat.e(tag, "onPostExecute Error:" + e.toString());
            }

            super.onPostExecute(list);
        }
    }


    /**
     * Writes the pattern string under "locker" and the type under "Type". Once Type is 1, the
     * lock-all dialogs decide whether to ask for a pattern based only on whether a backup password
     * is stored.
     */
    public void savePreferences(String pass, int typePin) {
        PreferenceData.setStringPrefs("locker", getActivity(), pass);
        PreferenceData.setIntPref("Type", getActivity(), typePin);
    }
}
