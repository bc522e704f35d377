/*
 * Exercises the multi-page upload screen of a vault document: adding PDF pages, saving each page
 * from its own card in the pager, marking pages in edit mode, deleting and replacing them, and
 * leaving with unsaved pages. openWithTwoPages fills the shared fields host, screen and document.
 * The helpers find a page's card by its visible number and find the screen's own delete button.
 * Stored objects are checked in BackendServer, and saved rows through Vault.saved("2").
 */
package com.app.yesu.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;
import com.app.yesu.model.Document;
import com.app.yesu.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrganizerMultiPageTest {

    private OrganizerFragmentActivity host;
    private FragmentUploadMultiDoc screen;
    private Document document;

    /** The federal tax return (multi-page) with two picked pages. */
    private void openWithTwoPages() throws Exception {
        host = Vault.unlocked();
        // Kept so its page list can be checked after actions on the screen.
        document = ((FragmentDocsTab) Vault.shown(host)).federalDocuments.get(1);
        screen = (FragmentUploadMultiDoc) Vault.openDocument(host, 1);
        host.findViewById(R.id.linNoDocsUploaded).performClick();
        Vault.addPage(host, 2, Vault.pdf("p1.pdf"));
        host.findViewById(R.id.imgAddPage).performClick();
        Vault.addPage(host, 2, Vault.pdf("p2.pdf"));
        assertEquals(2, document.getUserDocuments().size());
    }

    /** The card of page n (from 0) in the pager. */
    private View page(int n) {
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            // Cards are matched by their 1-based number label rather than by list position, and
            // fragments without a view are skipped.
            if (f instanceof FragmentViewPager && f.getView() != null
                    && ((TextView) f.getView().findViewById(R.id.txtNumber)).getText().toString().equals(String.valueOf(n + 1)))
                return f.getView();
        }
        throw new AssertionError("no page " + n);
    }

    /** The screen's own delete button, outside the pager (each page has one of the same id). */
    private View deleteButton() {
        return own(screen.getView());
    }

    private static View own(View view) {
        // The search is depth-first and returns the first match, and it never enters the pager, so
        // a delete button inside a page card is never returned.
        if (view instanceof android.support.v4.view.ViewPager) return null;
        if (view.getId() == R.id.imgDelete) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = own(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private void save(int n) throws Exception {
        page(n).findViewById(R.id.txtSave).performClick();
        Device.settle();
    }

    /** Long-press to enter edit mode, then a tap on page n marks it. */
    private void mark(int n) {
        page(n).performLongClick();
        page(n).performClick();
    }

    @Test
    public void pagesAreSavedOneByOneAndMarkedPagesDeleted() throws Exception {
        openWithTwoPages();
        save(0);
        save(1);
        // A saved page shows View instead of Save.
        assertEquals("View", ((TextView) page(1).findViewById(R.id.txtSave)).getText().toString());
        assertEquals(2, Vault.saved("2").length());
        String first = document.getUserDocuments().get(0).getUrl();
        assertNotNull(BackendServer.object(Vault.key(first)));

        mark(0);
        // Marking only selects the page; it stays synced.
        assertTrue(document.getUserDocuments().get(0).isSynced());
        assertTrue(deleteButton().isEnabled());
        deleteButton().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        // Removal of the stored object can finish after settle, so this polls up to 40 times at 50
        // ms, about two seconds, before asserting.
        for (int i = 0; i < 40 && BackendServer.object(Vault.key(first)) != null; i++) Thread.sleep(50);
        assertNull(BackendServer.object(Vault.key(first)));
        assertEquals(1, document.getUserDocuments().size());
        assertEquals(1, Vault.saved("2").length());
    }

    @Test
    public void editReplacesTheOneMarkedPage() throws Exception {
        openWithTwoPages();
        save(0);
        String old = document.getUserDocuments().get(0).getUrl();
        mark(0);
        page(1).performClick();
        // Edit needs exactly one marked page: with two marked it is disabled, and a second tap on
        // page 1 unmarks it.
        assertFalse(screen.getView().findViewById(R.id.imgEdit).isEnabled()); // two marked
        page(1).performClick();
        assertTrue(screen.getView().findViewById(R.id.imgEdit).isEnabled());

        screen.getView().findViewById(R.id.imgEdit).performClick();
        Vault.addPage(host, 2, Vault.pdf("p1b.pdf"));
        // The replaced saved page turns to Update, while page 2 keeps p2.pdf.
        assertEquals("Update", ((TextView) page(0).findViewById(R.id.txtSave)).getText().toString());
        assertTrue(document.getUserDocuments().get(1).getUrl().endsWith("p2.pdf"));
        save(0);
        // Saving the replacement must remove the old object from the backend.
        for (int i = 0; i < 40 && BackendServer.object(Vault.key(old)) != null; i++) Thread.sleep(50);
        assertNull(BackendServer.object(Vault.key(old)));
        assertNotNull(BackendServer.object(Vault.key(document.getUserDocuments().get(0).getUrl())));
    }

    @Test
    public void leavingWithUnsavedPagesAsksAndCancelDropsThem() throws Exception {
        openWithTwoPages();
        save(0);
        host.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Yes: stay
        assertTrue(Vault.shown(host) instanceof FragmentUploadMultiDoc);
        host.onBackPressed();
        // Negative leaves and drops the unsaved second page, so only the saved one remains.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.settle();
        assertTrue(Vault.shown(host) instanceof FragmentDocsTab);
        assertEquals(1, document.getUserDocuments().size());
    }
}
