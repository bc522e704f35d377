package com.app.yesu.permission;

/**
 * Receives the outcome of a runtime permission request, under the request code it was made with.
 */
public interface PermissionListener {

    void onPermissionGranted(int requestCode);

    void onPermissionDenied(int requestCode);
}
