/*
 * Plays a short video on the cost of attendance and offers Later, Done and Play buttons. Play
 * passes the stored Video2URL to HttpClient.fetchVideo, picks a stream from the reply, and on the
 * UI thread hides the play button and hands that stream to the VideoView, which starts once
 * prepared. Done sends a getting-started update marking video 2 viewed and video 3 not viewed,
 * unless the data service already reports video 2 as viewed, and opens the cost breakdown screen
 * without waiting. A successful reply stores those flags and zeroes the task 4 rating. Later adds
 * a calendar event instead.
 */
package com.app.yesu.missions.gettingstarted.financialliteracy;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;

import media.video.extractor.HttpClient;
import media.video.extractor.HttpResponse;
import media.video.extractor.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentExplainCOA extends Fragment implements View.OnClickListener {
	private VideoView videoView;
	private CustomProgressBar progressBar;
	private Button laterButton = null;
	private Button doneButton = null;
	private TextView durationText = null;
	private TextView numberText = null;
	private TextView titleText = null;
	private TextView descriptionText = null;
	private ImageView playButton = null;
	private ProgressBar videoLoading;
	/**
	 * Tags this fragment's single request, so that processResponse can drop replies with any other
	 * code.
	 */
	private int requestCode = 1;
	/**
	 * Read from preferences in initViews and passed to fetchVideo; the playable stream URL comes
	 * back in the fetch reply.
	 */
	private String videoUrl;

	private ResponseProcessor responseCallback = new ResponseProcessor() {
		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// Replies with this code are parsed only if the transport succeeded. Any other code
			// becomes null, which onResponse treats as an error.
			if (response.getRequestCode() == requestCode) {
				if (response.isSuccess()) {
					response = parseResponse(response);
				}
			} else {
				response = null;
			}
			return response;
		}

		@Override
		public void onResponse(NetworkResponse response) {
			if (response == null || !response.isSuccess()) {
				CommonUtils.dismissProgressDialog();
				CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
			} else if (response.getRequestCode() == requestCode) {
				// Video 2 is stored as 1 and video 3 as 2, in step with the true and false sent in
				// the request. A later Done click compares getGsVideo2Viewed against 1 to decide
				// whether to send again.
				YesUApp.dataService.setGsVideo2Viewed(1);
				YesUApp.dataService.setGsVideo3Viewed(2);
				YesUApp.dataService.setTask4Rate(0);
			}
		}

		private NetworkResponse parseResponse(NetworkResponse response) {
			// Success needs UpdateGettingStartedResult.resultStatus.Status to equal 1; otherwise
			// StatusMessage is shown, and a missing key or bad JSON gives "Json Exception".
			if (response == null || response.getResultString() == null) {
				response = new NetworkResponse();
				response.setSuccess(false);
			} else {
				try {
					JSONObject result = new JSONObject(response.getResultString()).getJSONObject("UpdateGettingStartedResult").getJSONObject("resultStatus");
					if (result.optInt("Status") == 1) {
						response.setSuccess(true);
					} else {
						response.setDispMessage(result.optString("StatusMessage"));
						response.setSuccess(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					response.setDispMessage("Json Exception");
					response.setSuccess(false);
				}
			}
			return response;
		}
	};

	private void initViews() {
		videoView = (VideoView) getView().findViewById(R.id.videoViewIntro);

		playButton = (ImageView) getView().findViewById(R.id.btnPlay);
		playButton.setOnClickListener(this);

		laterButton = (Button) getView().findViewById(R.id.btnLater);
		laterButton.setOnClickListener(this);
		doneButton = (Button) getView().findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);

		durationText = (TextView) getView().findViewById(R.id.txtVideoDuration);

		numberText = (TextView) getView().findViewById(R.id.txtNumber);
		numberText.setText("1");

		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		titleText.setText("The Cost of Attendance (COA)");

		descriptionText = (TextView) getView().findViewById(R.id.txtDescription);
		descriptionText.setText("Avoid sticker shock! The price tag of a college education is not as large as it appears. This video explains why you should wait to estimate your expenses until after completing the financial aid process.");

		videoLoading = (ProgressBar) getView().findViewById(R.id.progressVideo);

		videoUrl = YesUApp.preferenceHelper.getString("Video2URL");

		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		// This screen starts the goal bar at 0.
		setProgress(0);
	}

	private void setProgress(final int progress) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}

	private void playVideo(String videoUrl) {
		// A failure while building the controller or URI hides the spinner and shows the play
		// button again, and the listeners below are still attached.
		try {
			// The spinner is shown before the URI is set so that it covers the prepare time;
			// onPrepared hides it again.
			videoLoading.setVisibility(View.VISIBLE);
			videoLoading.setIndeterminate(true);
			videoLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);

			MediaController vidControl = new MediaController(getActivity());
			vidControl.setAnchorView(videoView);
			Uri vidUri = Uri.parse(videoUrl);

			videoView.setMediaController(vidControl);
			videoView.setVideoURI(vidUri);
		} catch (Exception e) {
			e.printStackTrace();
			videoLoading.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
		}

		// Focus and both listeners are set after the try block, so they are attached even when the
		// setup above failed.
		videoView.requestFocus();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {
				// Playback starts only once the player reports it is prepared.
				videoLoading.setVisibility(View.GONE);
				videoView.start();
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion only the play button comes back. Pressing it again repeats the
				// whole fetch and setup.
				playButton.setVisibility(View.VISIBLE);
			}
		});
	}

	private void sendProgress() {
		ApiTask mApiTask = new ApiTask(getActivity());
		mApiTask.setResponseProcessor(responseCallback);
		mApiTask.setShowProgress(false);

		ApiRequests reqs = new ApiRequests();

		mApiTask.setRequestBody(buildRequestJson().toString());
		mApiTask.execute(reqs.getServiceUrl() + reqs.getUpdateGettingStartedUrl(), String.valueOf(requestCode));
	}

	private JSONObject buildRequestJson() {
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			requestJson.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));

			// Every request marks video 2 viewed, video 3 not viewed and sends an empty task 4
			// rating.
			requestJson.put("HasUserViewedGSVideo2", true);
			requestJson.put("HasUserViewedGSVideo3", false);
			requestJson.put("Task4RateValue", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJson;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Resets coaVideoComplete to false on each attach. Nothing in this class sets it to true.
		YesUApp.preferenceHelper.putBoolean("coaVideoComplete", false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLater:
			// Only schedules a reminder; no request is sent and the screen stays put.
			CommonUtils.addCalendarEvent(getActivity(), "[Video] Explain COA");
			break;
		case R.id.btnDone:
			// The request is skipped once video 2 is recorded as 1. Navigation to
			// FragmentReviewCostBreakDown happens either way, without waiting for a reply.
			if (YesUApp.dataService.getGsVideo2Viewed() != 1) {
				sendProgress();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentReviewCostBreakDown(), true, String.valueOf(21412));
			break;
		case R.id.btnPlay:
			// The listener may run off the UI thread, so view changes in both callbacks are posted
			// through runOnUiThread.
			HttpClient.getInstance().fetchVideo(videoUrl, null, new ResponseListener() {

				@Override
				public void onSuccess(HttpResponse response) {
					// Pick the stream URL matching the chosen quality
					String videoUrl = (String) response.getStreams().get(CommonUtils.getVideoQuality(response.getStreams()));
					try {
						final String url = videoUrl;
						// getActivity is not checked here. If the fragment has detached, the
						// NullPointerException is caught and logged, and playback is not started.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								playButton.setVisibility(View.GONE);
								playVideo(url);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					// The error may be null. The toast appears only while the fragment is still
					// attached to an activity.
					if (error != null) {
						error.printStackTrace();
					}
					final FragmentActivity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								CommonUtils.showToast(activity.getString(R.string.problem_in_connection), activity);
							}
						});
					}
				}
			});
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_explain_coa, null);
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		// Sets fragment id 2141 on the host activity, then refreshes the header.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(2141);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
