/*
 * Plays an intro video and records on the server that the user has watched it. initViews reads the
 * video URL from preferences and resolves a stream through HttpClient. It then hands that stream
 * to playVideo on the UI thread, and playback starts once the player is prepared. Tapping continue
 * sets viewedFlag to 1 and posts an update unless dataService already records the video as viewed,
 * then moves on at once. The reply passes through updateCallback: processResponse filters by
 * request code and parses the server status on the worker side, then onResponse stores the result
 * locally or shows an error.
 */
package com.app.yesu.missions.gettingstarted.watchintro;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;

import media.video.extractor.HttpClient;
import media.video.extractor.HttpResponse;
import media.video.extractor.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWatchIntro extends Fragment implements View.OnClickListener {
	private VideoView videoView;
	private ProgressBar progressBar;
	// request code identifying the update call
	private int taskId = 1;
	/**
	 * Starts at -1 and becomes 1 only when continue is tapped; it is sent as HasUserViewedGSVideo1
	 * and saved to dataService after a successful update.
	 */
	private int viewedFlag = -1;
	private Button continueButton;

	private void initViews() {
		videoView = (VideoView) getView().findViewById(R.id.videoViewIntro);
		continueButton = (Button) getView().findViewById(R.id.btnContinue);
		continueButton.setOnClickListener(this);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressVideo);

		String videoUrl = YesUApp.preferenceHelper.getString("Video1URL");
		HttpClient.getInstance().fetchVideo(videoUrl, null, new ResponseListener() {

			@Override
            public void onSuccess(HttpResponse response) {
				// The streams map is keyed by whatever CommonUtils.getVideoQuality picks from it,
				// and the chosen value is cast to a String URL.
				final String url = (String) response.getStreams().get(CommonUtils.getVideoQuality(response.getStreams()));
				// If the fragment has been detached when this callback fires, getActivity()
				// returns null, and the exception is caught and logged, so nothing plays.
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
            public void onFailure(Throwable error) {
			}
		});
	}

	private void playVideo(String url) {
		MediaController mc;
		try {
			// The spinner stays visible until onPrepared hides it; if player setup throws, it is
			// hidden right away instead.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIndeterminate(true);
			progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
			mc = new MediaController(getActivity());
			mc.setAnchorView(videoView);
			Uri video = Uri.parse(url);
			videoView.setMediaController(mc);
			videoView.setVideoURI(video);
		} catch (Exception e) {
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
		}
		videoView.requestFocus();
		// Preparation runs asynchronously after setVideoURI, so playback starts only in this
		// listener, not directly after the URI is set.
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

	private void submitUpdate() {
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(updateCallback);
		// No progress dialog is shown; the request runs in the background while the UI moves on.
		task.setShowProgress(false);
		ApiRequests requests = new ApiRequests();
		task.setRequestBody(buildUpdateRequest().toString());
		// The second argument is the request code that processResponse and onResponse compare
		// with taskId.
		task.execute(new String[] { requests.getServiceUrl() + requests.getUpdateGettingStartedUrl(), String.valueOf(taskId) });
	}

	private JSONObject buildUpdateRequest() {
		JSONObject nodeValue = new JSONObject();
		try {
			// Concatenating with "" makes the value a String; a missing preference that comes back
			// null would be sent as the text "null".
			nodeValue.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			nodeValue.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));

			// submitUpdate is only reached from onClick after viewedFlag is set to 1, so this path
			// sends true.
			if (viewedFlag == 1) {
				nodeValue.put("HasUserViewedGSVideo1", true);
			} else {
				nodeValue.put("HasUserViewedGSVideo1", false);
			}
			// Sent empty; on success the local rate is reset to 0 (see onResponse).
			nodeValue.put("Task1RateValue", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nodeValue;
	}

	private ResponseProcessor updateCallback = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// A reply for another request code becomes null; onResponse then takes its else
			// branch, dismissing the dialog without showing any message.
			if (response.getRequestCode() == taskId) {
				if (response.isSuccess()) {
					response = parseUpdateResult(response);
				}
			} else {
				response = null;
			}
			return response;
		}

		private NetworkResponse parseUpdateResult(NetworkResponse networkResponse) {
			// Success requires UpdateGettingStartedResult.resultStatus.Status to equal 1; for
			// example, Status 0 yields failure with StatusMessage, and a missing object throws and
			// yields "Json Exception".
			if (networkResponse != null && networkResponse.getResultString() != null) {
				try {
					JSONObject responseBJson = new JSONObject(networkResponse.getResultString());
					JSONObject resultStatus = responseBJson.getJSONObject("UpdateGettingStartedResult").getJSONObject("resultStatus");
					if (resultStatus.optInt("Status") == 1) {
						networkResponse.setSuccess(true);
					} else {
						networkResponse.setDispMessage(resultStatus.optString("StatusMessage"));
						networkResponse.setSuccess(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					networkResponse.setDispMessage("Json Exception");
					networkResponse.setSuccess(false);
				}
			} else {
				// With no result string, a fresh NetworkResponse marked as failed replaces the
				// original.
				networkResponse = new NetworkResponse();
				networkResponse.setSuccess(false);
			}

			return networkResponse;
		}

		@Override
		public void onResponse(NetworkResponse response) {

			if (response != null && response.isSuccess()) {
				if (response.getRequestCode() == taskId) {
					YesUApp.dataService.setGsVideo1Viewed(viewedFlag);
					YesUApp.dataService.setTask1Rate(0);
				}
			} else {
				CommonUtils.dismissProgressDialog();
				// The activity check keeps an error dialog from being shown after the fragment has
				// been detached.
				if (response != null && getActivity() != null) {
					CommonUtils.showErrorOrLogout(response.getDispMessage(), getActivity());
				}
			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_watch_introduction, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews relies on getView(), which is only available after onCreateView has returned a
		// view.
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(2111);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnContinue:
			viewedFlag = 1;
			// The update is skipped when the video is already recorded as viewed, so repeated taps
			// do not resend it.
			if (YesUApp.dataService.getGsVideo1Viewed() != 1) {
				submitUpdate();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentHowConfidentFinacialAid(), true, String.valueOf(21112));
			break;

		default:
			break;
		}

	}
}
