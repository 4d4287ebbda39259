package com.lorlario.phonelockapp.app_objects;

import android.content.Context;

import com.lorlario.phonelockapp.app_utilities.Utility;

/**
 * App-wide state shared between screens and receivers.
 */
public class Globals {
    // Title of the fragment shown last.
    public static String ActionBarTitle;
    // SSID of the previous Wi-Fi connection; "" when there was none.
    public static String LastSSID = "";
    // Row highlighted in the navigation drawer.
    public static int SelectedDrawerItemPosition;

    /**
     * Shows the message in a dialog with an OK button and no title.
     */
    public static void alertDialog(Context context, String message) {
        Utility.alert(context, "", message);
    }
}
