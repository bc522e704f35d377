/*
 * Shows the organizer intro screen: it plays a remote intro video and lets the user continue to
 * the password screen with a "got it" link. Each time the screen is built, it resets the auto lock
 * period to five minutes. It asks HttpClient for the video's streams, picks one with
 * CommonUtils.getVideoQuality, and plays it in a VideoView. Results from the client are moved to
 * the UI thread before any view is touched.
 */
package com.app.yesu.organizer;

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
import android.widget.TextView;
import android.widget.VideoView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;

import media.video.extractor.HttpClient;
import media.video.extractor.HttpResponse;
import media.video.extractor.ResponseListener;

/**
 * Displays the intro screen and plays the intro video
 * received from the web.
 */


public class FragmentOrganizerOverlay extends Fragment implements View.OnClickListener {


	private VideoView videoView = null;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_organizer_overlay, null);
	}

  @Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadIntroVideo();
	}
	@Override
	public void onStart() {
		super.onStart();
		((OrganizerFragmentActivity) getActivity()).setCurrentScreen(31);
		((OrganizerFragmentActivity) getActivity()).updateLayout();
	}

	/**
	 * Loads the video for the intro screen
	 */
	private void loadIntroVideo() {
		View view = getView();
		
		gotItText = (TextView) view.findViewById(R.id.txtGotIt);
		gotItText.setOnClickListener(this);

		// Entering the intro overwrites any auto lock choice with the five minute default, 300000
		// ms.
		YesUApp.preferenceHelper.putString("autoLockTimePeriod", "300000");
		YesUApp.preferenceHelper.putString("autoLockTimePeriodText", "5 MINUTES");

		videoView = (VideoView) view.findViewById(R.id.videoViewIntro);
		progressBar = (ProgressBar) view.findViewById(R.id.progressVideo);

		HttpClient httpClient = HttpClient.getInstance();
		httpClient.fetchVideo("https://vimeo.com/177580972", null, new ResponseListener() {
			@Override
			public void onSuccess(HttpResponse response) {
				// The stream map is keyed by quality; CommonUtils.getVideoQuality picks the key,
				// and the matching URL is played.
				final String url = (String) response.getStreams().get(CommonUtils.getVideoQuality(response.getStreams()));
				// getActivity() returns null once the fragment is detached, so the catch keeps a
				// late callback from crashing the app.
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							playVideo(url);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable exception) {
				try {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Plays the video from the URL
	 * 
	 * @param videoUrl
	 *            is the url of the video to be displayed
	 */
	private void playVideo(String videoUrl) {
		// Set-up errors are caught so a bad URL only hides the progress indicator; the listeners
		// below are still attached.
		try {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
			progressBar.getIndeterminateDrawable().setColorFilter(
					getResources().getColor(R.color.blue),
					PorterDuff.Mode.MULTIPLY);

			MediaController mediaController = new MediaController(getActivity());

			mediaController.setAnchorView(videoView);

			Uri video = Uri.parse(videoUrl);
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(video);

		} catch (Exception e) {
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
		}

		videoView.requestFocus();

		// Playback starts on its own once the player is prepared, and the spinner shown during
		// buffering is hidden at the same moment.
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
			}
		});
	}

	private TextView gotItText = null;


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Moving on replaces this intro with the password screen, using tag "32", the same
			// number the password screen reports as its current screen.
			case R.id.txtGotIt:
				((OrganizerFragmentActivity) getActivity()).replaceFragmentAndUpdate(
						new FragmentOrganizerEnterPassword(), false, String.valueOf(32));
				break;

			default:
				break;
		}
	}

}
