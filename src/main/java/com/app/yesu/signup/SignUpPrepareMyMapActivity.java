/*
 * Resolves the intro video through HttpClient when the screen is created, takes the stream chosen
 * by CommonUtils.getVideoQuality, and passes its URL to playVideo on the UI thread. Continue
 * starts disabled. It is enabled by the fetch-failure callback, by an exception while setting up
 * playback, or by playback completion. Pressing it writes three login flags and opens
 * SignUpCompleteActivity.
 */
package com.app.yesu.signup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;

import media.video.extractor.HttpClient;
import media.video.extractor.HttpResponse;
import media.video.extractor.ResponseListener;

/**
 * Plays the intro video and enables Continue once playback completes, or at once when the video
 * cannot be loaded. Continue marks the session flags and opens the completion screen.
 */
public class SignUpPrepareMyMapActivity extends Activity implements View.OnClickListener {
    private ImageView backButton = null;
    private ImageView menuIcon = null;
    private TextView titleText = null;
    private VideoView videoView = null;
    private ProgressBar progressBar = null;
    private Button continueButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_prepare_map);
        initViews();
    }

    private void initViews() {
        CommonUtils.makeStatusBarTransparent(this);
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.txtTitle);
        menuIcon = (ImageView) findViewById(R.id.imgMenu);
        menuIcon.setVisibility(View.GONE);
        titleText.setText(R.string.signUp);
        videoView=(VideoView)findViewById(R.id.videoViewIntro);
        continueButton = (Button) findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(this);
        // Disabled, unclickable and dimmed together; every enabling path resets all three and sets
        // the opacity back to 1.0.
        continueButton.setEnabled(false);
        continueButton.setClickable(false);
        continueButton.setAlpha(0.3f);
        progressBar = (ProgressBar) findViewById(R.id.progressVideo);

        // Resolve the intro video's stream URL, then play it on the UI thread
        HttpClient.getInstance().fetchVideo("https://vimeo.com/177295101", null, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
               // getStreams is keyed by quality, and CommonUtils.getVideoQuality picks the key, so
               // the URL used depends on what qualities the response offers. playVideo touches
               // views, so it is posted to the UI thread.
               final String videoUrl=(String) httpResponse.getStreams().get(CommonUtils.getVideoQuality(httpResponse.getStreams()));
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playVideo(videoUrl);
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            // With no video to play, the spinner is hidden, a message is shown and Continue is
            // enabled on the UI thread.
            @Override
            public void onFailure(Throwable throwable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        CommonUtils.showToast(getString(R.string.problem_in_connection), SignUpPrepareMyMapActivity.this);
                        continueButton.setEnabled(true);
                        continueButton.setClickable(true);
                        continueButton.setAlpha(1.0f);
                    }
                });
            }
        });
    }

    /**
     * Shows a blue-tinted indeterminate spinner while the stream loads; onPrepared hides it and
     * starts playback. An exception while setting the controller or URI hides the spinner, shows a
     * connection toast and enables Continue at once.
     */
    private void playVideo(String videoUrl){
        try {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            Uri video = Uri.parse(videoUrl);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            CommonUtils.showToast(getString(R.string.problem_in_connection), this);
            continueButton.setEnabled(true);
            continueButton.setClickable(true);
            continueButton.setAlpha(1.0f);
        }
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Completion makes the button usable after playback.
                continueButton.setEnabled(true);
                continueButton.setClickable(true);
                continueButton.setAlpha(1.0f);
            }
        });
    }

    /**
     * This activity is not finished, so back from the completion screen returns here.
     */
    private void goToComplete(){
        Intent intent=new Intent(this,SignUpCompleteActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnContinue:
                // The three flags are written before navigating, so they are set whenever the
                // completion screen opens from here.
                YesUApp.preferenceHelper.putBoolean("isFirstTimeHome", true);
                YesUApp.preferenceHelper.putBoolean("isLogin", true);
                YesUApp.preferenceHelper.putBoolean("isFirstTimeOrganizer",true);
                goToComplete();
                break;
        }
    }
}
