// Stand-in for the support-desk SDK (com.helpshift; its server cannot be had): the screen that
// u.a(...) opens. It hands its launch arguments to the app's SupportFlowLauncher and starts it.
package com.helpshift.support.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.helpshift.R;
import com.helpshift.support.flow.SupportFlowLauncher;

public class ParentActivity extends AppCompatActivity {

    public static class LaunchArgsProvider {

        private static Bundle launchArgs;

        public static Bundle getLaunchArgs() {
            return launchArgs;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs__parent_activity);
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        LaunchArgsProvider.launchArgs = args;
        if (savedInstanceState == null) {
            new SupportFlowLauncher(getSupportFragmentManager(), args).start();
        }
    }
}
