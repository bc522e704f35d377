package com.app.yesu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * First-run onboarding, opened by SplashActivity on the first launch. Next walks through a few
 * pages; Next on the last page, or Skip, opens WelcomeActivity.
 */
public class WelcomeAnimationActivity extends Activity implements View.OnClickListener {

    private String[] pages = new String[]{
            "Welcome to YesU",
            "Get started, then work through federal and state aid step by step",
            "Choose your schools and see what they cost",
            "Keep your documents and deadlines in one place"};
    private int currentPage = 0;
    private TextView pageText = null;
    private TextView pageNumberText = null;

    private void initViews() {
        pageText = (TextView) findViewById(R.id.txtWelcomePage);
        pageNumberText = (TextView) findViewById(R.id.txtPageNumber);

        Button nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);

        TextView skipText = (TextView) findViewById(R.id.txtSkip);
        skipText.setOnClickListener(this);

        showPage();
    }

    private void showPage() {
        pageText.setText(pages[currentPage]);
        pageNumberText.setText((currentPage + 1) + " / " + pages.length);
    }

    private void openWelcome() {
        Intent intent = new Intent(WelcomeAnimationActivity.this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                if (currentPage < pages.length - 1) {
                    currentPage++;
                    showPage();
                } else {
                    openWelcome();
                }
                break;

            case R.id.txtSkip:
                openWelcome();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_animation);
        initViews();
    }
}
