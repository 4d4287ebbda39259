/*
 * Lets the user create a new timed lock entry or edit an existing one: a name, a from/to time, a
 * profile picked from a spinner and optional repeat days. onCreate runs setActionBar to read the
 * intent extras, initGloble to load any stored entry, build the two time pickers and start
 * GetProfileList, then setTime to wire the save button. Saving passes a chain of permission
 * checks, validates the name and times, writes the time and repeat rows through DatabaseFunctions,
 * updates FragmentTimeLock's static list and adapter, arms the start alarm and returns to
 * AppMainActivity. A static field exposes the current instance through getInstance.
 */
package com.lorlario.phonelockapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lorlario.phonelockapp.app_adapters.ProfileSpinnerAdapter;
import com.lorlario.phonelockapp.app_alarm.AlaramManger;
import com.lorlario.phonelockapp.app_fragments.FragmentTimeLock;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_objects.ProfileInformation;
import com.lorlario.phonelockapp.app_objects.RepeatInfo;
import com.lorlario.phonelockapp.app_objects.TimeInfo;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

/**
 * Lint's NewApi check is turned off for the whole class; the one notification-policy call in the
 * save handler is guarded by its own SDK_INT check against M.
 */
@SuppressLint("NewApi")
public class CreateLockTimeActivity extends AppCompatActivity {
	private Spinner mSpinnerProfiles;
	private CheckBox mCheckBoxRepeat;
	private LinearLayout mLayoutDays;
	private TextView mTextViewFromTime;
	private TextView mTextViewToTime;
	private ArrayList<ProfileInformation> mProfileList;
	private TimePickerDialog mTimePickerFrom;
	private TimePickerDialog mTimePickerTo;
	private Button mButtonSave;
	private Formatter mFormatter;
	/**
	 * Spinner position recorded by onItemSelected; it stays -1 until the spinner reports a
	 * selection, and the save handler passes it to getItemIdAtPosition.
	 */
	private int mPosition = -1;
	/**
	 * Holds 0 or 1; the checkbox listener sets it, and the save handler recomputes it from the
	 * checkbox and the day flags.
	 */
	private int mIsRepeat = 0;
	private RepeatInfo mRepeatInfo;
	/**
	 * Parsed from mTimeId in initGloble: 0 means a new entry is being created, any other value is
	 * the id of the stored entry being edited.
	 */
	private int mId = -1;
	private EditText mEditTextName;
	private TimeInfo mTimeInfo;
	private ActionBar mActionBar;
	private TextView mtextMon, mtextTue, mtextWed, mtextThu, mtextFri, mtextSat, mtextSun;
	public Dialog dialog;
	private String mTimeId;
	private String mTimeName;

	/**
	 * Day flags, each 0 or 1; setRepeat loads them from a stored row, viewClick toggles them, and
	 * the save handler copies them into a RepeatInfo.
	 */
	private int mon = 0;
	private int tue = 0;
	private int wed = 0;
	private int thu = 0;
	private int fri = 0;
	private int sat = 0;
	private int sun = 0;
	/**
	 * Captured at construction as this activity; used for dialogs, system services and the
	 * permission intents.
	 */
	private Context context = this;
	private RelativeLayout rLayoutAd;
	private ImageView mProfileIcon;
	private ImageView mRepeatIcon;
	private static final String tag = "CreateLockTimeActivity";
	/**
	 * Index string from the intent extras; it is only set when extras exist and is parsed only on
	 * the update path.
	 */
	private String Position;

	/**
	 * 24-hour values; initGloble defaults them to the current time, then overwrites them from the
	 * stored entry or from the time pickers.
	 */
	private int fromHour = 0;
	private int fromMinute = 0;
	private int toHour = 0;
	private int toMinute = 0;
	/**
	 * The stored entry and its repeat row loaded in edit mode; kept apart from mTimeInfo and
	 * mRepeatInfo, which the save handler builds.
	 */
	private TimeInfo timeInfo;
	private RepeatInfo repeatInfo;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the instance being
	 * destroyed.
	 */
	public static CreateLockTimeActivity createTimeActivity;
	/**
	 * Parses the "H:mm" strings built at save; with only hour and minute given, both parsed dates
	 * fall on the same base day, so comparing them compares time of day only.
	 */
	SimpleDateFormat	inputParser = new SimpleDateFormat("HH:mm");


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.setLanguage(this);
		setContentView(R.layout.activity_create_time);
		createTimeActivity = this;

