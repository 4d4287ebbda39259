/*
 * Starts the app the way the launcher would and checks that, with nothing stored yet, it ends on
 * RegisterPasswordActivity. It first runs a local AccountServer and passes that server's address
 * to the app through the api.server system property. startApp resolves the launcher activity and
 * builds it, then builds each activity that screen starts in turn, moving the main looper's clock
 * forward between screens. print and printViews write each screen's title, visible fields,
 * buttons, texts and owned dialog to standard output, so the run shows every screen that was
 * reached.
 */
package com.lorlario.phonelockapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ActionBarContainer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import accountserver.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app as its launcher does (the start command in the README runs this class alone):
 * the MAIN/LAUNCHER activity from the PackageManager, then every activity it starts in turn,
 * printing each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesLockRegistrationOnFreshInstall() throws Exception {
        AccountServer server = AccountServer.start(0);
        // The address uses server.port() rather than the 0 passed to start, so the property holds
        // the port the server actually reports.
        System.setProperty("api.server", "http://127.0.0.1:" + server.port());
        try {
            assertEquals(RegisterPasswordActivity.class, startApp().getClass());
        } finally {
            System.clearProperty("api.server");
            server.stop();
        }
    }

    /** Returns the last screen reached once no new activity starts for ten seconds of the clock. */
    private static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an installed app is signed; Robolectric's package has no signature
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        // setPackage limits resolution to this app's own MAIN/LAUNCHER activity, so a launcher
        // activity of another installed package cannot be chosen.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        // Setting the component lets the first loop round build the launcher activity like any
        // other started screen.
        intent.setClassName(app, launcher.activityInfo.name);
        Activity current = null;
        // quiet counts rounds in which no activity was built, and the loop ends at 10. Each round
        // moves the clock forward 5 × 200 ms = 1 s, so the loop ends once ten clock seconds pass
        // without a new screen, the round that built the last screen included.
        for (int quiet = 0; quiet < 10; quiet++) {
            // A null intent means nothing was started. An intent without a component, such as one
            // opening another app or the home screen, is printed and not built.
            boolean started = intent != null && intent.getComponent() != null;
            if (started) {
                // setup() takes the activity through create, start and resume with the started
                // intent, so the extras set by the previous screen reach it.
                current = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                // Resetting quiet gives each newly built screen its own ten seconds to start the
                // next one.
                quiet = 0;
            } else if (intent != null) {
                System.out.println("Intent for another app: " + intent);
            }
            for (int i = 0; i < 5; i++) { // background tasks run on real threads; timed posts on the clock
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            }
            // Printing comes after the idle rounds, so text and dialogs filled in by background
            // work and delayed posts are already on screen.
            if (started) {
                print(current);
            }
            // getNextStartedActivity removes one intent from the queue on each call. When a screen
            // starts several activities, they are taken one per round.
            intent = shadowOf(app).getNextStartedActivity();
        }
        return current;
    }

    private static void print(Activity activity) {
        // The title comes from the support action bar, and only while that bar is showing.
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        String title = bar != null && bar.isShowing() ? String.valueOf(bar.getTitle()) : "(no action bar shown)";
        System.out.println("Screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("  title: " + title);
        printViews(activity.getWindow().getDecorView());
        // ShadowDialog keeps only the latest dialog of the whole process. The owner check prints
        // it only under the activity that shows it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("  dialog:");
            printViews(dialog.getWindow().getDecorView());
        }
    }

    private static void printViews(View view) {
        // Returning here also skips every child, so nothing inside a hidden view or the action bar
        // container is printed.
        if (!view.isShown() || view instanceof ActionBarContainer) { // the title is printed once above
            return;
        }
        // EditText and Button are both TextViews, so they are checked before the plain TextView
        // case. TextViews with empty text print nothing.
        if (view instanceof EditText) {
            System.out.println("  field: " + ((EditText) view).getText() + " (hint: " + ((EditText) view).getHint() + ")");
        } else if (view instanceof Button) {
            System.out.println("  button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            System.out.println("  button: " + view.getContentDescription()
                    + " (" + view.getResources().getResourceEntryName(view.getId()) + ")");
        }
        // The tree is walked depth first in child order, so the lines come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
