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
 * Plays the intro video and enables Continue only after playback completes. Continue marks the
 * session flags and opens the completion screen.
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
        continueButton.setEnabled(false);
        continueButton.setClickable(false);
        continueButton.setAlpha(0.3f);
        progressBar = (ProgressBar) findViewById(R.id.progressVideo);

        // Resolve the intro video's stream URL, then play it on the UI thread
        HttpClient.getInstance().fetchVideo("https://vimeo.com/177295101", null, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse httpResponse) {
               // The stream chosen is the map entry under the key CommonUtils.getVideoQuality
               // returns for that same map.
               final String videoUrl=(String) httpResponse.getStreams().get(CommonUtils.getVideoQuality(httpResponse.getStreams()));
                try {
                    // playVideo touches views, so it is posted to the UI thread.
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

            // Failure is ignored. With no video, Continue stays disabled, because only
            // onCompletion enables it.
            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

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
        }
        // Runs even if setting the URI threw, so the listeners are still attached.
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
                // Completion is the only place the button becomes usable.
                continueButton.setEnabled(true);
                continueButton.setClickable(true);
                continueButton.setAlpha(1.0f);
            }
        });
    }

    /**
     * This screen is not finished, so back from the completion screen returns here.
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
                YesUApp.preferenceHelper.putBoolean("isFirstTimeHome", true);
                YesUApp.preferenceHelper.putBoolean("isLogin", true);
                YesUApp.preferenceHelper.putBoolean("isFirstTimeOrganizer",true);
                goToComplete();
                break;
        }
    }
}
