package com.app.yesu.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions from an activity. The activity forwards its
 * onRequestPermissionsResult to handleResult; the outcome reaches it as a PermissionListener.
 */
public class ActivityPermissionHelper {

    private final Activity activity;
    private final PermissionListener listener;
    private final List<String> permissions;
    private final int requestCode;

    public <T extends Activity & PermissionListener> ActivityPermissionHelper(T activity, List<String> permissions, int requestCode) {
        this.activity = activity;
        this.listener = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    /**
     * Granted at once when every permission is already held or the device is older than Android
     * 6.0; otherwise the system asks for the missing ones.
     */
    public void requestPermissions() {
        List<String> missing = missingPermissions(activity, permissions);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || missing.isEmpty()) {
            listener.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        deliverResult(this.requestCode, requestCode, grantResults, listener);
    }

    static List<String> missingPermissions(android.content.Context context, List<String> permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Results for other request codes are ignored; an empty result (a cancelled request) is a
     * denial.
     */
    static void deliverResult(int expectedCode, int requestCode, int[] grantResults, PermissionListener listener) {
        if (requestCode != expectedCode) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            listener.onPermissionGranted(requestCode);
        } else {
            listener.onPermissionDenied(requestCode);
        }
    }
}
