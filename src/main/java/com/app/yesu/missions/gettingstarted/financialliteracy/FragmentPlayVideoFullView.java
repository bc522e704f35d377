/*
 * Plays one video full screen. The caller sets the URL and the COA flag before the fragment is
 * created, and bindViews starts playback once the activity exists. A spinner shows until the
 * player is prepared. When playback reaches the end, a preference flag is stored, and which flag
 * depends on isCoaVideo. On start it registers id 21411 with the host activity so the header
 * updates.
 */
package com.app.yesu.missions.gettingstarted.financialliteracy;

import android.content.Context;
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

public class FragmentPlayVideoFullView extends Fragment {
	
	private VideoView videoView = null;
	private String videoUrl;
	private ProgressBar progressBar;
	private boolean isCoaVideo = false;

	/**
	 * Must be set before onActivityCreated, because bindViews passes it straight to playVideo. A
	 * null URL makes Uri.parse throw, which lands in the catch block.
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Chooses the preference key written on completion. It defaults to false, which selects
	 * reviewCostVideoComplete.
	 */
	public void setCoaVideo(boolean isCoaVideo) {
		this.isCoaVideo = isCoaVideo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_play_video_fullscreen,
                null);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity)getActivity()).setFragmentId(21411);
		((MissionsFragmentActivity)getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}
	
	// bind views
	private void bindViews(){
		videoView = (VideoView) getView().findViewById(R.id.videoViewIntro);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressVideo);
		playVideo(videoUrl);
	}
	
	// play video.
	private void playVideo(String url){
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(true);
		// Tints the indeterminate spinner blue by multiplying its drawable colour.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue), android.graphics.PorterDuff.Mode.MULTIPLY);
		try {
			// Creating an object of media controller class
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setAnchorView(videoView);
 
            // Set the media controller in the VideoView
            Uri video = Uri.parse(url);
            
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);

        } catch (Exception e) {
            // A parse or URI failure hides the spinner and tells the user. The listeners below are still attached.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Unable to play video.", Toast.LENGTH_SHORT).show();
        }
		
		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            @Override
            public void onPrepared(MediaPlayer mp) {
            	progressBar.setVisibility(View.GONE);
            	videoView.start();
            }
        });
		// The flag is only written when playback reaches the end, not when the user leaves early.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          	
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(isCoaVideo){
					YesUApp.preferenceHelper.putBoolean("coaVideoComplete", true);
				} else {
					YesUApp.preferenceHelper.putBoolean("reviewCostVideoComplete", true);
				}
			}
        });
	}
	
}
