/*
 * Tests FilePickerTest drives FilePickerActvity over Robolectric's external storage. The root
 * holds a folder, a file and a dot file, and there is one file inside the folder. The test checks
 * the list order and what is hidden, entering a folder, and back going up a level instead of
 * closing. It also checks that picking a file finishes with RESULT_OK and the absolute path in the
 * "File" extra. find reaches the ListView through the fragment container.
 */
package com.app.yesu.Utils.getdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.app.yesu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    private static File make(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // Only the file's existence matters; the three bytes make it non-empty.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    private static String name(ListView list, int n) {
        // The adapter's items are File objects, so the name is read from the File itself.
        return ((File) list.getAdapter().getItem(n)).getName();
    }

    @Test
    public void browsesFoldersAndReturnsThePickedFilesPath() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File scans = new File(root, "Scans");
        scans.mkdirs();
        make(root, "b.pdf");
        make(root, ".hidden");
        File picked = make(scans, "tax.pdf");

        FilePickerActvity picker = Robolectric.buildActivity(FilePickerActvity.class).setup().get();
        ListView list = find(picker);
        assertEquals(2, list.getAdapter().getCount()); // folders first, hidden files left out
        assertEquals("Scans", name(list, 0));
        assertEquals("b.pdf", name(list, 1));

        // Position 0 is the Scans folder; entering it changes the toolbar title to the folder
        // name.
        list.performItemClick(null, 0, 0);
        assertEquals("Scans", ((Toolbar) picker.findViewById(R.id.tool_bar)).getTitle().toString());
        assertEquals("tax.pdf", name(list, 0));
        picker.onBackPressed(); // up one folder, the picker stays
        assertFalse(picker.isFinishing());
        // After going up, the list again shows the root, with Scans first.
        assertEquals("Scans", name(list, 0));

        // The first click enters Scans again, and the second picks tax.pdf, its only entry.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(picked.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("File"));
    }

    /** The folder list, the first view of the fragment's frame. */
    private static ListView find(Activity picker) {
        // The container's first child is the fragment's root view, and that view's first child is
        // the list; another layout would break these casts.
        android.view.ViewGroup frame = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(R.id.fragment_container)).getChildAt(0);
        return (ListView) frame.getChildAt(0);
    }
}
