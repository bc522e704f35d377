/*
 * Shows the welcome animation layout. Next and Skip share one click handler, which opens
 * WelcomeActivity and finishes this screen so back does not return to it.
 */
package com.app.yesu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * First-run welcome, opened by SplashActivity on the first launch. Next or Skip opens
 * WelcomeActivity.
 */
public class WelcomeAnimationActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Both buttons take this same path, whichever one was tapped.
        startActivity(new Intent(WelcomeAnimationActivity.this, WelcomeActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_animation);
        findViewById(R.id.btnNext).setOnClickListener(this);
        findViewById(R.id.txtSkip).setOnClickListener(this);
    }
}
