/*
 * Device administration receiver for the app. The system calls its callbacks when admin rights are
 * granted or revoked or when the device password changes, and each of those passes a status
 * message to showToast. onDisableRequested returns the warning text shown before the user revokes
 * the rights.
 */
package com.lorlario.phonelockapp.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceAdminSample extends DeviceAdminReceiver {

    void showToast(Context context, String message) {
        String status = "admin receiver status: " + message;
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, "admin receiver status enabled");
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return "admin receiver status disable warning";
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, "admin receiver status disabled");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, "admin receiver status pw changed");
    }

}
