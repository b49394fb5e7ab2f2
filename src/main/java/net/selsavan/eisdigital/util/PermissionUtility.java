/*
 * Checks runtime permissions for writing storage and posting notifications and, when one is
 * missing, starts the system request on the wrapped context, which must be an Activity for that
 * cast to succeed. A false result means a request was just started; the answer arrives later in
 * the activity's permission callback under the matching request code.
 */
package net.selsavan.eisdigital.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class PermissionUtility {
    Context context;
    /**
     * Distinct request codes let the activity tell the two permission results apart.
     */
    public static final int PERMISSION_WRITE_STORAGE_REQUEST_CODE = 1;
    public static final int PERMISSION_POST_NOTIFICATIONS_CODE = 8;
    final String LOG_TAG = "EIS_PermUtil";

    public PermissionUtility(Context context) {
        this.context = context;
    }

    public boolean isWriteStorageGranted() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // From API 33 (TIRAMISU) this method treats storage writing as granted without checking,
        // so no request is made there.
        if (currentapiVersion >= Build.VERSION_CODES.TIRAMISU){
            return true;
        } else {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.i(LOG_TAG, "===isWriteStorageGranted()===Permission is granted");
                return true;
            } else {
                Log.i(LOG_TAG, "===isWriteStorageGranted()===Permission is revoked");
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_STORAGE_REQUEST_CODE);
                return false;
            }
        }
    }

    public boolean isNotificationAllowed() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33; on older versions
        // notifications are reported as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                Log.i(LOG_TAG, "===isNotificationAllowed POST_NOTIFICATIONS()===Permission is granted");
                return true;
            } else {
                Log.i(LOG_TAG, "===isNotificationAllowed POST_NOTIFICATIONS()===Permission is revoked");
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_POST_NOTIFICATIONS_CODE);
                return false;
            }
        } else {
            Log.i(LOG_TAG, "===isNotificationAllowed()===Permission is granted " + Build.VERSION.SDK_INT);
            return true;
        }
    }
}
