/*
 * Runs one video step of a getting-started flow. initViews fills the texts, reads a page URL from
 * preferences and animates the goal bar. The play button resolves that URL through HttpClient into
 * streams before playVideo plays the chosen one in the VideoView. Done sends an update that marks
 * the video viewed, derives a dependent status by comparing the stored birth date with
 * referenceDate, and blanks a set of later answers; navigateNext then picks the next fragment from
 * the same comparison without waiting for the reply. On success, responseListener copies the sent
 * values into YesUApp.dataService, and that stored state decides whether Done sends anything at
 * all.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMiletryEducationTrasferApplicationAligibleVideo extends Fragment implements OnClickListener {
	private Button laterButton = null;
	private Button doneButton = null;
	private TextView durationText = null;
	private TextView numberText = null;
	private TextView titleText = null;
	private TextView descriptionText = null;
	private ImageView playButton = null;
	private ProgressBar videoProgress;
	private VideoView videoView;
	/**
	 * Filled in onAttach from the host activity's current index; onAttach runs before
	 * onActivityCreated, so initViews can show it in numberText.
	 */
	int number = 0;
	/**
	 * Not played directly: the play button hands it to HttpClient.fetchVideo, which returns the
	 * streams, and one of them is played.
	 */
	private String videoUrl;
	/**
	 * Sent as the request code with the update call; processResponse returns null for any other
	 * code, and onResponse treats that as a failure.
	 */
	private int requestId = 1;
	private CustomProgressBar goalProgressBar;
	
	/**
	 * Needs getView(), so it runs from onActivityCreated after onCreateView has inflated the
	 * layout; every id looked up here must exist, or the setOnClickListener and setText calls
	 * throw.
	 */
	private void initViews() {
		playButton = (ImageView) getView().findViewById(R.id.btnPlay);
		playButton.setOnClickListener(this);
		laterButton = (Button) getView().findViewById(R.id.btnLater);
		laterButton.setOnClickListener(this);
		doneButton = (Button) getView().findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);
		durationText = (TextView) getView().findViewById(R.id.txtVideoDuration);
		numberText = (TextView) getView().findViewById(R.id.txtNumber);
		numberText.setText("" + number);
		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		titleText.setText("Eligible to Transfer");
		descriptionText = (TextView) getView().findViewById(
				R.id.txtDescription);
		descriptionText.setText("Great news! You may be eligible to use transferred military education benefits. Watch this video for more info!");
		
		videoProgress = (ProgressBar) getView().findViewById(
				R.id.progressVideo);
		videoUrl = YesUApp.preferenceHelper.getString("Video8URL");
		videoView = (VideoView) getView().findViewById(R.id.videoViewIntro);
		goalProgressBar = (CustomProgressBar)getView().findViewById(R.id.goalProgress);
		// The fixed value 36 is the position this step gives the goal bar; animateProgress runs
		// later through updateProgress.
		updateProgress(36);
	}
	
	private void updateProgress(final int progress) {
		// A Handler created on the main thread posts to the main looper, so the animation starts
		// only after the current callback, here onActivityCreated, has returned.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				goalProgressBar.animateProgress(progress);
			}
		});
	} 

	/**
	 * Shows a blue-tinted indeterminate spinner while the stream buffers, attaches a
	 * MediaController anchored to the VideoView and sets the URI. The listeners registered below
	 * hide the spinner and start playback once the video is prepared, and show the play button
	 * again when playback ends.
	 */
	private void playVideo(String url) {
		try {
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
			videoView.setVideoURI(video);

		} catch (Exception e) {
			e.printStackTrace();
			videoProgress.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
		}
		videoView.requestFocus();
		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer arg0) {
				videoProgress.setVisibility(View.GONE);
				videoView.start();

			}

		});
		videoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setVisibility(View.VISIBLE);

			}
		});
	}
	
	/**
	 * Posts the JSON from buildRequestJson to the update-getting-started endpoint with no progress
	 * dialog; the reply goes through responseListener.processResponse and then onResponse.
	 */
	private void submitAnswers () {
		ApiTask service_get = new ApiTask(getActivity());
		service_get.setResponseProcessor(responseListener);
		service_get.setShowProgress(false);
		ApiRequests api = new ApiRequests();
		service_get.setRequestBody(buildRequestJson().toString());
		service_get.execute(api.getServiceUrl() + api.getUpdateGettingStartedUrl(),String.valueOf(requestId));
	}

	private JSONObject buildRequestJson() {
		JSONObject obj = new JSONObject();
		try {

			obj.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			obj.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			
			obj.put("HasUserViewedEligibleToTransferVideo", true);
			String dateOfBirth = YesUApp.preferenceHelper.getString("date_of_birth");
            // The stored value is in MM/dd/yyyy HH:mm:ss, but compareDates parses dd/MM/yyyy, so
            // it is reformatted first. For example, "03/15/1990 00:00:00" becomes "15/03/1990",
            // which is before 1/1/1994 and gives 2.
            dateOfBirth = CommonUtils.convertDateFormat(dateOfBirth, "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy");
			int result = compareDates(dateOfBirth, referenceDate);
			// DependentStatusID is sent as 2 only for a birth date before the reference date. Any
			// other result sends an empty string, which onResponse mirrors locally as 0.
			if (result == 2 ) {
				obj.put("DependentStatusID",2);	
			} else {
				obj.put("DependentStatusID","");
			}

			// Later answers are sent blank so the server clears them. onResponse zeroes the same
			// fields locally.
			obj.put("StudentIncome", "");
			obj.put("Task3RateValue", "");
			obj.put("AreYouSingleParent", "");
			obj.put("IsMarried", "");	
			obj.put("IsWorkingOnMastersDegree", "");
			obj.put("IsActiveDutyArmedForces", "");
			obj.put("WasInFosterCareAfterAge13", "");
			obj.put("AreEmancipatedMinor", "");
			obj.put("IsSomeoneOtherThanParentGuardian", "");		
			obj.put("IsHomeless", "");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}
	
	/**
	 * An empty birth date goes to FragmentCheckDependency. Otherwise a result of 3 (on or after
	 * referenceDate, or unparsable) also goes there, and 2 goes to
	 * FragmentIsParentGraduteFromCollage; compareDates returns no other value, so one fragment is
	 * always shown.
	 */
	private void navigateNext() {
		String dateOfBirth = YesUApp.preferenceHelper.getString("date_of_birth");
		if (CommonUtils.isEmpty(dateOfBirth)) {
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentCheckDependency(), true,
					String.valueOf(2131));
		} else {
			dateOfBirth = CommonUtils.convertDateFormat(dateOfBirth, "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy");
			int result = compareDates(dateOfBirth, referenceDate);
			if (result == 3) {
				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentCheckDependency(), true,
						String.valueOf(2131));
			} else if (result == 2) {
				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentIsParentGraduteFromCollage(), true,
						String.valueOf(21333));
			}
		}
	}
	/**
	 * Parsed with dd/MM/yyyy, which accepts a single-digit day and month, so it reads as 1 January
	 * 1994.
	 */
	String referenceDate = "1/1/1994";
	
	// Returns 2 when d1 is before d2, otherwise 3 (also when a date can't be parsed).
	public int compareDates(String d1,String d2) 
	{ 

		int result = 3;
		SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
	try{
	// Each branch parses both strings again. Equal and later dates both keep 3, so only a strictly
	// earlier d1 yields 2: "01/01/1994" gives 3, and "31/12/1993" gives 2.
	if(sdf.parse(d1).equals(sdf.parse(d2)))
	{
		result =  3;
	}
	else if(sdf.parse(d1).after(sdf.parse(d2)))
	{
		result = 3;
		
	}
	else if(sdf.parse(d1).before(sdf.parse(d2)))
	{
		result = 2;
	}
	}catch(ParseException e)
	{
		e.printStackTrace();
	}
	return result;

	} 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host to be a MissionsFragmentActivity; any other host throws
		// ClassCastException here.
		number = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnLater:
			CommonUtils.addCalendarEvent(getActivity(),"[Video]Review costs breakdown");
			break;
		case R.id.btnDone:
			// A stored 1 means a previous Done was confirmed by the server, so the update is not
			// sent again; navigation happens either way.
			if (YesUApp.dataService.getViewedTransferVideo() != 1) {
				submitAnswers();
			}
			navigateNext();
			break;
		case R.id.btnPlay:
			// fetchVideo resolves the page URL into a map of streams, and
			// CommonUtils.getVideoQuality picks the key whose stream is played.
			HttpClient.getInstance().fetchVideo(videoUrl, null, new ResponseListener() {
				
				@Override
				public void onSuccess(HttpResponse response) {
					final String url = (String) response.getStreams().get(CommonUtils.getVideoQuality(response.getStreams()));
					try {
						// UI changes are posted with runOnUiThread. If the fragment is detached,
						// getActivity() returns null, the resulting exception is caught, and
						// nothing plays.
						getActivity().runOnUiThread(new Runnable () {
							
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
				
				// Nothing needs undoing here: the play button is hidden only in onSuccess, so it
				// stays visible for another try.
				@Override
				public void onFailure(Throwable e) {
				}
			});
			break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout must contain the play, later, done, text, progress and video ids
		// that initViews looks up.
		return inflater.inflate(R.layout.fragment_explain_coa, null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		// Runs on every start, so returning to this fragment resets the activity's fragment id to
		// 21333 and refreshes the header.
		super.onStart();
		((MissionsFragmentActivity) getActivity())
				.setFragmentId(21333);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
	private ResponseProcessor responseListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// Responses tagged with another request code become null. Successful transport replies
			// are parsed, so the server's own status decides success.
			if (response.getRequestCode() == requestId) {
				if (response.isSuccess()) {

					response = parseResponse(response);
				}
			} else
				response = null;
			return response;
		}

		// Reads UpdateGettingStartedResult.resultStatus.Status: 1 is success, and anything else
		// fails with StatusMessage as the displayed text. A missing object throws JSONException
		// and fails with "Json Exception"; a null body yields a new failed NetworkResponse.
		private NetworkResponse parseResponse(NetworkResponse response) {
			if (response != null && response.getResultString() != null) {
				try {
					JSONObject object = new JSONObject(
							response.getResultString());
					JSONObject resultObj = object
							.getJSONObject("UpdateGettingStartedResult").getJSONObject("resultStatus");
					int status = resultObj.optInt("Status");
					if (status == 1) {
						response.setSuccess(true);
					} else {
						response.setDispMessage(resultObj
								.optString("StatusMessage"));
						response.setSuccess(false);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					response.setDispMessage("Json Exception");
					response.setSuccess(false);
				}
			} else {
				response = new NetworkResponse();
				response.setSuccess(false);
			}

			return response;
		}

		
		@Override
		public void onResponse(NetworkResponse response) {
			// Recomputes the dependent status with the same comparison buildRequestJson used, so
			// the local value matches what was sent: 2 for a birth date before referenceDate, 0
			// otherwise.
			if (response != null && response.isSuccess()) {
				if (response.getRequestCode() == requestId) {
					YesUApp.dataService.setViewedTransferVideo(1);
					String dateOfBirth = YesUApp.preferenceHelper.getString("date_of_birth");
		            dateOfBirth = CommonUtils.convertDateFormat(dateOfBirth, "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy");
					int result = compareDates(dateOfBirth, referenceDate);
					if(result == 2)
					{
					YesUApp.dataService.setDependentStatus(2);
					} else {
						YesUApp.dataService.setDependentStatus(0);
					}
					// Clear the answers that follow this step.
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
			} else {
				// Any failure, including a null from processResponse, dismisses the progress
				// dialog and passes the message, or null, to showErrorOrLogout.
				CommonUtils.dismissProgressDialog();
				CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(),
						getActivity());
			}

		}
	};
	
}
