/*
 * Plays a four-image "invitation sent" sequence, then moves on to the next screen. A 500 ms
 * CountDownTimer restarts itself from onFinish and steps a shared index through invitationImages.
 * After the last image, the activity opens the home screen if the launch intent has a "type"
 * extra, or the map-preparation sign-up screen if not, and then finishes.
 */
package com.app.yesu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.fragmentactivity.HomeFragmentActivity;
import com.app.yesu.signup.SignUpPrepareMyMapActivity;

/**
 * Screen to show invite sent animation
 *
 */
public class InvitationSentActivity extends Activity {

    private ImageView backButton = null;
    private ImageView prefectImage = null;
    private Integer[] invitationImages = new Integer[]{R.drawable.invitation_sent_1,
            R.drawable.invitation_sent_2,
            R.drawable.invitation_sent_3,
            R.drawable.invitation_sent_4};

    /**
     * Starts the image animation
     */
    private void startImageSequence() {
        CommonUtils.makeStatusBarTransparent(InvitationSentActivity.this);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        prefectImage = (ImageView) findViewById(R.id.imgPrefect);
        // A one-element array, so the anonymous timer can change the index.
        final int[] pos = {0};
        CountDownTimer cdt = new CountDownTimer(500, 500) {

        public void onTick(long millisUntilFinished) {

        }
        public void onFinish() {
            // Each image appears after another 500 ms wait: image 1 at about 500 ms and image 4 at
            // about 2000 ms. The next screen opens in the same call that shows image 4.
            prefectImage.setImageResource(invitationImages[pos[0]]);
            if(pos[0]==invitationImages.length-1) {
                if(getIntent().hasExtra("type")) {
                    Intent intent = new Intent(InvitationSentActivity.this,HomeFragmentActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent1 =new Intent(InvitationSentActivity.this,SignUpPrepareMyMapActivity.class);
                    startActivity(intent1);
                }
                finish();
            }else{
                pos[0]++;
                // Restarting the same timer gives the next 500 ms step.
                start();
            }
        }
    };
    cdt.start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_sent);
        startImageSequence();
    }
}
