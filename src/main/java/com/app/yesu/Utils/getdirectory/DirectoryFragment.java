/*
 * Lists one folder of external storage at a time in a ListView built wholly in code, with a label
 * for empty folders. showDir fills the shared items list from a folder, leaves out names starting
 * with a dot, sorts folders before files and notifies the adapter that draws the rows. openDir
 * does the same and also reports the new title to the listener. Tapping a folder calls openDir,
 * tapping a file reports its path, and onBackPressed walks currentDir up toward rootDir.
 * currentDir outlives the view, so a rebuilt view reopens the last folder shown.
 */
package com.app.yesu.Utils.getdirectory;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * File browser over external storage, built in code: a list of the current folder's folders and
 * files (hidden ones left out, folders first). Tapping a folder enters it, tapping a file selects
 * it; back goes up one folder until the root.
 */
public class DirectoryFragment extends Fragment {

    /**
     * Host callbacks: onFilesSelected gets a one-element list holding the tapped file's absolute
     * path, and onTitleChanged gets the title of the folder just opened.
     */
    public interface DirectoryListener {
        void onFilesSelected(DirectoryFragment directoryFragment, ArrayList<String> paths);

        void onTitleChanged(String title);
    }

    private static final String ROOT_TITLE = "Pick File";

    private DirectoryListener listener;
    /**
     * Fixed when the fragment is constructed; it is both the first folder shown and the point
     * where onBackPressed stops going up.
     */
    private final File rootDir = Environment.getExternalStorageDirectory();
    /**
     * Null until the first showDir, which sets it before listing, so it names the folder shown
     * even when the listing fails.
     */
    private File currentDir;
    /**
     * Rebuilt by showDir and read by position in both the adapter and the click listener, so a
     * position always refers to the current sorted listing.
     */
    private final ArrayList<File> items = new ArrayList<>();
    private BaseAdapter adapter;

    public void setListener(DirectoryListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        TextView emptyView = new TextView(getActivity());
        emptyView.setText("Empty folder");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, DisplayUtils.dpToPx(16), 0, 0);
        frame.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setEmptyView(emptyView);

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only when it already is a TextDetailDocumentsCell; any
                // other view is replaced by a fresh cell.
                TextDetailDocumentsCell cell = convertView instanceof TextDetailDocumentsCell
                        ? (TextDetailDocumentsCell) convertView : new TextDetailDocumentsCell(parent.getContext());
                File file = items.get(position);
                if (file.isDirectory()) {
                    cell.setTextAndValueAndTypeAndThumb(file.getName(), "Folder", "DIR", null, 0);
                } else {
                    String name = file.getName();
                    int dot = name.lastIndexOf('.');
                    // The type label is the text after the last dot, upper-cased: 'photo.jpeg'
                    // gives 'JPEG', 'a.tar.gz' gives 'GZ', and a name with no dot gives '?'.
                    String type = dot < 0 ? "?" : name.substring(dot + 1).toUpperCase(Locale.US);
                    // Labels longer than four characters are cut to four, so 'x.backup' shows
                    // 'BACK'; the value column shows the file length as short formatted text.
                    cell.setTextAndValueAndTypeAndThumb(name, Formatter.formatShortFileSize(parent.getContext(), file.length()),
                            type.length() > 4 ? type.substring(0, 4) : type, null, 0);
                }
                return cell;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = items.get(position);
                if (file.isDirectory()) {
                    openDir(file);
                } else if (listener != null) {
                    // Only reached when a listener is set; without one, tapping a file does
                    // nothing.
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(file.getAbsolutePath());
                    listener.onFilesSelected(DirectoryFragment.this, paths);
                }
            }
        });
        // Goes through showDir rather than openDir, so the first display sends no onTitleChanged.
        showDir(currentDir == null ? rootDir : currentDir);
        return frame;
    }

    /**
     * Goes up one folder; true (let the activity close) when already at the root.
     */
    public boolean onBackPressed() {
        // Returns true when no folder was ever shown, when at rootDir, or when the folder has no
        // parent. For example, from rootDir/Download it opens rootDir, reports the title 'Pick
        // File' and returns false.
        if (currentDir == null || currentDir.equals(rootDir) || currentDir.getParentFile() == null) {
            return true;
        }
        openDir(currentDir.getParentFile());
        return false;
    }

    /** Called by the host when it is destroyed: no more callbacks reach it. */
    public void onFragmentDestroy() {
        listener = null;
    }

    private void openDir(File dir) {
        showDir(dir);
        if (listener != null) {
            // The root gets the fixed title, and any other folder its own name.
            listener.onTitleChanged(dir.equals(rootDir) ? ROOT_TITLE : dir.getName());
        }
    }

    private void showDir(File dir) {
        currentDir = dir;
        items.clear();
        File[] files = dir.listFiles();
        // listFiles returns null for a path that can't be read or isn't a folder; the list then
        // stays empty and the empty view shows.
        if (files != null) {
            for (File file : files) {
                if (!file.getName().startsWith(".")) {
                    items.add(file);
                }
            }
        }
        File[] sorted = items.toArray(new File[items.size()]);
        // Folders sort before files, then names compare ignoring case. For folder 'Zed' with files
        // 'b.txt' and 'A.pdf', the order is Zed, A.pdf, b.txt.
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        items.clear();
        items.addAll(Arrays.asList(sorted));
        // Skipped while no adapter exists yet; the adapter reads items when it is first attached.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
