/*
 * Stand-in for the Facebook SDK's AppEventsConstants (ad-event service, not rebuilt).
 */
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "CompletedRegistration";
}
