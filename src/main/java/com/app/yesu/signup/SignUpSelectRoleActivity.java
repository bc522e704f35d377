/*
 * Lets a new user pick a role. Each tile opens SignUpBasicInfoActivity with a RoleId extra, "1"
 * for the student tile and "2" for the parent or advisor tile, and the back icon closes the
 * screen.
 */
package com.app.yesu.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.yesu.R;

public class SignUpSelectRoleActivity extends Activity implements View.OnClickListener {
    private RelativeLayout applyStudentLayout = null;
    private RelativeLayout parentOrAdvisorLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_select_role);
        initViews();
    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        applyStudentLayout = (RelativeLayout) findViewById(R.id.relApplyStudent);
        applyStudentLayout.setOnClickListener(this);
        parentOrAdvisorLayout = (RelativeLayout) findViewById(R.id.relParentOrAdavisor);
        parentOrAdvisorLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                super.onBackPressed();
                break;
            case R.id.relApplyStudent:
                // RoleId is passed as a string, not an int. This screen stays on the back stack,
                // so the user can return and choose the other role.
                Intent studentIntent = new Intent(this, SignUpBasicInfoActivity.class);
                studentIntent.putExtra("RoleId", "1");
                startActivity(studentIntent);
                break;
            case R.id.relParentOrAdavisor:
                Intent parentIntent = new Intent(this, SignUpBasicInfoActivity.class);
                parentIntent.putExtra("RoleId", "2");
                startActivity(parentIntent);
                break;
        }
    }
}
