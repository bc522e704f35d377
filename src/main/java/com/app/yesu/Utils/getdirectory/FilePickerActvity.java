/*
 * Hosts a DirectoryFragment under a toolbar and returns the first chosen file path to the calling
 * activity. The fragment's listener sends title changes to the toolbar and puts a selection into
 * the result intent before finishing. Back presses from the hardware key and from the toolbar's
 * navigation icon both go to the fragment first. The activity tells the fragment when it is being
 * destroyed.
 */
package com.app.yesu.Utils.getdirectory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.app.yesu.R;

import java.util.ArrayList;

public class FilePickerActvity extends AppCompatActivity {

    private Toolbar toolbar;

    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;
    private DirectoryFragment directoryFragment;

    @Override
    public void onBackPressed() {
        // The activity runs its own back handling and closes only when the fragment's
        // onBackPressed returns true.
        if (directoryFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_picker);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("Pick File");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // After recreation the fragment manager already holds the fragment in the container, so it
        // is reused rather than added a second time. The listener is set in both cases so the new
        // activity instance gets the callbacks.
        directoryFragment = (DirectoryFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        boolean restored = directoryFragment != null;
        if (!restored) {
            directoryFragment = new DirectoryFragment();
        }
        directoryFragment.setListener(new DirectoryFragment.DirectoryListener() {
            @Override
            public void onFilesSelected(DirectoryFragment directoryFragment, ArrayList<String> paths) {
                Intent data = getIntent();
                // Only the first path is returned, under the extra "File", on the intent that
                // started this activity. The list must hold at least one path, or get(0) throws.
                data.putExtra("File", paths.get(0));
                // -1 is the value of Activity.RESULT_OK.
                setResult(-1, data);
                finish();
            }

            @Override
            public void onTitleChanged(String newTitle) {
                toolbar.setTitle(newTitle);
            }
        });

        if (!restored) {
            fragmentTransaction.add(R.id.fragment_container, directoryFragment, directoryFragment.toString() +"");
        }

        // Commits in both cases, including a restored fragment where nothing was added.
        fragmentTransaction.commit();
    }

    @Override
    protected void onDestroy() {
        // The fragment is notified before the activity's own destroy steps run.
        directoryFragment.onFragmentDestroy();
        super.onDestroy();
    }
}
