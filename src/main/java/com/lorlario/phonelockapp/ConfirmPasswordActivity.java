/*
 * Implements a numeric PIN confirmation screen. On-screen keypad buttons build the entry in
 * mPassword and mirror it into the text field. On save, the entry is compared with the "Password"
 * intent extra. On a match, the text is stored in preferences and the activity finishes with
 * RESULT_OK. In create-backup mode it is stored as "backuppassword", along with the optional lock
 * and type extras; otherwise it is stored as "locker". onCreate must set the mode flags before
 * setActionBar reads them, and mPassword is the state shared by the keypad, erase buttons and save
 * check.
 */
package com.lorlario.phonelockapp;

import android.content.Context;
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
import android.widget.Toast;

import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;

public class ConfirmPasswordActivity extends AppCompatActivity {
    private static final String tag = "ConfirmPasswordActivity";
    private ActionBar mActionBar;
    private EditText mEditTextPassWord;
    private Button mButtonSave, mButtonErase;
    private String mPassword = "";
    /**
     * Expected value from the "Password" extra; it stays null when that extra is absent.
     */
    private String mPasswordConfirm;
    /**
     * Both flags stay false when neither mode extra is present, giving the edit-password title and
     * the "locker" save path.
     */
    private boolean isChangePassword = false, isCreataBackup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        setContentView(R.layout.activity_confirm_password);

        // ChangePassword is tested first, so it wins when both extras are present.
        if (getIntent().hasExtra("ChangePassword")) {
            isChangePassword = true;
            isCreataBackup = false;
        } else if (getIntent().hasExtra("CreatePassword")) {
            isChangePassword = false;
            isCreataBackup = true;
        }

        // The flags above must already be set here because setActionBar chooses the title from
        // them.
        setActionBar();
        initGloble();
    }//End of onCreate.

    public void setActionBar() {
        // Any exception, such as a null action bar, is swallowed, so the screen still opens
        // without a title or up button.
        try {
            mActionBar = getSupportActionBar();
            if (isCreataBackup) {
                mActionBar.setTitle(getString(R.string.confirm_backup_password));
            } else {
                mActionBar.setTitle(isChangePassword ? getString(R.string.change_password) : getString(R.string.edit_password));
            }
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }//End of setActionBar.

    @Override
    protected void onPause() {
        super.onPause();
    }//End of onPause.

    public void initGloble() {
        if (getIntent().hasExtra("Password"))
            mPasswordConfirm = getIntent().getStringExtra("Password");

        mButtonSave = (Button) findViewById(R.id.button_save);
        mButtonErase = (Button) findViewById(R.id.button_erase);
        mEditTextPassWord = (EditText) findViewById(R.id.edittext_password);
        setClickLisner();
        // Keeps the erase button in step with the field, so it only appears while there is
        // something to delete.
        mEditTextPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean hasText = mEditTextPassWord.getText().toString().length() > 0;
                // INVISIBLE rather than GONE keeps the button's layout space, so the keypad does
                // not shift.
                mButtonErase.setVisibility(hasText == false ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }//End of initGloble.

    public void setClickLisner() {
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (checkValidation()) {
                        // Compares the keypad-built mPassword, not the field text, with the
                        // expected value. For example, typing 1,2,3,4 against an extra of "1234"
                        // matches, while "123" shows the mismatch toast.
                        if (mPasswordConfirm != null && mPasswordConfirm.equals(mPassword)) {
                            if (isCreataBackup) {
                                // Lock and type are copied only when both extras exist; the lock
                                // value goes under the same "locker" key used by the other mode.
                                if (getIntent().hasExtra("lock") && getIntent().hasExtra("type")) {
                                    PreferenceData.setStringPrefs("locker", ConfirmPasswordActivity.this, getIntent().getExtras().getString("lock"));
                                    PreferenceData.setIntPref("Type", ConfirmPasswordActivity.this, getIntent().getExtras().getInt("type"));
                                }
                                // Saves the field's trimmed text, which normally equals mPassword
                                // because every keypad change rewrites the field.
                                PreferenceData.setStringPrefs("backuppassword", ConfirmPasswordActivity.this, mEditTextPassWord.getText().toString().trim());
                            } else {
                                PreferenceData.setStringPrefs("locker", ConfirmPasswordActivity.this, mEditTextPassWord.getText().toString().trim());
                            }
                            // RESULT_OK tells the caller the value was saved; the up button
                            // returns RESULT_CANCELED instead.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(ConfirmPasswordActivity.this, R.string.password_not_match, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ConfirmPasswordActivity.this, getString(R.string.fill_values), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                }
            }
        });
        mButtonErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check is required because removeLastChar on "" would call substring(0,
                // -1) and throw.
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    mEditTextPassWord.setText("" + mPassword);
                    mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
                    Logcat.e(tag, "mPassword length: " + mPassword.length());
                }
            }
        });

        // Captured as final so the anonymous listener can use it.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mEditTextPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field hides the soft keyboard, so entry goes through the on-screen
                // keypad.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }//End of setClickLisner.

    /**
     * Returns false for empty or whitespace-only text, after showing its own prompt toast; an
     * exception also yields false.
     */
    public boolean checkValidation() {
        try {
            if (mEditTextPassWord.getText().toString().trim().length() == 0) {
                Toast.makeText(this, getString(R.string.enter_your_password), Toast.LENGTH_LONG).show();
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }//End of checkValidation.

    /**
     * Appends one digit and rewrites the field, then moves the cursor to the end. For example,
     * "12" plus "3" becomes "123" with the cursor after the 3.
     */
    public void setEditText(String value) {
        mPassword = mPassword + value;
        mEditTextPassWord.setText("" + mPassword);
        mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
    }//End of setEditText.

    /**
     * Maps the clicked view's id to a keypad action; unknown ids do nothing.
     */
    public void buttonClick(View v) {
        switch (v.getId()) {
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
            // button_v and button_x both delete the last digit, with the same empty guard as the
            // erase button.
            case R.id.button_v:
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    mEditTextPassWord.setText("" + mPassword);
                    mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
                }
                break;
            case R.id.button_zero:
                setEditText("0");
                break;
            case R.id.button_x:
                if (!mPassword.equals("")) {
                    mPassword = removeLastChar(mPassword);
                    mEditTextPassWord.setText("" + mPassword);
                    mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
                }
                break;
        }
    }//End of buttonClick.

    /**
     * The caller must pass a non-empty string; "45" returns "4".
     */
    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }//End of removeLastChar.

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation cancels and closes without saving, then still passes the item to the
            // superclass.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }//End of onOptionsItemSelected.
}//End of ConfirmPasswordActivity.
