package com.app.yesu.organizer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.api.Session;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Test support: a signed-in user's organizer, and the answers a user gives to its screens. */
final class Vault {

    private Vault() {
    }

    /** The lifecycle of the host that firstVisit started, for a screen that covers it. */
    static ActivityController<OrganizerFragmentActivity> started;

    /** A new signed-in user who has not opened the organizer yet (as after sign-up); the host on its first screen. */
    static OrganizerFragmentActivity firstVisit() throws Exception {
        Device.pointAtBackend();
        Session.signIn();
        YesUApp.preferenceHelper.putBoolean("isFirstTimeOrganizer", true);
        YesUApp.preferenceHelper.putBoolean("isAutoLockStarted", false);
        OrganizerFragmentActivity.fromSelectFile = false;
        OrganizerFragmentActivity.isUploading = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        started = Robolectric.buildActivity(OrganizerFragmentActivity.class).setup();
        Device.settle();
        return started.get();
    }

    /** Enters the password on the lock screen and presses the keyboard's Done. */
    static void enter(Activity host, String password) throws Exception {
        EditText field = (EditText) host.findViewById(R.id.edtEnterPassword);
        field.setText(password);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Device.settle();
    }

    /** A first visit unlocked with the login password: the document vault. */
    static OrganizerFragmentActivity unlocked() throws Exception {
        OrganizerFragmentActivity host = firstVisit();
        host.findViewById(R.id.txtGotIt).performClick();
        Device.settle();
        enter(host, "secret123");
        return host;
    }

    static Fragment shown(OrganizerFragmentActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps the n-th document of the vault's first (federal) tab. */
    static Fragment openDocument(OrganizerFragmentActivity host, int n) throws Exception {
        RecyclerView grid = (RecyclerView) host.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        grid.findViewHolderForAdapterPosition(n).itemView.performClick();
        Device.settle();
        return shown(host);
    }

    /** Chooses option n of the add-page dialog (0 camera, 1 gallery, 2 file) and answers the request with the file. */
    static void addPage(OrganizerFragmentActivity host, int option, File file) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(option);
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        if (option == 0) {
            try (java.io.OutputStream out = host.getContentResolver().openOutputStream(request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
                Files.copy(file.toPath(), out);
            }
            data = null;
        } else if (option == 1) {
            data.setData(android.net.Uri.fromFile(file));
        } else {
            data.putExtra("File", file.getPath());
        }
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, data);
        Device.settle();
    }

    static File file(String name, byte[] content) throws Exception {
        File dir = Files.createTempDirectory("pages").toFile();
        File file = new File(dir, name);
        Files.write(file.toPath(), content);
        return file;
    }

    static File pdf(String name) throws Exception {
        return file(name, ("%PDF-1.4 " + name).getBytes("UTF-8"));
    }

    /** The backend's pages or answers of the user for a document (GetDocuments). */
    static org.json.JSONArray saved(String documentId) throws Exception {
        org.json.JSONObject auth = new org.json.JSONObject().put("UserID", YesUApp.preferenceHelper.getString("userId"))
                .put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
        org.json.JSONArray documents = com.app.yesu.home.TestUser.call("GetDocuments", auth).getJSONArray("Documents");
        for (int i = 0; i < documents.length(); i++)
            if (documents.getJSONObject(i).getString("ID").equals(documentId)) return documents.getJSONObject(i).getJSONArray("UserDocuments");
        throw new AssertionError("no document " + documentId);
    }

    /** The object key of a stored URL (https://bucket.s3.amazonaws.com/key). */
    static String key(String url) {
        return url.substring(url.indexOf(".com/") + 5);
    }
}
