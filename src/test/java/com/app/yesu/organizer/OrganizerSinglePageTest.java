/*
 * Exercises the single-page upload screen of the first federal document: picking a file, saving it
 * to the test backend, replacing it, deleting it, refusing unsupported types, and leaving with an
 * unsaved page. open unlocks the vault and keeps the document whose page list is checked. save
 * taps Save, settles, and returns the button's new label. The stored object and the saved row are
 * checked through BackendServer and Vault.saved("1").
 */
package com.app.yesu.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;
import com.app.yesu.model.Document;
import com.app.yesu.model.UserDocument;
import com.app.yesu.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OrganizerSinglePageTest {

    private OrganizerFragmentActivity host;
    private Document document;

    /** The vault's first federal document, the single-page ID, opened. */
    private FragmentUploadSingleDoc open() throws Exception {
        host = Vault.unlocked();
        document = ((FragmentDocsTab) Vault.shown(host)).federalDocuments.get(0);
        return (FragmentUploadSingleDoc) Vault.openDocument(host, 0);
    }

    private String save() throws Exception {
        host.findViewById(R.id.txtSave).performClick();
        Device.settle();
        // The label shows the state: Save for a new page, Update for a replacement, View once
        // stored.
        return ((TextView) host.findViewById(R.id.txtSave)).getText().toString();
    }

    private static void waitGone(String key) throws InterruptedException {
        // Gives the removal up to 40 polls of 50 ms, about two seconds, to finish before the
        // caller asserts.
        for (int i = 0; i < 40 && BackendServer.object(key) != null; i++) Thread.sleep(50);
    }

    @Test
    public void pickedFileIsUploadedSavedViewedAndDeleted() throws Exception {
        open();
        host.findViewById(R.id.imgAdd).performClick();
        Vault.addPage(host, 2, Vault.pdf("id.pdf"));
        assertEquals("View", save());
        UserDocument page = document.getUserDocuments().get(0);
        assertNotNull(BackendServer.object(Vault.key(page.getUrl())));
        // The saved row carries both the page's URL and its record id.
        assertEquals(page.getUrl(), Vault.saved("1").getJSONObject(0).getString("URL"));
        assertEquals(page.getRecordId(), Vault.saved("1").getJSONObject(0).getString("ID"));

        host.findViewById(R.id.imgDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        waitGone(Vault.key(page.getUrl()));
        assertNull(BackendServer.object(Vault.key(page.getUrl())));
        assertEquals(0, Vault.saved("1").length());
        // After delete the screen is back to empty: a Save label and a visible add button.
        assertEquals("Save", ((TextView) host.findViewById(R.id.txtSave)).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.imgAdd).getVisibility());
    }

    @Test
    public void replacingASavedPageUpdatesItAndDropsTheOldObject() throws Exception {
        open();
        host.findViewById(R.id.imgAdd).performClick();
        Vault.addPage(host, 2, Vault.pdf("first.pdf"));
        save();
        String old = document.getUserDocuments().get(0).getUrl();

        host.findViewById(R.id.imgEdit).performClick();
        Vault.addPage(host, 2, Vault.pdf("second.pdf"));
        assertEquals("Update", ((TextView) host.findViewById(R.id.txtSave)).getText().toString());
        assertEquals("View", save());
        String now = document.getUserDocuments().get(0).getUrl();
        waitGone(Vault.key(old));
        assertNull(BackendServer.object(Vault.key(old)));
        assertNotNull(BackendServer.object(Vault.key(now)));
        assertEquals(1, Vault.saved("1").length());
        assertEquals(now, Vault.saved("1").getJSONObject(0).getString("URL"));
    }

    @Test
    public void cameraAndGalleryAddPagesAndOtherTypesAreRefused() throws Exception {
        android.os.StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null); // as the phone does for the app's target
        open();
        File photo = Vault.file("photo.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        host.findViewById(R.id.imgAdd).performClick();
        Vault.addPage(host, 0, photo);
        assertTrue(document.getUserDocuments().get(0).getUrl().endsWith(".jpg"));
        assertTrue(host.findViewById(R.id.txtSave).isEnabled());

        host.findViewById(R.id.imgEdit).performClick();
        Vault.addPage(host, 1, Vault.file("scan.png", new byte[]{1}));
        assertTrue(document.getUserDocuments().get(0).getUrl().endsWith("scan.png"));

        host.findViewById(R.id.imgEdit).performClick();
        // A .txt file is refused with this toast, and the previous page stays.
        Vault.addPage(host, 2, Vault.file("notes.txt", new byte[]{1}));
        assertEquals("Sorry ,You can not upload this type of file.", ShadowToast.getTextOfLatestToast());
        assertTrue(document.getUserDocuments().get(0).getUrl().endsWith("scan.png"));
    }

    @Test
    public void leavingWithAnUnsavedPageAsksAndCancelDiscardsIt() throws Exception {
        open();
        host.findViewById(R.id.imgAdd).performClick();
        Vault.addPage(host, 2, Vault.pdf("draft.pdf"));
        host.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.save_single_page_message), org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Yes: stay and save
        Device.settle();
        assertTrue(Vault.shown(host) instanceof FragmentUploadSingleDoc);

        host.onBackPressed();
        // Negative leaves, discards the unsaved page and clears the uploading flag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertTrue(Vault.shown(host) instanceof FragmentDocsTab);
        assertTrue(document.getUserDocuments().isEmpty());
        assertFalse(OrganizerFragmentActivity.isUploading);
    }
}
