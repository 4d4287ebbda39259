/*
 * Screen for changing the account password on a remote service, or for asking that service to
 * reset the password for a phone number. Two text watchers on the new and confirm fields swap a
 * check icon between plain and active, and they share the matching flag. The update button runs a
 * chain of field checks and, if all pass, starts UpdatePassword. The forgot-password link opens a
 * dialog whose OK button cleans the typed number and starts forgetPasswordAPI. Each task shows a
 * blocking progress dialog, builds a query-string URL through encodeQueryValue, fetches JSON in
 * the background and reports the outcome in an alert or toast.
 */
package com.lorlario.phonelockapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.JSONParser;
import com.lorlario.phonelockapp.app_utilities.Logcat;
import com.lorlario.phonelockapp.app_utilities.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * Log tag used by every Logcat call in this class, including the ones in both inner tasks.
     */
    private String tag = ChangePasswordActivity.class.getSimpleName();
    private EditText mEditTextOldPassword;
    private EditText mEditTextNewPassword;
    private EditText mEditTextConfirmPassword;
    private Button mButtonChangePassword;
    private Context mContext;
    private TextView mTextViewForgotPassword;
    /**
     * Read once in initGloble. When it equals "ar" (case ignored) the icons go in the left
     * drawable slot, otherwise in the right one.
     */
    String mLanguage;
    /**
     * True exactly while the confirm field shows the active check: every place that sets
     * check_active on it sets this true, and every reset to the plain check sets it false.
     */
    private boolean matching = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initGloble, because the findViewById calls there look up
        // views in it.
        setContentView(R.layout.activity_change_password);
        // Kept so the anonymous listeners and UpdatePassword can reach the activity as a Context.
        mContext = this;
        setupActionbar();
        initGloble();
    }

    private void initGloble() {
        mButtonChangePassword = (Button) findViewById(R.id.button_update_password);
        mEditTextNewPassword = (EditText) findViewById(R.id.edittext_new_password);
        mEditTextOldPassword = (EditText) findViewById(R.id.edittext_old_password);
        mEditTextConfirmPassword = (EditText) findViewById(R.id.edittext_confirm_password_signup);
        mTextViewForgotPassword = (TextView) findViewById(R.id.textview_forgot_password);

        // The language is captured only here, so the watchers keep using this value for the life
        // of the screen.
        mLanguage = PreferenceData.getStringPrefs("language", ChangePasswordActivity.this);
        mEditTextNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trimmed length of 3 is the threshold. With "ab" the else branch resets both
                // icons and clears matching; with "abc" the new field gets the active check.
                if (mEditTextNewPassword.getText().toString().trim().length() >= 3){
                    if (mLanguage.equalsIgnoreCase("ar")) {
                        mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
                    } else {
                        mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_active, 0);
                    }
                    // If a match was showing, any edit to the new password clears it without
                    // comparing. For example, new "abc" and confirm "abc" match; typing "d" clears
                    // it, and a later edit compares again.
                    if (matching){
                        if (mLanguage.equalsIgnoreCase("ar")) {
                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                        } else {
                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.check, 0);
                        }
                        matching = false;
                    }else if (mEditTextNewPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())){
                        if (mLanguage.equalsIgnoreCase("ar")) {
                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
                        } else {
                            mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.check_active, 0);
                        }
                        matching = true;
                    }
                }else {
                    // Too short to count, so any match shown on the confirm field is withdrawn
                    // along with the new field's check.
                    if (mLanguage.equalsIgnoreCase("ar")) {
                        mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                    } else {
                        mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
                    }
                    matching = false;
                }
            }
        });


        // The confirm watcher always resets to the plain icon first and then recomputes, so its
        // result never depends on the previous state of matching.
        mEditTextConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mLanguage.equalsIgnoreCase("ar")) {
                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check, 0, 0, 0);
                } else {
                    mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.check, 0);
                }
                matching = false;
                // If either trimmed text is under 3 chars, the reset above stands and matching
                // stays false.
                if (mEditTextNewPassword.getText().toString().trim().length() < 3 || mEditTextConfirmPassword.getText().toString().trim().length() < 3 ){
                }else if (mEditTextNewPassword.getText().toString().trim().equals(mEditTextConfirmPassword.getText().toString().trim())){
                    if (mLanguage.equalsIgnoreCase("ar")) {
                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_active, 0, 0, 0);
                    } else {
                        mEditTextConfirmPassword.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.check_active, 0);
                    }
                    matching = true;
                    }
            }
        });


        // The checks run in a fixed order, and the first one that fails shows its message and
        // nothing is sent.
        mButtonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline case is handled by the final else, which shows a toast before any
                // field is looked at.
                if (Utility.isOnline(mContext)) {
                    if (mEditTextOldPassword.getText().toString().trim().length() > 0)
                    {
                        if (mEditTextNewPassword.getText().toString().trim().length() > 0)
                        {
                            // Requires at least 3 trimmed characters, the same threshold the
                            // watchers use for the icons.
                            if (mEditTextNewPassword.getText().toString().trim().length() > 2)
                            {
                                if (mEditTextConfirmPassword.getText().toString().trim().length() > 0){
                                    // These two comparisons use the untrimmed text while the
                                    // length checks trim, so "abc " and "abc" count as different
                                    // here.
                                    if (!mEditTextOldPassword.getText().toString().equals(mEditTextNewPassword.getText().toString())){
                                        if(mEditTextNewPassword.getText().toString().equals(mEditTextConfirmPassword.getText().toString())){

                                            // The language is read again from preferences here;
                                            // UpdatePassword replaces a null or empty value with
                                            // "en".
                                            String language = PreferenceData.getStringPrefs("language", mContext);
                                            String phonenumber = Utility.getPhoneNumber(ChangePasswordActivity.this);
                                            if (phonenumber == null || phonenumber.isEmpty()){
                                                phonenumber = Utility.getPhoneNumber(ChangePasswordActivity.this);
                                            }
                                            // The argument order must match the indices read in
                                            // doInBackground: 0 phone, 1 old password, 2 new
                                            // password, 3 language. The passwords are passed
                                            // untrimmed.
                                            new UpdatePassword().execute(phonenumber, mEditTextOldPassword.getText().toString(), mEditTextNewPassword.getText().toString(), language);

                                        }else {
                                            Toast.makeText(mContext,R.string.password_not_matched,Toast.LENGTH_LONG).show();
                                        }
                                    }else {
                                        Toast.makeText(mContext,R.string.old_password_different,Toast.LENGTH_LONG).show();
                                    }
                                }else {
                                    // Each empty-field error reuses that field's hint as its
                                    // message.
                                    mEditTextConfirmPassword.setError(mEditTextConfirmPassword.getHint().toString()+"");
                                }

                            }else {
                                Toast.makeText(mContext,R.string.password_character_length,Toast.LENGTH_LONG).show();
                            }
                        }else
                        {
                            mEditTextNewPassword.setError(mEditTextNewPassword.getHint().toString()+"");
                        }
                    }else {
                        mEditTextOldPassword.setError(mEditTextOldPassword.getHint().toString()+"");
                    }

                }else
                {
                    Toast.makeText(mContext,getResources().getString(R.string.api_didnot_respond_due_to_nointernet),Toast.LENGTH_LONG).show();
                }


            }
        });

        // A new dialog and new listeners are built on every tap of the link.
        mTextViewForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LayoutInflater factory = ChangePasswordActivity.this.getLayoutInflater();
                // Inflated with a null parent because the AlertDialog supplies the container once
                // setView is called.
                final View dialogView = factory.inflate(R.layout.layout_forgot_password, null);
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                        ChangePasswordActivity.this);
                dialogBuilder.setTitle(getString(R.string.forgot_password));
                dialogBuilder.setView(dialogView);
                // Back and outside taps do not close the dialog; only Cancel, or an OK that passes
                // the checks, dismisses it.
                dialogBuilder.setCancelable(false);
                final AlertDialog dialog = dialogBuilder.create();
                final EditText mEditTextPhone = (EditText) dialogView.findViewById(R.id.edittext_phonenumber);
                Button mButtonCancel = (Button) dialogView.findViewById(R.id.button_cancel);
                Button mButtonOK = (Button) dialogView.findViewById(R.id.button_ok);

                mButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                mButtonOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String language = PreferenceData.getStringPrefs("language", mContext);
                        // Both branches apply the same checks and send only the typed number. The
                        // device number only decides which branch runs.
                        String phonenumber = Utility.getPhoneNumber(ChangePasswordActivity.this);
                        if (phonenumber == null || phonenumber.isEmpty()){

                            if (mEditTextPhone.getText().toString().length() > 0 ){

                                // The length is counted on the raw text before cleaning, so at
                                // least 6 characters are needed. For example "+1 2-3" is 6 chars,
                                // passes, and is sent as "123".
                                if (mEditTextPhone.getText().toString().length() > 5){
                                    String phoneNumber = mEditTextPhone.getText().toString().trim();

                                    // Each contains test only skips a replace that would do
                                    // nothing, and all occurrences are removed.
                                    if (phoneNumber.contains("+")){
                                        phoneNumber = phoneNumber.replace("+","");
                                    }
                                    if (phoneNumber.contains(" ")){
                                        phoneNumber = phoneNumber.replace(" ","");
                                    }
                                    if (phoneNumber.contains("-")){
                                        phoneNumber = phoneNumber.replace("-","");
                                    }

                                    // The dialog is dismissed before the task starts, so the
                                    // task's progress dialog is the only one on screen.
                                    dialog.dismiss();
                                    new forgetPasswordAPI().execute(phoneNumber, language);
                                }else {
                                    mEditTextPhone.setError(getString(R.string.phone_number_invalid));
                                }
                            }else {
                                mEditTextPhone.setError(mEditTextPhone.getHint().toString()+"");
                            }
                        }else {
                            if (mEditTextPhone.getText().toString().length() > 0 ){
                                if (mEditTextPhone.getText().toString().length() > 5){
                                    dialog.dismiss();
                                    // The same trim and removal of '+', spaces and dashes as the
                                    // other branch, written as one chain.
                                    new forgetPasswordAPI().execute(mEditTextPhone.getText().toString().trim().replace("+","").replace(" ","").replace("-",""), language);
                                }else {
                                    mEditTextPhone.setError(getString(R.string.phone_number_invalid));
                                }
                            }else {
                                mEditTextPhone.setError(mEditTextPhone.getHint().toString()+"");
                            }
                        }

                    }
                });

                dialog.show();
            }
        });


    }


    /**
     * Form-encodes a query value as UTF-8, so a space becomes '+' and '&' becomes %26, keeping
     * values such as "a b&c" (sent as "a+b%26c") from breaking the query. A null is returned as
     * null, and string concatenation then writes it as "null".
     */
    static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    public void setupActionbar()
    {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // Html.fromHtml lets the title string resource carry HTML markup.
        mActionBar.setTitle(Html.fromHtml(getString(R.string.change_password)));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow goes back and closes this screen; the event is then reported as handled
            // by the return true below.
            case android.R.id.home:
                onBackPressed();
                finish();
                break;
            default:
                // Any other menu item is left to the superclass.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Takes four strings in the order given at the execute call and produces the parsed JSON
     * reply, or null.
     */
    public class UpdatePassword extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        ProgressDialog pd;
        String  lang="";

        @Override
        protected void onPreExecute() {

            pd = new ProgressDialog(mContext);
            pd.setMessage(getString(R.string.please_wait));
            // Both cancel flags are off, so the user stays on the progress dialog until the reply
            // arrives.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();

            Logcat.e(tag,"Change Password onPreExecute");
        }


        @Override
        protected JSONObject doInBackground(String... data) {
            Logcat.e(tag,"Login doInBackground");
            // A null or empty language falls back to "en" before it is put in the URL.
            lang = data[3];
            if (lang == null || lang.equals(""))
            {
                lang = "en";
            }

            // Every user-supplied value goes through encodeQueryValue, and the three Utility flags
            // are appended as their string form.
            String url = "https://api.phonelock.example/phoneguard/Apis/UpdatePassword?apisource=0&packageid=com.lorlario.phonelockapp&platformId=0&phonenumber="+encodeQueryValue(data[0])+"&oldpassword="+encodeQueryValue(data[1])+"&language="+encodeQueryValue(lang)+"&version=2&newpassword="+encodeQueryValue(data[2])+"&isPremium="+Utility.isUserPremium(ChangePasswordActivity.this)+"&isOrganic="+Utility.isOrganic(ChangePasswordActivity.this)+"&isUnlocked="+ Utility.getPremimSDK(ChangePasswordActivity.this);

            // The url carries both passwords, so only the endpoint is logged
            Logcat.e(tag,"Login url: UpdatePassword");
            JSONParser jsonParser = new JSONParser(ChangePasswordActivity.this);
            Logcat.e(tag,"url : UpdatePassword");
            // A null result is handled in onPostExecute, which shows the generic retrieval error.
            return jsonParser.getJSONFromUrl(url, 1,null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            Logcat.e(tag,"Login result: "+result);
            // The guard skips dismissing a dialog that is already gone.
            if (pd!=null && pd.isShowing()){
                pd.dismiss();
            }

            if (result != null) {
                try {


                        // Error 1 shows the server's Result text in an alert; 0 shows the success
                        // toast and closes the screen; any other number shows nothing. A missing
                        // or null Error gets the generic alert.
                        if (result.has("Error") && !result.isNull("Error") ){
                            int error = result.getInt("Error");
                            if (error == 1) {
                                Utility.alert(mContext,getString(R.string.error),result.getString("Result"));
                            }

                            if ( error== 0) {
                                Toast.makeText(ChangePasswordActivity.this,R.string.password_success, Toast.LENGTH_LONG).show();
                                finish();
                            }

                        }else {
                            Utility.alert(mContext,getString(R.string.error),getString(R.string.error_retrieving_user));
                        }

                    Logcat.e(tag,"PastExecute :"+result.toString());



                } catch (Exception e) {

                    // Reached when, for example, Error is not an int or Result is missing for
                    // error 1; the alert replaces any further handling.
                    Utility.alert(mContext,getString(R.string.error),getString(R.string.something_went_wrong_please_try_later));
                }

            }else {

                Utility.alert(mContext,getString(R.string.error),getString(R.string.error_retrieving_user));
            }
            super.onPostExecute(result);

        }
    }

    /**
     * Takes the cleaned phone number and the language, in that order, and produces the parsed
     * reply or null.
     */
    public class forgetPasswordAPI extends AsyncTask<String, Integer, JSONObject> {

        ProgressDialog pd;
        String  lang="";

        @Override
        protected void onPreExecute() {

            pd = new ProgressDialog(ChangePasswordActivity.this);
            pd.setMessage(getString(R.string.please_wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();

            Logcat.e(tag,"Login onPreExecute");
        }


        @Override
        protected JSONObject doInBackground(String... data) {
            Logcat.e(tag,"Login doInBackground");

            // Unlike UpdatePassword, no "en" fallback is applied, so the language is sent as
            // given.
            lang = data[1];
            // Each request gets a new random UUID as its TransactionID. Its text is only hex
            // digits and dashes, so it is not encoded.
            String transactionID = UUID.randomUUID().toString();

            String url = "https://api.phonelock.example/phoneguard/Apis/ForgetPassword?apisource=0&packageid=com.lorlario.phonelockapp" +"&platformId=0&phonenumber="+encodeQueryValue(data[0])+"&TransactionID="+transactionID+"&version=2&isOrganic="+ Utility.isOrganic(ChangePasswordActivity.this)+"&isPremium="+ Utility.isUserPremium(ChangePasswordActivity.this)+"&language="+encodeQueryValue(lang)+"&isUnlocked="+ Utility.getPremimSDK(ChangePasswordActivity.this);

            // The full URL is logged here; it carries the phone number and no password.
            Logcat.e(tag,"Login url: "+url);
            JSONParser jsonParser = new JSONParser(ChangePasswordActivity.this);
            Logcat.e(tag,"url : "+url);
            return jsonParser.getJSONFromUrl(url, 1,null);
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            Logcat.e(tag,"Login result: "+result);
            if (pd!=null && pd.isShowing()){
                pd.dismiss();
            }

            if (result != null) {
                try {

                    // Needs both Error and Result to be present, then shows Result under the
                    // forgot-password title whatever Error's value is.
                    if (result != null && result.has("Error") && result.has("Result")) {

                        Utility.alert(ChangePasswordActivity.this,getString(R.string.forgetpassword_title),result.getString("Result") );

                    } else {

                        Utility.alert(ChangePasswordActivity.this,getString(R.string.error),getString(R.string.something_went_wrong_please_try_later));
                    }
                } catch (Exception e) {

                    // Any exception while reading the reply shows the no-connection message under
                    // the forgot-password title.
                    Utility.alert(ChangePasswordActivity.this,getString(R.string.forgetpassword_title),getString(R.string.no_internet_cnx_found));
                }

            }else {

                // A null reply gets the generic try-later error.
                Utility.alert(ChangePasswordActivity.this,getString(R.string.error),getString(R.string.something_went_wrong_please_try_later));
            }
            super.onPostExecute(result);

        }
    }
}
