package com.app.yesu.permission;

import android.os.Build;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Asks for runtime permissions from a fragment, so the result comes back to the fragment's
 * onRequestPermissionsResult, which forwards it to handleResult.
 */
public class FragmentPermissionHelper {

    private final Fragment fragment;
    private final PermissionListener listener;
    private final List<String> permissions;
    private final int requestCode;

    public <T extends Fragment & PermissionListener> FragmentPermissionHelper(T fragment, List<String> permissions, int requestCode) {
        this.fragment = fragment;
        this.listener = fragment;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    /**
     * Granted at once when every permission is already held or the device is older than Android
     * 6.0; otherwise the system asks for the missing ones.
     */
    public void requestPermissions() {
        List<String> missing = ActivityPermissionHelper.missingPermissions(fragment.getActivity(), permissions);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || missing.isEmpty()) {
            listener.onPermissionGranted(requestCode);
        } else {
            fragment.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityPermissionHelper.deliverResult(this.requestCode, requestCode, grantResults, listener);
    }
}
