/*
 * Plays a video from a URL in a VideoView with standard media controls, showing a tinted spinner
 * until the player is prepared and then starting playback. setVideoUrl must be called before
 * onActivityCreated, which is when initViews reads videoUrl. When playback finishes, a completion
 * flag is written to preferences, with setFromSchoolFlow choosing which key.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.yesu.R;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;

public class FragmentSchoolInfoPlayVideoFullView extends Fragment {
    private ProgressBar progressBar;
    private VideoView videoView = null;
    private String videoUrl;
    /**
     * With the default false, completion sets the "motivationalVideo" key rather than the school
     * one.
     */
    private boolean fromSchoolFlow = false;

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setFromSchoolFlow(boolean fromSchoolFlow) {
        this.fromSchoolFlow = fromSchoolFlow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_video_fullscreen, null);
    }

    private void initViews(){
        videoView = (VideoView) getView().findViewById(R.id.videoViewIntro);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressVideo);
        playVideo(videoUrl);
    }

    private void playVideo(String videoURL){
        // The spinner stays visible until onPrepared fires or setting the source fails.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        // MULTIPLY tints the spinner drawable with the app's blue color.
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);

        //Play video
        try {
            // Failures while parsing the URI or setting the source are logged, the spinner is
            // hidden and the user is told that the video cannot be played.
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(videoView);
            // A null videoURL makes Uri.parse throw, which falls into the catch below.
            Uri videoUri = Uri.parse(videoURL);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(videoUri);

        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Unable to play video.", Toast.LENGTH_SHORT).show();
        }

        // The prepared listener is attached after setVideoURI, and playback starts only inside it,
        // so the video does not start before it is ready.
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // fromSchoolFlow is read when the video ends, so a change made while it plays
                // still chooses the key.
                if(fromSchoolFlow){
                    YesUApp.preferenceHelper.putBoolean("schoolVideoComplete", true);
                }else {
                    YesUApp.preferenceHelper.putBoolean("motivationalVideo", true);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(215111);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }
}
