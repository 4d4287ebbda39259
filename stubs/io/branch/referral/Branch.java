/*
 * Stand-in for the Branch deep-link and attribution SDK's Branch (service not rebuilt).
 * There is no Branch server to resolve a link, so initSession always calls the listener back
 * on the main looper with no error and empty referring params; a link's own text is ignored.
 */
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Branch {
    private static final Branch INSTANCE = new Branch();

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static Branch getInstance() {
        return INSTANCE;
    }

    public boolean initSession(final BranchReferralInitListener listener, Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitFinished(new JSONObject(), null);
            }
        });
        return true;
    }

    public JSONObject getLatestReferringParams() {
        return new JSONObject();
    }

    public JSONObject getFirstReferringParams() {
        return new JSONObject();
    }
}
