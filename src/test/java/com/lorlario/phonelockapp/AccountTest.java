/*
 * Drives the sign-up, sign-in, password-change, sign-out and forgotten-PIN screens under
 * Robolectric against an AccountServer started before each test. setUp tees System.out into a
 * buffer so awaitPrinted can read the codes and passwords the server prints, and points api.server
 * at the server so every app request reaches it; tearDown undoes these steps in reverse order.
 * Replies arrive on other threads, so the helpers poll: idle the main looper, look for a dialog,
 * activity, finished screen or printed line, sleep 20 ms, and fail after 15 seconds.
 */
package com.lorlario.phonelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlario.phonelockapp.app_objects.PreferenceData;
import com.lorlario.phonelockapp.app_utilities.Utility;

import accountserver.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account features against the replacement account server (stubs/accountserver), which
 * prints the SMS and e-mails it would send; the tests read the codes from System.out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The digits-only number of the test account; sign-up types it with +, spaces and a dash and
     * still expects this form to be saved.
     */
    private static final String NUMBER = "33612345678";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Output from any thread lands here; the tee's write and printedText both lock on this buffer
     * so a read never sees a half-written byte sequence.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private AccountServer server;

    @Before
    public void setUp() {
        stdout = System.out;
        // Each byte goes both to the buffer and to the real stdout, so output still shows in the
        // console.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (printed) {
                    printed.write(b);
                }
                stdout.write(b);
            }
        }, true));
        server = AccountServer.start(0);
        // JSONParser.serverUrl puts this scheme, host and port in place of those in every URL the
        // app requests.
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so nothing run afterwards is pointed at a stopped
        // server.
        System.clearProperty("api.server");
        server.stop();
        System.setOut(stdout);
    }

    @Test
    public void signUpSendsSmsCodeVerifiesItAndSavesTheAccount() {
        // Starts signed out, so the test can check that a verified sign-up clears the flag.
        PreferenceData.setBooleanPrefs("sign_out", app, true);
        SignInUpActivityNew signUp = signInUp("1");
        type(signUp, R.id.edittext_phonenumber, "+33 6123-45678");
        type(signUp, R.id.edittext_password_signup, "secret1");
        type(signUp, R.id.edittext_confirm_password_signup, "secret1");
        click(signUp, R.id.button_signup);

        OTPActivity otp = next(OTPActivity.class);
        // Group 1 of the printed SMS line is the code the server generated.
        String code = awaitPrinted("SMS to " + NUMBER + ": Your verification code is (\\d+)");
        // Appending a digit makes the code wrong; the screen must show the server's error and stay
        // usable for the right code.
        type(otp, R.id.edittext_code, code + "9");
        click(otp, R.id.button_verify);
        press(awaitDialog("Wrong verification code"), R.string.ok);

        type(otp, R.id.edittext_code, code);
        click(otp, R.id.button_verify);
        press(awaitDialog(app.getString(R.string.successfull_login)), R.string.ok);
        // The input +33 6123-45678 must be saved as NUMBER, with the plus, spaces and dash gone.
        assertEquals(NUMBER, Utility.getPhoneNumber(app));
        // Id 1, since this is the first account on the server started for this test.
        assertEquals(1, Utility.getUserId(app));
        assertFalse(PreferenceData.getBooleanPrefs("sign_out", app));
        assertTrue(otp.isFinishing());

        // A second sign-up for the same number must stop at the server's refusal and start no
        // screen.
        SignInUpActivityNew again = signInUp("1");
        type(again, R.id.edittext_phonenumber, NUMBER);
        type(again, R.id.edittext_password_signup, "other12");
        type(again, R.id.edittext_confirm_password_signup, "other12");
        click(again, R.id.button_signup);
        awaitDialog("An account already exists for " + NUMBER);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void signUpFieldChecksStopBeforeTheServer() {
        SignInUpActivityNew signUp = signInUp("1");
        // Five digits fail the phone check, reported as the field's error rather than a dialog or
        // toast.
        type(signUp, R.id.edittext_phonenumber, "12345");
        click(signUp, R.id.button_signup);
        assertEquals(app.getString(R.string.phone_number_invalid),
                ((EditText) signUp.findViewById(R.id.edittext_phonenumber)).getError().toString());
        type(signUp, R.id.edittext_phonenumber, NUMBER);
        // Two characters trip the length check before the confirm field is even compared.
        type(signUp, R.id.edittext_password_signup, "ab");
        click(signUp, R.id.button_signup);
        assertEquals(app.getString(R.string.password_character_length), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.edittext_password_signup, "secret1");
        type(signUp, R.id.edittext_confirm_password_signup, "secret2");
        click(signUp, R.id.button_signup);
        assertEquals(app.getString(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInWithWrongAndRightPasswordAndForgottenPassword() throws Exception {
        // Spaces, plus, ampersand and hash would corrupt a query if left raw, so reading this
        // password back from the SMS shows it went through intact.
        String password = "my pass+&#1";
        register(NUMBER, password);
        SignInUpActivityNew signIn = signInUp("0");
        type(signIn, R.id.edittext_phonenumber_signin, NUMBER);
        type(signIn, R.id.edittext_password, "wrong12");
        click(signIn, R.id.button_signin);
        press(awaitDialog("Wrong password"), R.string.ok);

        click(signIn, R.id.textview_forgot_password);
        // (.+) takes the rest of the line, so the space inside the password is kept.
        assertEquals(password, awaitPrinted("SMS to " + NUMBER + ": Your password is (.+)"));
        press(awaitDialog("Your password was sent by SMS to " + NUMBER), R.string.ok);

        type(signIn, R.id.edittext_password, password);
        click(signIn, R.id.button_signin);
        press(awaitDialog(app.getString(R.string.successfull_login)), R.string.ok);
        assertEquals(NUMBER, Utility.getPhoneNumber(app));
        assertEquals(1, Utility.getUserId(app));
        // A successful sign-in from tab 0 moves on to the splash screen.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeAccountPasswordFromSettingsAndForgottenPasswordFromItsDialog() throws Exception {
        ActivityController<SettingsActivity> settings = signedInSettings("secret1");
        ChangePasswordActivity change = changePassword(settings.get());
        type(change, R.id.edittext_old_password, "wrong12");
        type(change, R.id.edittext_new_password, "newpass");
        type(change, R.id.edittext_confirm_password_signup, "newpass");
        click(change, R.id.button_update_password);
        press(awaitDialog("The old password is wrong"), R.string.ok);

        type(change, R.id.edittext_old_password, "secret1");
        click(change, R.id.button_update_password);
        // The screen finishes only once the server has accepted the change.
        awaitFinishing(change);
        assertEquals(app.getString(R.string.password_success), ShadowToast.getTextOfLatestToast());

        change = changePassword(settings.get());
        click(change, R.id.textview_forgot_password);
        Dialog forgot = awaitDialog(app.getString(R.string.forgot_password));
        ((EditText) forgot.findViewById(R.id.edittext_phonenumber)).setText(NUMBER);
        forgot.findViewById(R.id.button_ok).performClick();
        // \S+ is enough because newpass has no spaces; seeing it in the SMS shows the server
        // stored the new password.
        assertEquals("newpass", awaitPrinted("SMS to " + NUMBER + ": Your password is (\\S+)"));
        awaitDialog("Your password was sent by SMS to " + NUMBER);
    }

    @Test
    public void changePasswordFieldChecksStopBeforeTheServer() throws Exception {
        ChangePasswordActivity change = changePassword(signedInSettings("secret1").get());
        type(change, R.id.edittext_old_password, "secret1");
        type(change, R.id.edittext_new_password, "secret1");
        type(change, R.id.edittext_confirm_password_signup, "secret1");
        click(change, R.id.button_update_password);
        // A new password equal to the old one is refused locally with a toast.
        assertEquals(app.getString(R.string.old_password_different), ShadowToast.getTextOfLatestToast());
        type(change, R.id.edittext_new_password, "newpass");
        click(change, R.id.button_update_password);
        assertEquals(app.getString(R.string.password_not_matched), ShadowToast.getTextOfLatestToast());
        // Neither check reached the server, so the screen stays open.
        assertFalse(change.isFinishing());
    }

    @Test
    public void forgottenPinIsSentToTheRecoveryEmail() {
        PreferenceData.setStringPrefs("recoverEmail", app, "me@example.org");
        PasswordActivityNew lock = pinLockScreen();
        click(lock, R.id.text_forgetpassword);
        // 1234 is the PIN stored under locker by pinLockScreen; the server prints the e-mail it
        // would send.
        assertEquals("1234", awaitPrinted("E-mail to me@example.org: Your PIN code is (\\d+)"));
        awaitDialog("Your PIN code was sent to me@example.org");
    }

    @Test
    public void signOutAndSignInAgainFromSettings() throws Exception {
        ActivityController<SettingsActivity> controller = signedInSettings("secret1");
        SettingsActivity settings = controller.get();
        TextView row = settings.findViewById(R.id.text_sign_out);
        TextView account = settings.findViewById(R.id.text_account);
        assertEquals(app.getString(R.string.sign_out), row.getText().toString());
        assertTrue(account.isShown());
        assertEquals(NUMBER, account.getText().toString());

        click(settings, R.id.layout_sign_out);
        press(awaitDialog(app.getString(R.string.sign_out_confirmation)), R.string.yes);
        // Confirming switches the row to Sign in, hides the account line and resets the saved user
        // id to 0.
        assertEquals(app.getString(R.string.sign_in), row.getText().toString());
        assertFalse(account.isShown());
        assertEquals(0, Utility.getUserId(app));

        click(settings, R.id.layout_sign_out);
        SignInUpActivityNew signIn = next(SignInUpActivityNew.class);
        // One click must open exactly one sign-in screen.
        assertNull("one sign-in screen", shadowOf(app).getNextStartedActivity());
        type(signIn, R.id.edittext_phonenumber_signin, NUMBER);
        type(signIn, R.id.edittext_password, "secret1");
        click(signIn, R.id.button_signin);
        press(awaitDialog(app.getString(R.string.successfull_login)), R.string.ok);
        // Pausing and resuming is what lets Settings show the new account in the row and account
        // line.
        controller.pause().resume();
        assertEquals(app.getString(R.string.sign_out), row.getText().toString());
        assertEquals(NUMBER, account.getText().toString());
    }

    @Test
    public void unreachableServerShowsTheAppsOwnErrors() throws Exception {
        // A port bound and then released has nothing listening, so every request takes the
        // connection-failure path.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Replaces the address set in setUp; tearDown still clears it.
        System.setProperty("api.server", "http://127.0.0.1:" + closed.getLocalPort());
        String unreachable = app.getString(R.string.error_retrieving_user);
        String wentWrong = app.getString(R.string.something_went_wrong_please_try_later);

        SignInUpActivityNew signUp = signInUp("1");
        type(signUp, R.id.edittext_phonenumber, NUMBER);
        type(signUp, R.id.edittext_password_signup, "secret1");
        type(signUp, R.id.edittext_confirm_password_signup, "secret1");
        click(signUp, R.id.button_signup);
        press(awaitDialog(unreachable), R.string.ok);

        SignInUpActivityNew signIn = signInUp("0");
        type(signIn, R.id.edittext_phonenumber_signin, NUMBER);
        type(signIn, R.id.edittext_password, "secret1");
        click(signIn, R.id.button_signin);
        press(awaitDialog(unreachable), R.string.ok);
        click(signIn, R.id.textview_forgot_password);
        press(awaitDialog(wentWrong), R.string.ok);

        // Built directly with viewType 1; it reaches the server as it starts, so an error dialog
        // is up before anything is typed.
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, new Intent(app, OTPActivity.class)
                .putExtra("viewType", "1").putExtra("phonenumber", NUMBER)).setup().get();
        press(awaitDialog(wentWrong), R.string.ok);
        type(otp, R.id.edittext_code, "1234");
        click(otp, R.id.button_verify);
        press(awaitDialog(wentWrong), R.string.ok);

        // A null password skips register, which could not reach a server here, and stores user id
        // 1.
        ChangePasswordActivity change = changePassword(signedInSettings(null).get());
        type(change, R.id.edittext_old_password, "secret1");
        type(change, R.id.edittext_new_password, "newpass");
        type(change, R.id.edittext_confirm_password_signup, "newpass");
        click(change, R.id.button_update_password);
        press(awaitDialog(unreachable), R.string.ok);
        click(change, R.id.textview_forgot_password);
        Dialog forgot = awaitDialog(app.getString(R.string.forgot_password));
        ((EditText) forgot.findViewById(R.id.edittext_phonenumber)).setText(NUMBER);
        forgot.findViewById(R.id.button_ok).performClick();
        press(awaitDialog(wentWrong), R.string.ok);

        PreferenceData.setStringPrefs("recoverEmail", app, "me@example.org");
        click(pinLockScreen(), R.id.text_forgetpassword);
        awaitDialog(app.getString(R.string.problem_try_later));
    }

    // --- helpers ---

    /** The sign-in/up screen as Settings (tab "0") or the premium screen (tab "1") opens it. */
    private static SignInUpActivityNew signInUp(String tab) {
        // tab_type picks the screen's tab: 0 for sign-in, 1 for sign-up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInUpActivityNew.class)
                .putExtra("tab_type", tab);
        return Robolectric.buildActivity(SignInUpActivityNew.class, intent).setup().get();
    }

    /** Settings of a premium user with a PIN lock, signed in to an account made on the server. */
    private ActivityController<SettingsActivity> signedInSettings(String password) throws Exception {
        Utility.setGoogleWalletSubscibe(app, true);
        PreferenceData.setStringPrefs("locker", app, "1234");
        Utility.savePhoneNumber(app, NUMBER);
        // register returns the id the server gave the new account; with no password, 1 is stored
        // without contacting the server.
        Utility.saveUserId(app, password != null ? register(NUMBER, password) : 1);
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    private ChangePasswordActivity changePassword(SettingsActivity settings) {
        click(settings, R.id.relative_change_account_password);
        return next(ChangePasswordActivity.class);
    }

    private PasswordActivityNew pinLockScreen() {
        // Type 0 with a locker PIN of 1234 sets up the PIN screen, opened here for the app's own
        // package.
        PreferenceData.setIntPref("Type", app, 0);
        PreferenceData.setStringPrefs("locker", app, "1234");
        Intent intent = new Intent(app, PasswordActivityNew.class)
                .putExtra("protectedpackagename", app.getPackageName());
        return Robolectric.buildActivity(PasswordActivityNew.class, intent).setup().get();
    }

    /** Creates an account on the server directly and returns its user id. */
    private int register(String number, String password) throws Exception {
        // Creates the account through the sign-up API with a plain GET, bypassing the app; only
        // the password needs URL-encoding, as the number is all digits.
        URL url = new URL(System.getProperty("api.server")
                + "/phoneguard/Apis/Login?type=signup&email=" + number + "&password=" + URLEncoder.encode(password, "UTF-8"));
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("userId");
        }
    }

    /** Waits for the next started activity (it may follow a server reply) and starts it. */
    private <T extends Activity> T next(Class<T> type) {
        // Checked once before waiting, since the activity may already have been started by the
        // click.
        Intent intent = shadowOf(app).getNextStartedActivity();
        for (long end = System.currentTimeMillis() + 15000; intent == null && System.currentTimeMillis() < end; ) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes its extras to the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, which fails the test;
        // idling then runs the UI work the click posted.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(Dialog dialog, int label) {
        // The button is found by its visible label anywhere in the dialog's view tree.
        Button button = find(dialog.getWindow().getDecorView(), Button.class,
                RuntimeEnvironment.getApplication().getString(label));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a shown dialog holds the text (the replies come on real threads). */
    private static Dialog awaitDialog(String text) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            // Newest dialogs are checked first, so a fresh dialog wins over an older one with the
            // same text.
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                Dialog d = dialogs.get(i);
                // Matching uses contains, so the start of a longer message is enough.
                if (d.isShowing() && find(d.getWindow().getDecorView(), TextView.class, text) != null) {
                    return d;
                }
            }
            sleep();
        }
        // fail throws, so the return only satisfies the compiler.
        fail("no dialog showing: " + text);
        return null;
    }

    private static void awaitFinishing(Activity activity) {
        // Sleep sits in the update part, so the deadline check and a looper idle come before every
        // pause.
        for (long end = System.currentTimeMillis() + 15000; !activity.isFinishing(); sleep()) {
            assertTrue("not finished", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for a whole printed line ending with the regex and returns its group 1. */
    private String awaitPrinted(String regex) {
        // Requiring a line break means a line still being printed, for example a code with only
        // some digits out, is not matched early.
        Pattern pattern = Pattern.compile(regex + "\\R");
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; sleep()) {
            shadowOf(Looper.getMainLooper()).idle();
            Matcher m = pattern.matcher(printedText());
            String found = null;
            // The last match wins, so a later message of the same form overrides an earlier one.
            while (m.find()) {
                found = m.group(1);
            }
            if (found != null) {
                return found;
            }
        }
        fail("not printed: " + regex);
        return null;
    }

    private String printedText() {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static <V extends TextView> V find(View view, Class<V> type, String text) {
        // Only shown views count, so hidden views holding the same text are skipped.
        if (type.isInstance(view) && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure, since the helpers declare no checked
            // exceptions.
            throw new AssertionError(e);
        }
    }
}