		// Order matters: initGloble parses mTimeId, which setActionBar sets, and setTime uses
		// mButtonSave and fromHour, which initGloble sets.
		setActionBar();
		initGloble();
		setTime();
	}

	public static CreateLockTimeActivity getInstance() {
		// Returns the most recently created instance, or null once that instance has been
		// destroyed.
		return createTimeActivity;
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced it.
		if (createTimeActivity == this) {
			createTimeActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets AppMainActivity's shared flag to true on leaving, as the other exit paths in this
		// activity do.
		AppMainActivity.isPatternTrue = true;
	}

	/**
	 * Shown by GetProfileList when no profiles exist; the dialog is not cancelable, so the user
	 * either goes on to create a profile or cancels, which finishes the activity.
	 */
	public void openaddprofiledialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		dialogBuilder.setMessage(getString(R.string.no_profiles));
		dialogBuilder.setTitle(getString(R.string.Add_newprofile));
		dialogBuilder.setCancelable(false);

		dialogBuilder.setPositiveButton(getString(R.string.go_toprofile), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {

				// Profile creation is only offered when Utility.checkForPattern passes; otherwise
				// Utility shows its own app-lock alert instead.
				if (Utility.checkForPattern(CreateLockTimeActivity.this)) {
					askProfileName();
				} else {
					Utility.alerForAppLock(CreateLockTimeActivity.this);

				}
				dialog.cancel();
			}
		});

		dialogBuilder.setNegativeButton(getString(R.string.cancel_alert), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AppMainActivity.isPatternTrue = true;
				CreateLockTimeActivity.this.finish();
				dialog.cancel();

			}
		});

		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Asks for a new profile name; the dialog is closed before the name is checked, so an empty or
	 * whitespace-only name just shows a toast.
	 */
	public void askProfileName() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		dialogBuilder.setTitle(getString(R.string.Add_newprofile));
		dialogBuilder.setCancelable(false);
		final EditText input = new EditText(this);
		input.setHint(getString(R.string.profilename));
		input.setPadding(60, 40, 60, 40);
		dialogBuilder.setView(input);
		dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int whichButton) {
				dialog.cancel();
				String mProfileName = input.getText().toString().trim();
				if (!mProfileName.equals("")) {
					// The profile is saved first and then read back by name, because its generated
					// id is needed for saveProfileDetails.
					if (DatabaseFunctions.saveProfile(mProfileName, 0)) {
						ProfileInformation mInfo = DatabaseFunctions.isProfileAlreadyCreated(mProfileName);
						if (mInfo != null) {
							if (mProfileList != null && mProfileList.size() > 0) {
								mProfileList.add(mInfo);
							} else {

								mProfileList = new ArrayList<ProfileInformation>();
								mProfileList.add(mInfo);
							}
							DatabaseFunctions.saveProfileDetails(mInfo.getId(), 0, 0, 0, "Normal");
							// Restarting with the same intent replays the original extras, so edit
							// mode survives, and the new instance's GetProfileList reloads the
							// profiles from storage.
							Intent new_intent = getIntent();
							finish();

							startActivity(new_intent);

						}

					}

				} else {
					Toast.makeText(CreateLockTimeActivity.this, getString(R.string.profile_name_required),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancelled.
				AppMainActivity.isPatternTrue = true;
				CreateLockTimeActivity.this.finish();
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Reads TimeId, TimeName and Position from the extras; with no extras it falls back to TimeId
	 * "0", which initGloble turns into create mode. Any exception here, including a missing action
	 * bar, is swallowed.
	 */
	public void setActionBar() {
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				mTimeId = (String) bundle.get("TimeId");
				mTimeName = (String) bundle.get("TimeName");
				Position= (String) bundle.get("Position");
				

			} else {
				mTimeId = "0";
				mTimeName = getString(R.string.create_new_time);
			}
			mActionBar = getSupportActionBar();
			mActionBar.setTitle("  " + mTimeName);
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(true);
		} catch (Exception e) {
		}
	}

	public void initGloble() {

		mCheckBoxRepeat = (CheckBox) findViewById(R.id.checkbox_repeat);
		mtextMon = (TextView) findViewById(R.id.text_mon);
		// Every day label starts underlined in the inactive color; setRepeat recolors them later
		// if a stored repeat row is loaded.
		setlabel(R.id.text_mon, R.color.day_nonactive, mtextMon, getResources().getString(R.string.Mon));
		mtextTue = (TextView) findViewById(R.id.text_tue);
		setlabel(R.id.text_tue, R.color.day_nonactive, mtextTue, getResources().getString(R.string.Tue));
		mtextWed = (TextView) findViewById(R.id.text_wed);
		setlabel(R.id.text_wed, R.color.day_nonactive, mtextWed, getResources().getString(R.string.Wen));
		mtextThu = (TextView) findViewById(R.id.text_thu);
		setlabel(R.id.text_thu, R.color.day_nonactive, mtextThu, getResources().getString(R.string.Thr));
		mtextFri = (TextView) findViewById(R.id.text_fri);
		setlabel(R.id.text_fri, R.color.day_nonactive, mtextFri, getResources().getString(R.string.Fri));
		mtextSat = (TextView) findViewById(R.id.text_sat);
		setlabel(R.id.text_sat, R.color.day_nonactive, mtextSat, getResources().getString(R.string.Sat));
		mtextSun = (TextView) findViewById(R.id.text_sun);
		setlabel(R.id.text_sun, R.color.day_nonactive, mtextSun, getResources().getString(R.string.Sun));
		mLayoutDays = (LinearLayout) findViewById(R.id.layout_days);
		mSpinnerProfiles = (Spinner) findViewById(R.id.spinner_profile);

		mButtonSave = (Button) findViewById(R.id.save);
		mEditTextName = (EditText) findViewById(R.id.edittext_time_name);
		mId = Integer.parseInt(mTimeId);

		mTextViewFromTime = (TextView) findViewById(R.id.textview_from_time);
		mTextViewToTime = (TextView) findViewById(R.id.textview_to_time);
		// Both from and to default to the current time, so a new entry starts with equal times,
		// which the save handler rejects until one of them is changed.
		Calendar c = Calendar.getInstance();

		fromHour = c.get(Calendar.HOUR_OF_DAY);
		fromMinute = c.get(Calendar.MINUTE);
		toHour = fromHour;
		toMinute = fromMinute;
		if (mId != 0) {
			mButtonSave.setText("" + getString(R.string.update));
			timeInfo = DatabaseFunctions.getSavedTimeById(mId);
			mEditTextName.setText("" + mTimeName);
			// Stored times are "H:mm" strings; for example "9:05" splits into "9" and "05", giving
			// hour 9 and minute 5.
			String fromTime = timeInfo.getTimeFrom().toString().trim();
			String fromtimes[] = fromTime.split(":");
			String totimes[] = timeInfo.getTimeTo().toString().trim().split(":");
			fromHour = Integer.parseInt(fromtimes[0]);
			fromMinute = Integer.parseInt(fromtimes[1]);
			toHour = Integer.parseInt(totimes[0]);
			toMinute = Integer.parseInt(totimes[1]);

			// The labels show hour and minute without padding, so 9 and 5 show as "9:5"; the save
			// handler pads the minute on its own.
			mTextViewFromTime.setText("" + fromHour + ":" + fromMinute);
			mTextViewToTime.setText("" + toHour + ":" + toMinute);
			// The repeat row is loaded even when repeat is off, so a later save can update that
			// row instead of adding another one.
			repeatInfo = DatabaseFunctions.getSavedRepeatedTimeById(timeInfo.getId());
			if (timeInfo.getIsRepeat() == 1) {
				mCheckBoxRepeat.setChecked(true);
				mIsRepeat = 1;
				mLayoutDays.setVisibility(View.VISIBLE);
				setRepeat(repeatInfo);
			}

		}

		// The pickers are built after the from/to fields are final, so they open at the stored or
		// current time; the last argument selects 24-hour mode, and each listener updates both the
		// fields and the label.
		mTimePickerFrom = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				fromHour = hourOfDay;
				fromMinute = minute;
				mTextViewFromTime.setText("" + hourOfDay + ":" + minute);

			}
		}, fromHour, fromMinute, true);
		mTimePickerFrom.setTitle(getString(R.string.select_time));
		mTimePickerTo = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				toHour = hourOfDay;
				toMinute = minute;
				mTextViewToTime.setText("" + hourOfDay + ":" + minute);

			}
		}, toHour, toMinute, true);
		mTimePickerTo.setTitle(getString(R.string.select_time));

		// Started only after mId and timeInfo are set, because onPostExecute calls
		// loadProfileList, which reads both.
		new GetProfileList(CreateLockTimeActivity.this).execute();
		setClickLisner();
		mProfileIcon = (ImageView) findViewById(R.id.profile_icon);
		mRepeatIcon = (ImageView) findViewById(R.id.repeat_icon);
		RelativeLayout.LayoutParams profileIconParams = (RelativeLayout.LayoutParams) mProfileIcon.getLayoutParams();
		LinearLayout.LayoutParams repeatIconParams = (LinearLayout.LayoutParams) mRepeatIcon.getLayoutParams();
		LinearLayout.LayoutParams checkBoxRepeatParams = (LinearLayout.LayoutParams) mCheckBoxRepeat.getLayoutParams();

		PreferenceData.getStringPrefs("language", this);

		mProfileIcon.setLayoutParams(profileIconParams);
		mRepeatIcon.setLayoutParams(repeatIconParams);
		mCheckBoxRepeat.setLayoutParams(checkBoxRepeatParams);

		mTextViewFromTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mTimePickerFrom.show();
			}
		});
		mTextViewToTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mTimePickerTo.show();
			}
		});
	}

	/**
	 * Underlines the whole string by spanning [0, length) and sets the text color from the given
	 * color resource.
	 */
	public void setlabel(int id, int color, TextView dayView, String daystring) {

		SpannableString content = new SpannableString(daystring);
		content.setSpan(new UnderlineSpan(), 0, daystring.length(), 0);

		dayView.setTextColor(getResources().getColor(color));
		dayView.setText(content);
	}

	/**
	 * Only a flag equal to 1 counts as active; any other value shows the day as inactive. A null
	 * row leaves the flags and labels as they were.
	 */
	public void setRepeat(RepeatInfo repeatInfo) {
		if (repeatInfo != null) {
			mon = repeatInfo.getMon();
			tue = repeatInfo.getTue();
			wed = repeatInfo.getWed();
			thu = repeatInfo.getThu();
			fri = repeatInfo.getFri();
			sat = repeatInfo.getSat();
			sun = repeatInfo.getSun();
			if (mon != 1) {
				setlabel(R.id.text_mon, R.color.day_nonactive, mtextMon, getResources().getString(R.string.Mon));

			} else {
				setlabel(R.id.text_mon, R.color.day_active, mtextMon, getResources().getString(R.string.Mon));
			}

			if (tue != 1) {
				setlabel(R.id.text_tue, R.color.day_nonactive, mtextTue, getResources().getString(R.string.Tue));
			} else {
				setlabel(R.id.text_tue, R.color.day_active, mtextTue, getResources().getString(R.string.Tue));
			}

			if (wed != 1) {
				setlabel(R.id.text_wed, R.color.day_nonactive, mtextWed, getResources().getString(R.string.Wen));
			} else {
				setlabel(R.id.text_wed, R.color.day_active, mtextWed, getResources().getString(R.string.Wen));
			}

			if (thu != 1) {
				setlabel(R.id.text_thu, R.color.day_nonactive, mtextThu, getResources().getString(R.string.Thr));
			} else {
				setlabel(R.id.text_thu, R.color.day_active, mtextThu, getResources().getString(R.string.Thr));
			}

			if (fri != 1) {
				setlabel(R.id.text_fri, R.color.day_nonactive, mtextFri, getResources().getString(R.string.Fri));
			} else {
				setlabel(R.id.text_fri, R.color.day_active, mtextFri, getResources().getString(R.string.Fri));
			}

			if (sat != 1) {
				setlabel(R.id.text_sat, R.color.day_nonactive, mtextSat, getResources().getString(R.string.Sat));
			} else {
				setlabel(R.id.text_sat, R.color.day_active, mtextSat, getResources().getString(R.string.Sat));
			}

			if (sun != 1) {
				setlabel(R.id.text_sun, R.color.day_nonactive, mtextSun, getResources().getString(R.string.Sun));
			} else {
				setlabel(R.id.text_sun, R.color.day_active, mtextSun, getResources().getString(R.string.Sun));
			}
		}
	}

	public void setClickLisner() {
		// Checking shows the day row and sets mIsRepeat to 1; unchecking hides it and sets 0, but
		// leaves the day flags as they are.
		mCheckBoxRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mLayoutDays.setVisibility(View.VISIBLE);
					mIsRepeat = 1;
				} else {
					mLayoutDays.setVisibility(View.GONE);
					mIsRepeat = 0;
				}
			}
		});
		mSpinnerProfiles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				mPosition = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	public void setTime() {
		mFormatter = new Formatter();
		mFormatter.format("Time defaulted to %d:%02d", fromHour, fromMinute);

		mButtonSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On Android M and later, missing notification-policy access opens the system
				// settings screen and returns without saving, so the user has to tap save again
				// afterwards.
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!notificationManager.isNotificationPolicyAccessGranted()) {

						Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
						CreateLockTimeActivity.this.context.startActivity(intent);
						return;
					}
				}

				// Three checks run in order: without overlay permission AppPermissionActivity
				// opens with permission 1, without accessibility permission it opens with
				// permission 2; if hasAutoStartPermission is false the tap does nothing.
				if (Utility.hasAutoStartPermission(context)) {
					if (Utility.isHaveManageOverlayPermission(context)) {
						if (Utility.isHaveAccessibilityPermission(context)) {

					Calendar c = Calendar.getInstance();
					// Today's date as yyyy-MM-dd is stored with the entry on both the create and
					// the update path.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String formattedDate = df.format(c.getTime());
					String timeName = mEditTextName.getText().toString();

					if (!timeName.trim().equals("")) {

						String mFromTime = "";
						String mToTime = "";

						// Only the minute is zero-padded: hour 9 and minute 5 give "9:05", while
						// hour 9 and minute 30 give "9:30".
						if (fromMinute >= 10) {
							mFromTime = fromHour + ":" + fromMinute;
						} else {
							mFromTime = fromHour + ":0" + fromMinute;
						}

						if (toMinute >= 10) {
							mToTime = toHour + ":" + toMinute;
						} else {
							mToTime = toHour + ":0" + toMinute;
						}
						Date startTime = parseDate(mFromTime);
						Date endTime = parseDate(mToTime);
						// The start must be strictly earlier than the end; equal times, or a span
						// such as 22:00 to 06:00 that crosses midnight, fall through to the
						// invalid_time toast.
						if (!(startTime.after(endTime) || startTime.equals(endTime))) {

							try {
								// The spinner's item id at the selected position is used as the
								// index into mProfileList.
								ProfileInformation mProfileInfo = mProfileList.get(Integer.parseInt(""
										+ mSpinnerProfiles.getItemIdAtPosition(mPosition)));
								int mProfileId = mProfileInfo.getId();
								// mIsRepeat ends up 1 only when the checkbox is checked and at
								// least one day flag is set, so a checked box with no days
								// selected is saved as non-repeating.
								if (checkDays()) {
									if (mCheckBoxRepeat.isChecked()) {
										mIsRepeat = 1;
									} else {
										mIsRepeat = 0;
									}

								} else {
									mIsRepeat = 0;
								}

								if (mId!=0) {
									DatabaseFunctions.updateTime(timeName, formattedDate, mFromTime, mToTime, mProfileId, mIsRepeat, mId);
									// Reads the entry back by name so that mTimeInfo holds the
									// stored values used for the list, the repeat check and the
									// alarm.
									mTimeInfo = DatabaseFunctions.getSavedTime(timeName);
									if (mTimeInfo.getIsRepeat() == 1) {
										try {
											// Repeat days update the repeat row loaded in initGloble;
											// an entry that had none gets a new one.
											if(repeatInfo!=null && mId > -1) {
												mRepeatInfo = new RepeatInfo(repeatInfo.getId(), mId, mon, tue, wed, thu, fri, sat, sun);
												DatabaseFunctions.updateRepeatedTime(mRepeatInfo);
											} else if (repeatInfo == null) {
												DatabaseFunctions.saveRepeatedTime(new RepeatInfo(0, mId, mon, tue, wed, thu, fri, sat, sun));
											}
										}catch (Exception e){}
									}
									// Position comes from the intent extras and must be this
									// time's index in FragmentTimeLock.mTimeList.
									FragmentTimeLock.mTimeList.set(Integer.parseInt(Position),mTimeInfo);
								} else {
									// Create path: the new row is read back by name to learn its
									// generated id, which keys the repeat row and the alarm.
									DatabaseFunctions.saveTime(timeName, formattedDate, mFromTime, mToTime, mProfileId, mIsRepeat);

									mTimeInfo = DatabaseFunctions.getSavedTime(timeName);

									if (mTimeInfo != null) {
										if (mTimeInfo.getIsRepeat() == 1) {
											mRepeatInfo = new RepeatInfo(0, mTimeInfo.getId(), mon, tue, wed, thu, fri, sat, sun);

											DatabaseFunctions.saveRepeatedTime(mRepeatInfo);
										}
									}
									// The fragment's static list and adapter are changed directly
									// so its list reflects the save when AppMainActivity is shown
									// again.
									FragmentTimeLock.mTimeList.add(mTimeInfo);
								}

								FragmentTimeLock.mAdapter.notifyDataSetChanged();

								// The alarm is armed from the stored values in mTimeInfo rather
								// than from the fields of this activity.
								startAlaram(mTimeInfo, CreateLockTimeActivity.this);
								AppMainActivity.isPatternTrue = true;

								startActivity(new Intent(CreateLockTimeActivity.this, AppMainActivity.class));
								CreateLockTimeActivity.this.finish();
							} catch (NumberFormatException nfe) {
								System.out.println("not a number");
							}
						} else {
							Toast.makeText(CreateLockTimeActivity.this, getString(R.string.invalid_time), Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(CreateLockTimeActivity.this, getString(R.string.required_name), Toast.LENGTH_SHORT).show();
					}
						}else{
							Intent permission = new Intent(context,AppPermissionActivity.class);
							permission.putExtra("permission", 2);
							permission.putExtra("where", 1);
							context.startActivity(permission);
						}
					}else{
						Intent permission = new Intent(context,AppPermissionActivity.class);
						permission.putExtra("permission", 1);
						permission.putExtra("where", 1);
						context.startActivity(permission);
					}
				}
			}
		});
	}

	/**
	 * An unparseable string gives Date(0) instead of throwing.
	 */
	private Date parseDate(String date) {

		try {
			return inputParser.parse(date);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	/**
	 * Returns true as soon as any of the seven flags equals 1, false when all are 0.
	 */
	public boolean checkDays() {
		if (mon == 1) {
			return true;
		}
		if (tue == 1) {
			return true;
		}
		if (wed == 1) {
			return true;
		}
		if (thu == 1) {
			return true;
		}
		if (fri == 1) {
			return true;
		}
		if (sat == 1) {
			return true;
		}
		if (sun == 1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The up button leaves the same way a save does: flag set, AppMainActivity started, this
		// activity finished; the call then still reaches super.
		case android.R.id.home:
			AppMainActivity.isPatternTrue = true;
			startActivity(new Intent(CreateLockTimeActivity.this, AppMainActivity.class));
			CreateLockTimeActivity.this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads the profiles on a background thread and hands them to the UI thread; an exception
	 * while loading becomes null, which onPostExecute treats the same as an empty list and answers
	 * with the add-profile dialog.
	 */
	public class GetProfileList extends AsyncTask<Void, Void, ArrayList<ProfileInformation>> {
		Context mContext;

		public GetProfileList(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected ArrayList<ProfileInformation> doInBackground(Void... params) {
			try {
				return ProfileInformation.getProfileList(mContext);
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(ArrayList<ProfileInformation> result) {
			try {
				if (result != null && result.size() > 0) {
					mProfileList = result;
					loadProfileList(mContext);

				} else {
					openaddprofiledialog();
				}
			} catch (Exception e) {
				Logcat.e("CreateLockTimeActivity", "onPostExecute Error" + e.toString());
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * In edit mode, selects the profile whose id matches the stored entry's profile id, falling
	 * back to position 0 when none matches.
	 */
	public void loadProfileList(Context context) {
		ProfileSpinnerAdapter mAdapter = new ProfileSpinnerAdapter(context, mProfileList);
		mSpinnerProfiles.setAdapter(mAdapter);
		if (mId != 0) {

			int index = 0;
			for (int i = 0; i < mProfileList.size(); i++) {
				if (timeInfo.getProfileId() == mProfileList.get(i).getId()) {
					index = i;
					break;
				}
			}
			mSpinnerProfiles.setSelection(index);
		}
	}

	/**
	 * Static so it can be called with any Context. The alarm key is the decimal digits of ALARM_ID
	 * followed by those of the time id, parsed back to an int; any failure in building the key or
	 * cancelling is ignored before the new alarm is set.
	 */
	public static void startAlaram(TimeInfo timeInfo, Context context) {
		String fromTime = timeInfo.getTimeFrom().toString().trim();
		String fromtimes[] = fromTime.split(":");
		int fromHour = Integer.parseInt(fromtimes[0]);
		int fromMinute = Integer.parseInt(fromtimes[1]);
		String totimes[] = timeInfo.getTimeTo().toString().trim().split(":");
		int toHour = Integer.parseInt(totimes[0]);
		int toMinute = Integer.parseInt(totimes[1]);
		try {
			AlaramManger.cancelAlaram(context, Integer.parseInt(AlaramManger.ALARM_ID + "" + timeInfo.getId()));
		} catch (Exception e) {

		}
		// Only the start alarm is armed here, keyed by the time id; AalarmReceiver arms the end
		// alarm under the same key when the start fires.
		AlaramManger.setAlaram(context, fromHour, fromMinute, timeInfo.getId(), timeInfo.getIsRepeat());
	}

	/**
	 * Each of the seven day views flips its flag between 0 and 1 and recolors its label to match;
	 * other view ids are ignored.
	 */
	public void viewClick(View v) {
		switch (v.getId()) {
		case R.id.text_mon:
			if (mon == 1) {
				setlabel(0, R.color.day_nonactive, mtextMon, getResources().getString(R.string.Mon));
				mon = 0;
			} else {
				setlabel(0, R.color.day_active, mtextMon, getResources().getString(R.string.Mon));
				mon = 1;
			}
			break;
		case R.id.text_tue:
			if (tue == 1) {
				setlabel(0, R.color.day_nonactive, mtextTue, getResources().getString(R.string.Tue));
				tue = 0;
			} else {
				setlabel(0, R.color.day_active, mtextTue, getResources().getString(R.string.Tue));
				tue = 1;
			}
			break;

		case R.id.text_wed:
			if (wed == 1) {
				setlabel(0, R.color.day_nonactive, mtextWed, getResources().getString(R.string.Wen));
				wed = 0;
			} else {
				setlabel(0, R.color.day_active, mtextWed, getResources().getString(R.string.Wen));
				wed = 1;
			}
			break;

		case R.id.text_thu:
			if (thu == 1) {
				setlabel(0, R.color.day_nonactive, mtextThu, getResources().getString(R.string.Thr));
				thu = 0;
			} else {
				setlabel(0, R.color.day_active, mtextThu, getResources().getString(R.string.Thr));
				thu = 1;
			}
			break;

		case R.id.text_fri:
			if (fri == 1) {
				setlabel(0, R.color.day_nonactive, mtextFri, getResources().getString(R.string.Fri));
				fri = 0;
			} else {
				setlabel(0, R.color.day_active, mtextFri, getResources().getString(R.string.Fri));
				fri = 1;
			}
			break;

		case R.id.text_sat:
			if (sat == 1) {
				setlabel(0, R.color.day_nonactive, mtextSat, getResources().getString(R.string.Sat));
				sat = 0;
			} else {
				setlabel(0, R.color.day_active, mtextSat, getResources().getString(R.string.Sat));
				sat = 1;
			}
			break;
		case R.id.text_sun:
			if (sun == 1) {
				setlabel(0, R.color.day_nonactive, mtextSun, getResources().getString(R.string.Sun));
				sun = 0;
			} else {
				setlabel(0, R.color.day_active, mtextSun, getResources().getString(R.string.Sun));
				sun = 1;
			}
			break;

		default:
			break;
		}
	}

}
