/*
 * Shows a video step in the getting-started flow. The header step number depends on the school
 * status, and the video address comes from the Video4URL preference. Pressing play resolves that
 * address into stream URLs through the video extractor client, picks one quality, and plays it in
 * the embedded VideoView with a spinner until it is prepared. Done reports the video as viewed to
 * the update-getting-started service only when the data service does not already mark it viewed,
 * then opens the community-college step without waiting for the reply. A successful reply sets the
 * viewed flag, which stops later Done presses from sending the report again.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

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
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;

import media.video.extractor.HttpClient;
import media.video.extractor.HttpResponse;
import media.video.extractor.ResponseListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentInHighSchoolVideo extends Fragment implements View.OnClickListener  {

	private VideoView videoView;
	private ProgressBar videoProgress;
	private String videoUrl;
	/**
	 * Request code of the viewed report; processResponse returns null for responses with any other
	 * code.
	 */
	private int requestId = 1;
	private Button laterButton = null;
	private Button doneButton = null;
	private TextView numberText = null;
	private TextView titleText = null;
	private TextView descriptionText = null;
	private ImageView playButton = null;
	int stepIndex = 0;
	private CustomProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_explain_coa, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews()
	{
		TextView stepNumText = (TextView) getView().findViewById(R.id.txtNumber);
		// School status 1 puts this screen at step 4; every other value shows step 3.
		if(YesUApp.dataService.getSchoolStatus() == 1)
			stepNumText.setText("4");
		else
			stepNumText.setText("3");
		playButton = (ImageView)getView().findViewById(R.id.btnPlay);
		playButton.setOnClickListener(this);
		laterButton = (Button) getView().findViewById(R.id.btnLater);
		laterButton.setOnClickListener(this);
		doneButton = (Button) getView().findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);
		numberText = (TextView) getView().findViewById(R.id.txtNumber);
		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		titleText.setText("Watch Video");
		descriptionText = (TextView) getView().findViewById(R.id.txtDescription);
		descriptionText.setText("The last thing we want you to do is limit your school selection based on price! In fact, we will now explain why you should apply to three different types of schools with this video.");

		videoProgress = (ProgressBar) getView().findViewById(R.id.progressVideo);
		// Only the address is read here; it is resolved into playable streams when play is tapped.
		videoUrl = YesUApp.preferenceHelper.getString("Video4URL");
		videoView = (VideoView) getView().findViewById(R.id.videoViewIntro);
		progressBar = (CustomProgressBar)getView().findViewById(R.id.goalProgress);
		// 36 is the header progress value for this step, animated on a later main-thread message.
		setProgress(36);
	}
	private void setProgress(final int myProgress) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(myProgress);
			}
		});
	}
	/**
	 * Called through runOnUiThread from the play handler. The spinner stays up until the player is
	 * prepared, and the play button reappears when playback completes or when setup throws.
	 */
	private void playVideo(String videoPath)
	{
		try
		{
			videoProgress.setVisibility(View.VISIBLE);
			videoProgress.setIndeterminate(true);
			videoProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.MULTIPLY);
			MediaController mc = new MediaController(getActivity());
			mc.setAnchorView(videoView);
			Uri video = Uri.parse(videoPath);
			videoView.setMediaController(mc);
			videoView.setVideoURI(video);
		}
		catch (Exception e)
		{
			// Setup errors are logged and the play button is shown again. The listeners below are attached anyway.
			e.printStackTrace();
			videoProgress.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
		}
		videoView.requestFocus();
		// Playback starts only once the media is prepared, which is also when the spinner is
		// hidden.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp)
			{
				videoProgress.setVisibility(View.GONE);
				videoView.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				playButton.setVisibility(View.VISIBLE);
			}
		});
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		stepIndex =  ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
		// Reset to false each time the fragment attaches to an activity.
		YesUApp.preferenceHelper.putBoolean("schoolVideoComplete", false);
	}
	/**
	 * processResponse turns a transport success into the server's status; onResponse records the
	 * view on success or shows the message on failure.
	 */
	private ResponseProcessor viewedListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			NetworkResponse resp = null;
			if(response.getRequestCode() == requestId) {
				if (response.isSuccess()) {
					response = parseResponse(response);
				}
				resp = response;
			}
			return resp;
		}

		@Override
		public void onResponse(NetworkResponse response) {

			if(null != response && response.isSuccess()) {

				if(response.getRequestCode() == requestId) {

					// Setting the local flag to 1 is what stops onClick from sending the report
					// again.
					YesUApp.dataService.setGsVideo4Viewed(1);

				}

			} else {
				CommonUtils.dismissProgressDialog();
				if(null != response) CommonUtils.showToast(response.getDispMessage(), getActivity());
			}
		}
	};

	private void sendViewedRequest()
	{
		ApiTask apiTask = new ApiTask(getActivity());
		apiTask.setResponseProcessor(viewedListener);
		apiTask.setShowProgress(false);

		ApiRequests apiRequests = new ApiRequests();

		JSONObject request = buildViewedJson();
		apiTask.setRequestBody(request.toString());
		apiTask.execute(apiRequests.getServiceUrl() + apiRequests.getUpdateGettingStartedUrl(), String.valueOf(requestId));
	}

	private JSONObject buildViewedJson()
	{
		JSONObject request = new JSONObject();
		try
		{
			request.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			request.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			// Always true, since this request exists only to report a finished view.
			request.put("HasUserViewedGSVideo4", true);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return request;
	}
	private NetworkResponse parseResponse(NetworkResponse response) {

		NetworkResponse resp = response;
		try {
			String responseJSON = response.getResultString();
			if(null != responseJSON) {
				// Same reply shape as the other getting-started updates: Status 1 is success,
				// anything else carries StatusMessage, and a missing level throws and is reported
				// as "Json Exception".
				JSONObject responseObj = new JSONObject(responseJSON).getJSONObject("UpdateGettingStartedResult").getJSONObject("resultStatus");
				int responseCode = responseObj.optInt("Status");

				if(responseCode == 1) {
					response.setSuccess(true);
				} else {
					response.setDispMessage(responseObj.optString("StatusMessage"));
					response.setSuccess(false);
				}

			} else {
				resp = new NetworkResponse();
				resp.setSuccess(false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			response.setDispMessage("Json Exception");
			response.setSuccess(false);
		}

		return resp;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnLater:
				CommonUtils.addCalendarEvent(getActivity(), "Watch Video");
				break;
			case R.id.btnDone:

                // The report is skipped once the flag is 1, and navigation does not wait for it.
                if(YesUApp.dataService.getGsVideo4Viewed() != 1)
                    sendViewedRequest();
                ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentCommunityCollege(), true, String.valueOf(215112));
                break;
			case R.id.btnPlay:
				// Resolve the playable stream URL before starting playback
				HttpClient.getInstance().fetchVideo(videoUrl , null, new ResponseListener()
				{
					@Override
					public void onSuccess(HttpResponse httpResponse)
					{
						// The stream map is keyed by quality; getVideoQuality chooses a key and
						// the URL stored under it is played.
						Map<String, String> values = httpResponse.getStreams();
						String videoQuality = CommonUtils.getVideoQuality(values);
						final String fileUrl = values.get(videoQuality);
						try
						{
							// View changes are posted to the UI thread. If the fragment is
							// detached, getActivity() returns null and the resulting exception is
							// caught below.
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									playButton.setVisibility(View.GONE);
									playVideo(fileUrl);
								}
							});

						}
						catch (Exception exception)
						{
							exception.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error)
					{

					}
				});
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}

	@Override
	public void onStart() {
		// The fragment id is set before the header refresh so the header matches this screen.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21511);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
