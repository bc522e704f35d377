/*
 * Launches the camera, the gallery picker or the file picker for an activity, then turns the
 * returned result into a local file path for the caller. Each start method stores its callback in
 * shared static state, and the camera method also stores its target path. The host activity must
 * forward its results to onActivityResult, which maps the request code back to a path. Starting a
 * second request before the first returns replaces the stored callback, so only the latest caller
 * is answered. Gallery content URIs are copied into a cache directory so the callback always
 * receives a filesystem path.
 */
package com.app.yesu.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.app.yesu.Utils.getdirectory.FilePickerActvity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo (request 1001), picks an image from the gallery (1002) or a file from storage
 * (1003) for the given activity. The host activity forwards the result to onActivityResult, which
 * hands the local file path to the callback of the pending request.
 */
public class ImageCaptureHelper {

    public interface ImagePathCallback {
        void onImagePathReceived(String path);
    }

    /**
     * The host's own requests must avoid these three codes, because onActivityResult acts on any
     * result carrying one of them while a callback is pending.
     */
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_GALLERY = 1002;
    private static final int REQUEST_FILE = 1003;

    private static ImagePathCallback pendingCallback;
    /**
     * Kept here because the camera writes to the file it was given and returns no path in its
     * result.
     */
    private static String cameraPath;

    public static void startCamera(Activity activity, ImagePathCallback callback) {
        File photo = new File(workDir(activity), "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraPath = photo.getAbsolutePath();
        pendingCallback = callback;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileProvider.getUriForFile requires this authority to match a provider declared in the
        // manifest whose paths cover the cache directory. Otherwise it throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "com.app.yesu.fileprovider", photo));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void pickImageFromGallery(Activity activity, ImagePathCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public static void openFilePicker(Activity activity, ImagePathCallback callback) {
        pendingCallback = callback;
        activity.startActivityForResult(new Intent(activity, FilePickerActvity.class), REQUEST_FILE);
    }

    /**
     * Delivers the path of a successful result to the pending callback, once. A gallery item that
     * is not a plain file is copied into the app's own storage first.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves the callback pending, so a later matching result can still
        // answer it.
        if (resultCode != Activity.RESULT_OK || pendingCallback == null) {
            return;
        }
        String path = null;
        switch (requestCode) {
            case REQUEST_CAMERA:
                path = cameraPath;
                break;
            case REQUEST_GALLERY:
                path = data == null ? null : localPath(activity, data.getData());
                break;
            case REQUEST_FILE:
                // FilePickerActvity returns the chosen path in the "File" extra.
                path = data == null ? null : data.getStringExtra("File");
                break;
            default:
                return;
        }
        if (path != null) {
            // The callback is cleared before it is called, so a callback that starts a new request
            // is not wiped out afterwards.
            ImagePathCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onImagePathReceived(path);
        }
    }

    /**
     * The text after the last dot of the file name (the part after the last '/', query left
     * out); "" when there is none.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int end = path.length();
        // The path is cut at the earliest '?' or '#'. For example, "a/b/photo.v2.JPG?x=1" gives
        // "JPG", case kept.
        for (char c : new char[]{'?', '#'}) {
            int index = path.indexOf(c);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        // lastIndexOf returns -1 when there is no '/', so the name then starts at index 0.
        String name = path.substring(path.lastIndexOf('/', end - 1) + 1, end);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    private static File workDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }

    private static String localPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // File URIs already name a path and are used without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The extension comes from the content's MIME type, with "jpg" when the type maps to none.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File copy = new File(workDir(context), "PICK_" + System.currentTimeMillis() + "."
                + (extension == null ? "jpg" : extension));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, which ends the copy.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
