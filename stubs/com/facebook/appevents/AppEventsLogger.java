/*
 * Stand-in for the Facebook SDK's AppEventsLogger (ad-event service, not rebuilt): logEvent
 * only writes the event name to the Android log.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d("AppEventsLogger", eventName);
    }
}
