/*
 * Runs one step of the getting-started mission: a video screen telling the user they may be
 * eligible to transfer military education benefits. initViews fills the layout after onAttach has
 * stored the step index, then animates the goal bar to 20. Play resolves the stored link through
 * the video extractor and plays the chosen stream in the VideoView, and Later adds a calendar
 * event. Done sends an update to the getting-started service unless the local viewed flag is
 * already 1, then moves on to FragmentIsParentGraduteFromCollage at once without waiting for the
 * reply. On a successful reply the listener writes the same answers into the local data service.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ApiTask;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;

import media.video.extractor.HttpClient;
import media.video.extractor.HttpResponse;
import media.video.extractor.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMiletryEducationBenifitsAligibleVideo extends Fragment
		implements View.OnClickListener {
	/**
	 * Tags the update request. processResponse returns null for any response carrying a different
	 * code, so only this request's reply is processed.
	 */
	private int requestId = 1;

	private Button laterButton = null;
	private Button doneButton = null;

	private TextView durationText = null;
	private TextView numberText = null;
	private TextView titleText = null;
	private TextView descriptionText = null;
	private ImageView playButton = null;
	private VideoView videoView = null;
	private ProgressBar videoProgress = null;
	private CustomProgressBar goalProgress = null;

	int stepNumber = 0;

	private String videoUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated with a null root, so the root's layout attributes are not resolved
		// against the container.
		View viewHierarchy = inflater.inflate(
				R.layout.fragment_explain_coa, null);

		return viewHierarchy;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews needs getView(), which is non-null only after onCreateView has returned, so it
		// runs here rather than in onAttach.
		initViews();
	}

	private void initViews() {
		playButton = (ImageView) getView().findViewById(R.id.btnPlay);
		playButton.setOnClickListener(this);

		laterButton = (Button) getView().findViewById(R.id.btnLater);
		laterButton.setOnClickListener(this);

		doneButton = (Button) getView().findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);

		durationText = (TextView) getView().findViewById(R.id.txtVideoDuration);
		numberText = (TextView) getView().findViewById(R.id.txtNumber);
		numberText.setText(stepNumber + "");

		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		titleText.setText("Eligible to Transfer");

		descriptionText = (TextView) getView().findViewById(R.id.txtDescription);
		descriptionText
				.setText("Great news! You may be eligible to use transferred military education benefits. Watch this video for more info!");

		videoProgress = (ProgressBar) getView().findViewById(R.id.progressVideo);
		// This key's URL is not played directly. Tapping play first passes it to the extractor to
		// resolve a stream.
		videoUrl = YesUApp.preferenceHelper.getString("Video6URL");
		videoView = (VideoView) getView().findViewById(R.id.videoViewIntro);
		goalProgress = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		postProgress(20);
	}

	private void postProgress(final int progess) {
		// new Handler() binds to the calling thread's looper, here the main thread, so the
		// animation runs on a later pass of the main loop after the current lifecycle callback has
		// returned rather than inside it.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				goalProgress.animateProgress(progess);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnPlay:
			playVideoOnly(videoUrl);
			break;
		case R.id.btnLater:
			CommonUtils.addCalendarEvent(getActivity(), "[Video] Eligible for Military Benefits");
			break;
		case R.id.btnDone:
			// Only onResponse sets this flag to 1, after a successful update, so repeated Done
			// taps resend until one succeeds; navigation below happens whether or not the update
			// is sent or succeeds.
			if (YesUApp.dataService.getViewedEligibleMilitaryVideo() != 1) {
				submitUpdate();
			}

			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentIsParentGraduteFromCollage(), true,
					String.valueOf(21333));
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Runs before onActivityCreated, so stepNumber is ready when initViews writes it to
		// numberText. The cast requires a MissionsFragmentActivity host; any other host throws
		// ClassCastException.
		stepNumber = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
	}

	@Override
	public void onStart() {
		// After the base call the host records 21333 as the current fragment id and refreshes its
		// header; Done passes the same value as the tag of the next fragment.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21333);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void playVideoOnly(final String videoUrl) {
		// Passes the stored page link and a null second argument to the extractor; nothing is
		// shown until onSuccess, and since onFailure does nothing the play button stays visible
		// and can be tapped again.
		HttpClient.getInstance().fetchVideo(videoUrl, null,
				new ResponseListener() {
					public void onSuccess(
							final HttpResponse response) {
						// The streams are looked up with the key that CommonUtils.getVideoQuality
						// picks from those same streams, and the entry is cast to the playable
						// URL.
						final String url = (String) response.getStreams()
								.get(CommonUtils.getVideoQuality(response.getStreams()));
						// If the fragment has detached before the callback, getActivity() returns
						// null; the resulting NullPointerException is caught and logged, and the
						// stream is dropped.
						try {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									// The play button is hidden so it cannot be tapped again while
									// the stream loads; onCompletion shows it again.
									playButton.setVisibility(View.GONE);
									playVideo(url);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					public void onFailure(final Throwable error) {
						// Extraction failures are ignored
					}
				});
	}

	private void playVideo(String url) {
		try {
			// The blue-tinted indeterminate spinner covers the time until onPrepared fires.
			videoProgress.setVisibility(View.VISIBLE);
			videoProgress.setIndeterminate(true);
			videoProgress
					.getIndeterminateDrawable()
					.setColorFilter(getResources().getColor(R.color.blue),
							PorterDuff.Mode.MULTIPLY);

			MediaController mediaController = new MediaController(getActivity());
			mediaController.setAnchorView(videoView);
			Uri video = Uri.parse(url);
			videoView.setMediaController(mediaController);
			// VideoView prepares the stream asynchronously; playback begins only in the onPrepared
			// listener below.
			videoView.setVideoURI(video);

		} catch (Exception e) {
			e.printStackTrace();
			// On a parse or setup failure the spinner is hidden and the play button restored; the
			// listeners below are still attached.
			videoProgress.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
		}

		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Close the progress bar and play the video
			public void onPrepared(MediaPlayer mp) {
				videoProgress.setVisibility(View.GONE);
				videoView.start();
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setVisibility(View.VISIBLE);
			}
		});
	}

	private void submitUpdate() {
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(listener);
		task.setShowProgress(false);
		ApiRequests requests = new ApiRequests();
		task.setRequestBody(buildRequestJson().toString());
		// The first argument is the full endpoint URL, the second the request code that
		// processResponse compares with requestId.
		task.execute(new String[] { requests.getServiceUrl() + requests.getUpdateGettingStartedUrl(),String.valueOf(requestId) });
	}

	/**
	 * Marks the eligible video as viewed with DependentStatusID 2. Every other answer is sent as
	 * an empty string; onResponse mirrors this by zeroing the same fields locally.
	 */
	private JSONObject buildRequestJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			jsonObject.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			jsonObject.put("HasUserViewedEligibleForMilitaryVideo", true);
			
			jsonObject.put("DependentStatusID", 2);

			jsonObject.put("StudentIncome", "");
			jsonObject.put("Task3RateValue", "");
			jsonObject.put("AreYouSingleParent", "");
			jsonObject.put("IsMarried", "");
			jsonObject.put("IsWorkingOnMastersDegree", "");
			jsonObject.put("IsActiveDutyArmedForces", "");
			jsonObject.put("WasInFosterCareAfterAge13", "");
			jsonObject.put("AreEmancipatedMinor", "");
			jsonObject.put("IsSomeoneOtherThanParentGuardian", "");
			jsonObject.put("IsHomeless", "");
			jsonObject.put("HasUserViewedNotEligibleForMilitaryVideo", "");
			jsonObject.put("DidParentServeActiveDuty", "");
			jsonObject.put("IsParentOnActiveDutyOrTransferDone", "");
			jsonObject.put("HasUserViewedEligibleToTransferVideo", "");
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private ResponseProcessor listener = new ResponseProcessor() {
		@Override
		public NetworkResponse processResponse(NetworkResponse rawResponse) {
			if (rawResponse.getRequestCode() == requestId) {
				// Only successful transport replies are parsed; a failed one is returned unchanged
				// so onResponse can still show its message.
				if (rawResponse.isSuccess()) {
					return parseResponse(rawResponse);
				}
				return rawResponse;
			}
			return null;
		}

		@Override
		public void onResponse(NetworkResponse processedResponse) {
			// Null here means the reply carried another request code; only the progress dialog is
			// dismissed and no toast is shown.
			if (processedResponse == null || !processedResponse.isSuccess()) {
				CommonUtils.dismissProgressDialog();
				if (processedResponse != null) CommonUtils.showToast(processedResponse.getDispMessage(),
						getActivity());
			} else if (processedResponse.isSuccess()) {
				if (processedResponse.getRequestCode() == requestId) {
					// Local state changes only after Status 1 comes back; setting the
					// eligible-video flag to 1 is what stops later Done taps from calling
					// submitUpdate.
					YesUApp.dataService.setDependentStatus(2);
					YesUApp.dataService.setViewedEligibleMilitaryVideo(1);
					YesUApp.dataService.setViewedNotEligibleMilitaryVideo(0);
					YesUApp.dataService.setParentServedActiveDuty(0);
					
					YesUApp.dataService.setParentOnActiveDutyOrTransferDone(0);
					YesUApp.dataService.setViewedTransferVideo(0);
					YesUApp.dataService.setStudentIncome(0);
					YesUApp.dataService.setTask3Rate(0);
					YesUApp.dataService.setSingleParent(0);

					YesUApp.dataService.setMarried(0);
					YesUApp.dataService.setWorkingOnMasters(0);
					YesUApp.dataService.setActiveDutyArmedForces(0);
					YesUApp.dataService.setFosterCareAfterAge13(0);
					YesUApp.dataService.setEmancipatedMinor(0);

					YesUApp.dataService.setSomeoneOtherThanParentGuardian(0);
					YesUApp.dataService.setHomeless(0);

				}
			}
		}

		private NetworkResponse parseResponse(NetworkResponse rawReponse) {
			// A missing body yields a new failed response; no display message is set on it here.
			if (rawReponse == null || rawReponse.getResultString() == null) {
				rawReponse = new NetworkResponse();
				rawReponse.setSuccess(false);
				return rawReponse;
			}
			String response = rawReponse.getResultString();
			JSONObject wrapperObject = null;
			JSONObject jsonObject = null;
			try {
				// Expected shape is
				// {"UpdateGettingStartedResult":{"resultStatus":{"Status":1,"StatusMessage":"..."}}};
				// a missing level throws JSONException and the reply fails with the text "Json
				// Exception".
				wrapperObject = new JSONObject(response);
				jsonObject = wrapperObject
						.getJSONObject("UpdateGettingStartedResult");
				JSONObject jb = jsonObject.getJSONObject("resultStatus");
				// optInt returns 0 when Status is absent or not numeric, so only an explicit 1
				// counts as success; for example Status 0 makes StatusMessage the toast text.
				int status =  jb
						.optInt("Status");
				if (status == 1) {
					rawReponse.setSuccess(true);
					return rawReponse;
				} else {
					String messsage = jb.optString("StatusMessage");
					rawReponse.setDispMessage(messsage);
					rawReponse.setSuccess(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				rawReponse.setDispMessage("Json Exception");
				rawReponse.setSuccess(false);
			}
			return rawReponse;
		}
	};

}
