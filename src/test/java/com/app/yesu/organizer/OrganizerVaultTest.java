/*
 * Drives a freshly unlocked organizer through its document vault. It checks how the loaded
 * documents fall into the five category lists, and that tapping an entry of the tab strip moves
 * the pager to the same page. It then checks that the first three documents of the first tab open
 * three different screens. Vault.unlocked supplies the host, and each opened screen is popped and
 * settled so the grid is back on display before the next tap.
 */
package com.app.yesu.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.app.yesu.R;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;
import com.app.yesu.model.Document;
import com.app.yesu.ui.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrganizerVaultTest {

    /**
     * Maps documents to their IDs in list order, so a whole category can be compared as one string
     * such as "[9, 10]".
     */
    private static List<String> ids(List<Document> documents) {
        List<String> ids = new ArrayList<>();
        for (Document d : documents) ids.add(d.getId());
        return ids;
    }

    @Test
    public void documentsAreSplitIntoTabsAndEachKindOpensItsScreen() throws Exception {
        OrganizerFragmentActivity host = Vault.unlocked();
        FragmentDocsTab vault = (FragmentDocsTab) Vault.shown(host);
        // A document may sit in several lists (1 and 2 are federal, state and school; 10 is
        // federal and private), while allDocuments still holds ten.
        assertEquals("[1, 2, 3, 4, 5, 10]", ids(vault.federalDocuments).toString());
        assertEquals("[6]", ids(vault.miletryDocuments).toString());
        assertEquals("[1, 2, 4, 7]", ids(vault.stateDocuments).toString());
        assertEquals("[1, 2, 8]", ids(vault.schoolDocuments).toString());
        assertEquals("[9, 10]", ids(vault.privateDocuments).toString());
        assertEquals(10, vault.allDocuments.size());

        HorizontalListView tabs = (HorizontalListView) host.findViewById(R.id.docListView);
        ViewPager pager = (ViewPager) host.findViewById(R.id.viewPager);
        assertEquals(5, tabs.getAdapter().getCount());
        tabs.performItemClick(tabs.getChildAt(3), 3, 3);
        assertEquals(3, pager.getCurrentItem());
        // Returns to the first page, because Vault.openDocument taps the grid of the federal tab.
        pager.setCurrentItem(0);

        assertTrue(Vault.openDocument(host, 0) instanceof FragmentUploadSingleDoc);
        host.popFragment();
        // Settles after popping so the vault grid is showing again before the next tap.
        com.app.yesu.Device.settle();
        assertTrue(Vault.openDocument(host, 1) instanceof FragmentUploadMultiDoc);
        host.popFragment();
        com.app.yesu.Device.settle();
        assertTrue(Vault.openDocument(host, 2) instanceof FragmentEnterDataDocNew);
        assertEquals("FSA ID", ((android.widget.TextView) host.findViewById(R.id.txtTitle)).getText().toString());
    }
}
