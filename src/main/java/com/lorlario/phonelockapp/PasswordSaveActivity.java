/*
 * Collects a new password from an on-screen keypad plus a recovery email, validates both, and
 * sends the password to ConfirmPasswordActivity to be entered again. Only when that screen returns
 * OK are the email and password stored. Intent extras read at launch pick one of three modes:
 * change, backup creation, or (with neither flag set) first setup. The mode drives the action bar
 * title, the heading, the extras passed on, and which preference keys and database rows
 * savePassword writes. Keypad presses build the text in mPassword and copy it into the field, and
 * the erase button shows only while the field has text.
 */
package com.lorlario.phonelockapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlario.phonelockapp.app_objects.ApplicationInformation;
import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;
import com.lorlario.phonelockapp.databases.DatabaseFunctions;

public class PasswordSaveActivity extends AppCompatActivity
{
	private static final String tag = "PasswordSaveActivity";
	private ActionBar mActionBar;
	private Button mButtonSave,mButtonErase;
	private EditText mEditTextPassWord, mEditTextEmail;
	/**
	 * mPassword holds what the keypad buttons have appended and is copied into the field after
	 * each press; the erase actions shorten this string, not whatever the field currently shows.
	 */
	private String mPassword = "",mOldPassword;
	/**
	 * At most one of these flags is true; both false is setup mode, which every else branch below
	 * handles.
	 */
	private boolean isChangePassword = false,isCreataBackup=false;
	private static final int REQUEST_CONFIRM_PASSWORD = 5034;
	private char[] savedPattern;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utility.setLanguage(this);
		setContentView(R.layout.activity_password_save);
		// ChangePassword is checked first, so it wins if both extras are present; the old password
		// it may carry is used only by checkValidation to reject reusing it.
		if(getIntent().hasExtra("ChangePassword"))
		{
			isChangePassword=true;
			isCreataBackup=false;
			if(getIntent().hasExtra("Password"))
			{
			mOldPassword=getIntent().getStringExtra("Password");
			}
			
		}
		else if (getIntent().hasExtra("CreatePassword"))
		{
			isChangePassword=false;
			isCreataBackup=true;
		}
		setActionBar();
		initGloble();
	}

	public void setActionBar()
	{
		// Any exception here, for example from a theme without an action bar, is swallowed and the
		// default title stays.
		try
		{
			mActionBar = getSupportActionBar();
			// Backup mode gets its own title; otherwise the title depends on whether this is a
			// change or a setup.
			if(isCreataBackup)
			 mActionBar.setTitle(getString(R.string.change_backup_password));
			else
			mActionBar.setTitle(getString((isChangePassword) ? (R.string.change_password) : (R.string.edit_password)));
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	public void initGloble()
	{
		TextView mTextViewTitle=(TextView)findViewById(R.id.text_title);
		mButtonSave = (Button) findViewById(R.id.button_save);
		mButtonErase=(Button) findViewById(R.id.button_erase);
		mEditTextPassWord = (EditText) findViewById(R.id.edittext_password);
		mEditTextEmail = (EditText) findViewById(R.id.edittext_email);
		if(isChangePassword)
		{	
			mTextViewTitle.setText(getString(R.string.new_password));
		}
		else if(isCreataBackup)
		mTextViewTitle.setText(getString(R.string.password_backtitle));
		// The listeners use the buttons and fields assigned just above, so this call must come
		// after the findViewById lookups.
		setClickLisner();
		
		mEditTextPassWord.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit, so erasing the last digit hides the erase button
				// and typing one shows it again.
				boolean isTextNull=!(mEditTextPassWord.getText().toString().length()>0);
				
				mButtonErase.setVisibility((isTextNull)?View.INVISIBLE:View.VISIBLE);
				
			}
		});
	}

	/**
	 * Save data into database 
	 */
	private void savePassword()
	{
		// Reached only from onActivityResult after the confirmation screen returns OK.
		if(isChangePassword)
		{
			/**
			 *  Update app password in the database
			 */
			ApplicationInformation.getAppInfoByPackageName(PasswordSaveActivity.this,getPackageName());
			// The change branch stores the new text untrimmed, with type 0, both in this package's
			// database row and in the locker preference below.
			DatabaseFunctions.updateAppPassword("com.lorlario.phonelockapp",mEditTextPassWord.getText().toString(), 0);
			
			/**
			 *  Update password in through preferences
			 */
			PreferenceData.setStringPrefs("locker", PasswordSaveActivity.this, mEditTextPassWord.getText().toString());
			// Type 0 is written here and in the setup branch; the backup branch writes 1.
			PreferenceData.setIntPref("Type", PasswordSaveActivity.this, 0);
			Toast.makeText(PasswordSaveActivity.this, getString(R.string.password_change_successfully), Toast.LENGTH_SHORT).show();
		}
		else if(isCreataBackup)
		{
			/**
			 *  save password pattern in through preferences 
			 */
			savePreferencespattern(PreferenceData.getStringPrefs("locker",PasswordSaveActivity.this),1);

			
			/**
			 *  Update password type and pattern in app information table 
			 */
			
				DatabaseFunctions.setPassword("AppLocker","com.lorlario.phonelockapp", PreferenceData.getStringPrefs("locker",PasswordSaveActivity.this), 1);	
				// The backup branch reuses the password already stored under locker, with type 1,
				// and then opens the main screen.
				Intent intent=new Intent(PasswordSaveActivity.this, AppMainActivity.class);
				startActivity(intent);
				Logcat.e(tag, "GOT PATTERN STARTING MAIN ACTIVITY");
				finish();
			 
			Toast.makeText(PasswordSaveActivity.this, getString(R.string.backupPassword_change_successfully), Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Setup stores the trimmed text with type 0, and also resets the attempt counter and
			// last unlock time through savePreferences.
			savePreferences(mEditTextPassWord.getText().toString().trim(),0);
			DatabaseFunctions.setPassword("AppLocker","com.lorlario.phonelockapp", mEditTextPassWord.getText().toString().trim(), 0);	
		}
		// The caller sees RESULT_OK only when one of the save branches above has run.
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * Writes the same keys as savePreferences except locker, so any stored password is kept;
	 * Attempts goes back to "3" and LastTime to 0.
	 */
	public void savePreferencespattern(String password,int actionType)
	{
		// Save In Preferences
		PreferenceData.setStringPrefs("LastPackage", PasswordSaveActivity.this, "com.lorlario.phonelockapp");
		PreferenceData.setIntPref("Type", PasswordSaveActivity.this, actionType);
		PreferenceData.setStringPrefs("Attempts", PasswordSaveActivity.this, "3");
		// Save In DB
		DatabaseFunctions.saveDefaultLock("AppLocker","com.lorlario.phonelockapp", 1);
		PreferenceData.setLongPref("LastTime", PasswordSaveActivity.this, 0l);
		
	}
	/**
	 * Save data into preferences 
	 * @param password which is used for admin password
	 * @param actionType type of password
	 */
	public void savePreferences(String password,int actionType)
	{
		// Save In Preferences
		PreferenceData.setStringPrefs("LastPackage", PasswordSaveActivity.this, "com.lorlario.phonelockapp");
		PreferenceData.setStringPrefs("locker", PasswordSaveActivity.this, password);
		PreferenceData.setIntPref("Type", PasswordSaveActivity.this, actionType);
		PreferenceData.setStringPrefs("Attempts", PasswordSaveActivity.this, "3");
		// Save In DB
		DatabaseFunctions.saveDefaultLock("AppLocker","com.lorlario.phonelockapp", 1);
		PreferenceData.setLongPref("LastTime", PasswordSaveActivity.this, 0l);
		
	}
	public void setClickLisner()
	{
		mButtonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					// Nothing is saved here; a valid entry only opens the confirmation screen, and
					// saving waits for its result.
					if (checkValidation()) {
						
						Intent intent=new Intent(PasswordSaveActivity.this, ConfirmPasswordActivity.class);
						intent.putExtra("Password", mEditTextPassWord.getText().toString().trim());
					
						// The mode flag is passed on so the confirmation screen knows whether this
						// is a change or a creation.
						if(isChangePassword)
						{
							intent.putExtra("ChangePassword",true);
						}
						else
						{
							intent.putExtra("CreatePassword", true);
							// lock and type are forwarded only when both are present in this
							// screen's own intent.
							if(getIntent().hasExtra("lock") && getIntent().hasExtra("type"))
							{
								intent.putExtra("lock", getIntent().getExtras().getString("lock"));
								intent.putExtra("type", getIntent().getExtras().getInt("type"));
							}
						}
						startActivityForResult(intent, REQUEST_CONFIRM_PASSWORD);
						
						
					}	
				}
				catch (Exception e) {
				}
				
			}
		});
		mButtonErase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty check keeps removeLastChar from calling substring(0, -1), which would
				// throw.
				if (!mPassword.equals(""))
				{
					mPassword = removeLastChar(mPassword);
					mEditTextPassWord.setText("" + mPassword);
					mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
				}
				
			}
		});
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mEditTextPassWord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field hides the soft keyboard, so input comes from the keypad
				// buttons.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Check validations before save data  
	 * @return true only if check validation id true
	 */
	public boolean checkValidation()
	{
		try
		{
			// Checks run in order: empty, same as old, shorter than 3, email empty, email format.
			// The first failure shows its message and returns false, so "12" stops at the length
			// check.
			if (mEditTextPassWord.getText().toString().trim().length() == 0)
			{
				Toast.makeText(PasswordSaveActivity.this, getString(R.string.enter_your_password),Toast.LENGTH_LONG).show();
				return false;
			}
			// The old-password comparison uses the untrimmed text, while the other checks trim it.
			if(isChangePassword && mEditTextPassWord.getText().toString().equals(mOldPassword))
	        {
	         	Toast.makeText(PasswordSaveActivity.this,getString(R.string.old_password_different), Toast.LENGTH_LONG).show();  
	         	return false;
	        }
			if (mEditTextPassWord.getText().toString().trim().length() < 3)
			{
				Toast.makeText(PasswordSaveActivity.this,getString(R.string.password_legnth), Toast.LENGTH_LONG).show();
				return false;
			}
			if (mEditTextEmail.getText().toString().trim().length() == 0)
			{
				Toast.makeText(PasswordSaveActivity.this,getString(R.string.enter_your_email), Toast.LENGTH_LONG).show();
				return false;
			}
			
			if(!((mEditTextEmail.getText().toString().trim().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+"))))
            {
                    Toast.makeText(getApplicationContext(), R.string.invalid_email_address, Toast.LENGTH_SHORT).show();
                    return false;
            }

			return true;
		}
		catch (Exception e) {
		}
		// Any exception during validation ends here as false, with no message shown.
		return false;
	}

	public void setEditText(String data)
	{
		// Appends to mPassword and then rewrites the whole field; the cursor is moved to the end
		// so the next digit follows the last.
		mPassword = mPassword + data;
		mEditTextPassWord.setText("" + mPassword);
		mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
	}

	public void buttonClick(View  v)
	{	
		// Each digit key appends its digit; button_v and button_x both delete the last character,
		// with the same empty guard as the erase button.
		switch(v.getId())
		{
		case R.id.button_one:
			setEditText("1");
			break;
		case R.id.button_two:
			setEditText("2");
			break;
		case R.id.button_three:
			setEditText("3");
			break;
		case R.id.button_four:
			setEditText("4");
			break;
		case R.id.button_five:
			setEditText("5");
			break;
		case R.id.button_six:
			setEditText("6");
			break;
		case R.id.button_sevan:
			setEditText("7");
			break;
		case R.id.button_eight:
			setEditText("8");
			break;
		case R.id.button_nine:
			setEditText("9");
			break;
		case R.id.button_v:
			if (!mPassword.equals(""))
			{
				mPassword = removeLastChar(mPassword);
				mEditTextPassWord.setText("" + mPassword);
				mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
			}
			break;
		case R.id.button_zero:
			setEditText("0");
			break;
		case R.id.button_x:
			if (!mPassword.equals(""))
			{
				mPassword = removeLastChar(mPassword);
				mEditTextPassWord.setText("" + mPassword);
				mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
			}
			break;		
		}
	}
	private static  String removeLastChar(String s)
	{
		// Requires a non-empty string; for "123" it returns "12".
		return s.substring(0, s.length() - 1);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    // Up navigation cancels. In change mode it simply closes this screen, while the other
	    // modes first open the main screen.
	    if(id==android.R.id.home)
	    {
			setResult(RESULT_CANCELED);
			
	    	if(isChangePassword)
	    		finish();
	    	else {
	    		Intent intent=new Intent(PasswordSaveActivity.this, AppMainActivity.class);
				startActivity(intent);
				finish();
			}
	    }
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The recovery email is stored before savePassword runs; any other result leaves all
		// stored values unchanged.
		if(requestCode==REQUEST_CONFIRM_PASSWORD && resultCode==RESULT_OK)
		{
			PreferenceData.setStringPrefs("recoverEmail", PasswordSaveActivity.this, mEditTextEmail.getText().toString());
			savePassword();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
