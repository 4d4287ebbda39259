/*
 * Builds a PIN digit by digit from keypad buttons and checks it against the PIN stored under
 * "locker". The typed digits live in mPassword, and the text field only displays them, rewritten
 * after every change. Saving gives one of four outcomes: a prompt when the entry is empty, a toast
 * on a mismatch, or on a match either RESULT_OK or a move on to PasswordSaveActivity. Leaving
 * through the Up button returns RESULT_CANCELED.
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
import android.widget.Toast;

import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Utility;

/**
 * Asks for the current PIN on the keypad. The right PIN leads on to PasswordSaveActivity in
 * ChangePassword mode; with the "ChangeLock" extra it only returns RESULT_OK.
 */
public class CurrentPasswordActivity extends AppCompatActivity {
    private ActionBar mActionBar;
    private EditText mEditTextPassWord;
    private Button mButtonSave, mButtonErase;
    /**
     * Starts empty and has no length limit. checkPassword reads only this value, never the field's
     * text.
     */
    private String mPassword = "";
    private boolean isChangeLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.setLanguage(this);
        setContentView(R.layout.activity_confirm_password);
        // Only the presence of the extra counts; its value, even false, is never read.
        isChangeLock = getIntent().hasExtra("ChangeLock");
        setActionBar();
        // Must follow setContentView, since it looks up the views of that layout.
        initGloble();
    }//End of onCreate.

    public void setActionBar() {
        try {
            mActionBar = getSupportActionBar();
            mActionBar.setTitle(isChangeLock ? getString(R.string.change_lock) : getString(R.string.change_password));
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }//End of setActionBar.

    public void initGloble() {
        mButtonSave = (Button) findViewById(R.id.button_save);
        mButtonErase = (Button) findViewById(R.id.button_erase);
        mEditTextPassWord = (EditText) findViewById(R.id.edittext_password);
        mEditTextPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the erase button's space, so the views around
                // it do not move as it appears and disappears.
                mButtonErase.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });
        mButtonErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLastDigit();
            }
        });
        // The PIN comes from the on-screen keypad, so the soft keyboard stays hidden.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mEditTextPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the field hides any soft keyboard that opened.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }//End of initGloble.

    /**
     * Compares the entry with the stored PIN ("locker").
     */
    private void checkPassword() {
        // The empty check comes first, so an empty entry is never compared with the stored PIN.
        if (mPassword.length() == 0) {
            Toast.makeText(this, getString(R.string.enter_your_password), Toast.LENGTH_LONG).show();
        } else if (!mPassword.equals(PreferenceData.getStringPrefs("locker", this))) {
            Toast.makeText(this, R.string.password_not_match, Toast.LENGTH_LONG).show();
        } else if (isChangeLock) {
            // Only the result goes back to the caller; the PIN itself is not passed on.
            setResult(RESULT_OK);
            finish();
        } else {
            // The old PIN goes along so that PasswordSaveActivity refuses it as the new one.
            Intent intent = new Intent(this, PasswordSaveActivity.class);
            intent.putExtra("ChangePassword", true);
            intent.putExtra("Password", mPassword);
            startActivity(intent);
            // Finishing means Back from PasswordSaveActivity does not return to this check.
            finish();
        }
    }//End of checkPassword.

    private void setEditText(String value) {
        // For example, "12" plus "3" gives "123".
        mPassword = mPassword + value;
        mEditTextPassWord.setText(mPassword);
        // Puts the cursor after the last digit, since setText does not keep it there.
        mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
    }//End of setEditText.

    private void removeLastDigit() {
        // An empty entry is left as it is. For example, "123" becomes "12".
        if (!mPassword.equals("")) {
            mPassword = mPassword.substring(0, mPassword.length() - 1);
            mEditTextPassWord.setText(mPassword);
            mEditTextPassWord.setSelection(mEditTextPassWord.getText().length());
        }
    }//End of removeLastDigit.

    /**
     * Handles each keypad button by view id: digit buttons append their digit, the two delete
     * buttons remove the last one, and any other id is ignored.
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
            case R.id.button_zero:
                setEditText("0");
                break;
            case R.id.button_v:
            case R.id.button_x:
                removeLastDigit();
                break;
        }
    }//End of buttonClick.

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // RESULT_CANCELED tells the caller that nothing was confirmed.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }//End of onOptionsItemSelected.
}//End of CurrentPasswordActivity.
