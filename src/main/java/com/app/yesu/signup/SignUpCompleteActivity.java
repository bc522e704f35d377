/*
 * Plays a four-frame image sequence after sign-up, then opens the home screen in a fresh task. One
 * 500 ms CountDownTimer is restarted from its own onFinish and shows the next frame each time.
 * After the last frame it calls goToHome, which sets a new StudentSurvey as the app's data
 * service. onDestroy cancels the timer so the frames stop if the screen closes early.
 */
package com.app.yesu.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.model.StudentSurvey;

public class SignUpCompleteActivity extends Activity {

    private ImageView perfectImage = null;
    /**
     * Frames are shown in array order, and the array length decides when the sequence ends.
     */
    private Integer[] perfectDrawables = {R.drawable.perfect1, R.drawable.perfect2, R.drawable.perfect3, R.drawable.perfect4};

    private ImageView backImage = null;
    private ImageView menuImage = null;
    private TextView titleText = null;
    private CountDownTimer animationTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_complete);
        startAnimation();
    }

    @Override
    protected void onDestroy() {
        if (animationTimer != null) {
            animationTimer.cancel();
        }
        super.onDestroy();
    }

    private void startAnimation()
    {
        CommonUtils.makeStatusBarTransparent(this);
        backImage = (ImageView)  findViewById(R.id.imgBack);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        perfectImage = (ImageView) findViewById(R.id.imgPrefect);
        titleText = (TextView)  findViewById(R.id.txtTitle);
        menuImage = (ImageView)  findViewById(R.id.imgMenu);
        menuImage.setVisibility(View.GONE);
        titleText.setText(R.string.signUp);
        // A one-element array lets the anonymous timer advance the counter, which a captured local
        // int could not do.
        final int[] index = {0};
        // A single-tick timer re-armed in onFinish: frames change at 500, 1000, 1500 and 2000 ms,
        // and home opens right after the fourth.
        animationTimer = new CountDownTimer(500,500) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                perfectImage.setImageResource(perfectDrawables[index[0]]);
                if (index[0] == perfectDrawables.length - 1){
                    finish();
                    goToHome();
                }else {
                    index[0]++;
                    start();
                }
            }
        }.start();

    }

    private void goToHome()
    {
        finishAffinity();
        YesUApp.dataService = new StudentSurvey();
        startActivity(new Intent(getApplicationContext(),HomeFragmentActivity.class));
        finish();
    }
}
