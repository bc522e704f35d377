/*
 * Shows the push-authorization screen and attaches both of its text views to one click handler.
 * That handler's switch has only a default branch, so a tap on either view has no effect.
 */
package com.app.yesu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class PushAuthorizationActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView gotItText;
    private TextView mayBeLaterText;

    private void initViews() {
        gotItText = (TextView) findViewById(R.id.txtGotIt);
        gotItText.setOnClickListener(this);

        mayBeLaterText = (TextView) findViewById(R.id.txtMayBeLater);
        mayBeLaterText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_authorization);
        initViews();
    }
}
