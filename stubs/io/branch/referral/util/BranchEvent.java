/*
 * Stand-in for the Branch SDK's BranchEvent (attribution service, not rebuilt): logEvent only
 * writes the event and its properties to the Android log.
 */
package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchEvent {
    private final String mName;
    private final Map<String, String> mProperties = new LinkedHashMap<>();

    public BranchEvent(String name) {
        mName = name;
    }

    public BranchEvent addCustomDataProperty(String key, String value) {
        mProperties.put(key, value);
        return this;
    }

    public boolean logEvent(Context context) {
        Log.d("BranchEvent", mName + " " + mProperties);
        return true;
    }
}
