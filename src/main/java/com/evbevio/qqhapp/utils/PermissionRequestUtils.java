/*
 * Shows a dialog saying that storage and phone permissions are needed to continue. Its "去设置"
 * button opens this app's details page in system Settings, and its cancel button just closes the
 * dialog.
 */
package com.evbevio.qqhapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionRequestUtils {
    /**
     * Tells the user that the permissions were not granted and offers the app's settings page.
     */
    public static void showPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("需要存储和电话权限才能继续, 请在设置中开启权限")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI built from the app's own package name makes Settings
                        // open this app's details page rather than a general list.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // The Settings screen is started from the same activity that showed the
                        // dialog, so that activity must still be running when the button is
                        // tapped.
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
