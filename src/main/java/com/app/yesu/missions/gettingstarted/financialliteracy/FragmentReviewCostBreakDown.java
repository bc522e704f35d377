/*
 * Shows step 2 of the financial literacy task, reusing the explain-COA layout with its own number,
 * title and description. Play resolves the stored Video3URL into a map of streams through
 * HttpClient, picks one with CommonUtils.getVideoQuality and plays it inline. Later adds a
 * calendar event. Done submits completion once if the survey flag is not yet set, then moves to
 * the task-completed screen. The server reply passes through updateCallback, whose processResponse
 * parses requests tagged stepId and whose onResponse updates the shared StudentSurvey.
 */
package com.app.yesu.missions.gettingstarted.financialliteracy;

import android.content.Context;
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

import java.util.Map;

import media.video.extractor.HttpClient;
import media.video.extractor.HttpResponse;
import media.video.extractor.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentReviewCostBreakDown extends Fragment implements View.OnClickListener {

	/**
	 * Request code passed to ApiTask.execute and compared in updateCallback to match replies to
	 * this request.
	 */
	private int stepId = 1;

	private Button laterButton = null;
	private Button doneButton = null;
	private TextView videoDurationLabel = null;
	private TextView numberLabel = null;
	private TextView titleLabel = null;
	private TextView descriptionLabel = null;
	private ImageView playButton = null;
	private ProgressBar videoProgressBar;
	private String videoUrl;
	private VideoView videoView;
	private CustomProgressBar goalProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_explain_coa, null);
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
		((MissionsFragmentActivity) getActivity()).setFragmentId(21412);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Cleared on every attach, so the flag only turns true again after a later completion
		// elsewhere.
		YesUApp.preferenceHelper.putBoolean("reviewCostVideoComplete", false);
	}

	private void bindViews() {

		playButton = (ImageView) getView().findViewById(R.id.btnPlay);
		playButton.setOnClickListener(this);

		laterButton = (Button) getView().findViewById(R.id.btnLater);
		laterButton.setOnClickListener(this);

		doneButton = (Button) getView().findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);

		videoDurationLabel = (TextView) getView().findViewById(
				R.id.txtVideoDuration);

		numberLabel = (TextView) getView().findViewById(R.id.txtNumber);
		numberLabel.setText("2");

		titleLabel = (TextView) getView().findViewById(R.id.txtTitle);
		titleLabel.setText("The Real Cost of College");

		descriptionLabel = (TextView) getView()
				.findViewById(R.id.txtDescription);
		descriptionLabel
				.setText("The price of college includes more than tuition. Learn what other expenses you will need to plan for with this video!");

		videoProgressBar = (ProgressBar) getView()
				.findViewById(R.id.progressVideo);

		videoUrl = YesUApp.preferenceHelper.getString("Video3URL");

		videoView = (VideoView) getView().findViewById(R.id.videoViewIntro);
		
		// code for progress animation
		goalProgressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		// Fixed at 50 for this second of two steps.
		int progress = 50;
		animateGoalProgress(progress);
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnPlay:
			// The callbacks update views through runOnUiThread. If the fragment is detached,
			// getActivity() is null and the resulting exception is caught and printed.
			HttpClient.getInstance().fetchVideo(videoUrl, null, new ResponseListener() {

				@Override
				public void onFailure(Throwable error) {
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CommonUtils.showToast(getString(R.string.problem_in_connection), getActivity());
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(HttpResponse response) {
					Map<String, String> videoLinks = response.getStreams();
					// getVideoQuality returns a key of the map, and the lookup turns that key into
					// the stream URL.
					String videoFile = CommonUtils.getVideoQuality(videoLinks);
					final String videoToPlay = videoLinks.get(videoFile);
					try {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								playButton.setVisibility(View.GONE);
								playVideo(videoToPlay);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			break;

		case R.id.btnLater:
			CommonUtils.addCalendarEvent(getActivity(),
					"[Video]Review costs breakdown");
			break;

		case R.id.btnDone:
			
			// Avoids resubmitting once video 3 is recorded as viewed. The next screen is shown
			// right after this call returns, whatever the server answers.
			if(YesUApp.dataService.getGsVideo3Viewed() != 1){
				submitCompletion();
			}
			
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentFinancialLiteracyTaskCompleted(),true,String.valueOf(214121));
			break;

		}
	}

	private void playVideo(final String url) {
		try {
			videoProgressBar.setVisibility(View.VISIBLE);
			videoProgressBar.setIndeterminate(true);
			videoProgressBar
					.getIndeterminateDrawable()
					.setColorFilter(
							getResources().getColor(R.color.blue),
							android.graphics.PorterDuff.Mode.MULTIPLY);
			MediaController mediaController = new MediaController(getActivity());
			mediaController.setAnchorView(videoView);

			Uri video = Uri.parse(url);

			videoView.setMediaController(mediaController);
			videoView.setVideoURI(video);

		} catch (Exception e) {
			e.printStackTrace();
			// Restoring the play button lets the user retry after a bad URL.
			videoProgressBar.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
		}

		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				videoProgressBar.setVisibility(View.GONE);
				videoView.start();
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Shows the play button again after playback ends so the video can be replayed.
				playButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 
	 * code to update the status on server.
	 */
	private ResponseProcessor updateCallback = new ResponseProcessor() {

		@Override
		public void onResponse(NetworkResponse result) {
			// Only a successful reply tagged stepId updates the in-memory survey: video 3 viewed
			// and task 4 rate 0. A null result shows the connection message, and any other failure
			// shows the display message set during parsing.
			if (result != null && result.isSuccess()) {
				if (result.getRequestCode() == stepId) {
					
					YesUApp.dataService.setGsVideo3Viewed(1);
					YesUApp.dataService.setTask4Rate(0);

				}
			}
			else {
				CommonUtils.dismissProgressDialog();
				CommonUtils.showToast(result == null
						? getString(R.string.problem_in_connection)
						: result.getDispMessage(), getActivity());
			}
		}

		@Override
		public NetworkResponse processResponse(NetworkResponse result) {
			// Only replies tagged stepId are parsed, and any other reply becomes null. A failed
			// reply passes through unchanged.
			if (result.getRequestCode() == stepId) {
				if (result.isSuccess())
					result = parseUpdateResponse(result);
			}
			else {
				result = null;
			}
			return result;
		}

		private NetworkResponse parseUpdateResponse(NetworkResponse result) {
			// Expects {"UpdateGettingStartedResult":{"resultStatus":{"Status":1}}}, where Status 1
			// means success. A missing Status reads as 0, and StatusMessage then becomes the
			// display text. A missing object throws JSONException, which marks the reply as
			// failed.
			if (result != null && result.getResultString() != null) {
				try {
					JSONObject jsonObject = new JSONObject(
							result.getResultString());
					JSONObject insertResult = jsonObject
							.getJSONObject("UpdateGettingStartedResult");
					JSONObject status = insertResult
							.getJSONObject("resultStatus");
					int st = status.optInt("Status");
					if (st == 1) {
						result.setSuccess(true);
					}
					else {
						result.setDispMessage(status.optString("StatusMessage"));
						result.setSuccess(false);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					result.setDispMessage("Json Exception");
					result.setSuccess(false);
				}
			}
			else {
				// A null reply or body becomes a failed response with no display message.
				result = new NetworkResponse();
				result.setSuccess(false);
			}
			return result;
		}
	};

	// submit user completed task to server.
	private void submitCompletion() {
		ApiTask apiTask = new ApiTask(getActivity());
		apiTask.setResponseProcessor(updateCallback);
		// No progress dialog is shown; the request body is the JSON built below, and the request
		// code is "1".
		apiTask.setShowProgress(false);
		ApiRequests requests = new ApiRequests();
		String params = buildCompletionRequest().toString();
		apiTask.setRequestBody(params);
		apiTask.execute(requests.getServiceUrl() + requests.getUpdateGettingStartedUrl(),
				String.valueOf(stepId));
	}

	/**
	 * 
	 * build the request fot completion
	 * 
	 **/
	private JSONObject buildCompletionRequest() {

		JSONObject obj = new JSONObject();
		try {
			// String concatenation turns a null id into the text "null".
			obj.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
			obj.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			obj.put("HasUserViewedGSVideo3", true);
			obj.put("Task4RateValue", "");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	// code for progress animation
	private void animateGoalProgress(final int progress) {
		// Posting defers the animation until the main thread finishes its current message, after
		// bindViews has completed.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				goalProgressBar.animateProgress(progress);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
