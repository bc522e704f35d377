/*
 * Shows the completion screen for the video task and collects a one-of-three smiley rating. On
 * setup it animates goal progress to 100 and plays a sound. It also restores a rating previously
 * saved in dataService. The choice lives in selectedSmiley, where -1 means none, and
 * clearSmileySelection keeps exactly one smiley highlighted. Next mission sends any chosen rating
 * and logs a mood event, then clears the back stack and opens the personal info overview. Mission
 * map only clears the back stack. The reply passes through updateCallback, and on success
 * onResponse stores the rating locally.
 */
package com.app.yesu.missions.gettingstarted.watchintro;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.gettingstarted.personalinfo.FragmentOverviewPersonalInfo;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentWatchVideoTaskCompleted extends Fragment implements View.OnClickListener {
	private TextView missionMapText = null;
	private TextView nextMissionText = null;
	private CustomProgressBar goalProgress = null;
	private Handler handler = new Handler();
	private TextView greatText = null;
	private TextView firstNameText = null;
	private LinkEnabledTextView descriptionText = null;
	private ImageView smiley1 = null;
	private ImageView smiley2 = null;
	private ImageView smiley3 = null;
	private ImageView shareImage = null;
	// request code identifying the update call
	private int taskId = 1;
	/**
	 * Holds -1 when nothing is chosen, or 1, 2 or 3 for the tapped smiley; it is sent as
	 * Task1RateValue and saved with setTask1Rate on success.
	 */
	private int selectedSmiley = -1;

	private void initViews() {
		missionMapText = (TextView) getView().findViewById(R.id.txtMissionMap);
		missionMapText.setOnClickListener(this);
		nextMissionText = (TextView) getView().findViewById(R.id.txtNextMission);
		nextMissionText.setOnClickListener(this);
		greatText = (TextView) getView().findViewById(R.id.txtGreat);
		greatText.setText("Done!");
		firstNameText = (TextView) getView().findViewById(R.id.txtFirstName);
		firstNameText.setVisibility(View.GONE);
		descriptionText = (LinkEnabledTextView) getView().findViewById(R.id.txtDescription);
		descriptionText.setText("Great! Now you understand how YesU will help you find and receive the funding you are eligible for!");
		descriptionText.enableLinks();

		smiley1 = (ImageView) getView().findViewById(R.id.imgSmiley1);
		smiley1.setOnClickListener(this);
		smiley2 = (ImageView) getView().findViewById(R.id.imgSmiley2);
		smiley2.setOnClickListener(this);
		smiley3 = (ImageView) getView().findViewById(R.id.imgSmiley3);
		smiley3.setOnClickListener(this);
		shareImage = (ImageView) getView().findViewById(R.id.imgShare);
		shareImage.setOnClickListener(this);
		goalProgress = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		// The animation is posted to the handler queue rather than run inline, so it starts after
		// initViews has returned.
		handler.post(new Runnable() {

			@Override
			public void run() {
				goalProgress.animateProgress(100);
			}
		});
		CommonUtils.playSound(R.raw.task_complete, getActivity());

		// A stored rate outside 1 to 3 leaves no smiley selected and selectedSmiley at -1. This
		// includes the 0 that FragmentWatchIntro stores after its own update succeeds.
		if (YesUApp.dataService.getTask1Rate() == 1) {
			clearSmileySelection();
			smiley1.setSelected(true);
			selectedSmiley = 1;
		} else if (YesUApp.dataService.getTask1Rate() == 2) {
			clearSmileySelection();
			smiley2.setSelected(true);
			selectedSmiley = 2;
		} else if (YesUApp.dataService.getTask1Rate() == 3) {
			clearSmileySelection();
			smiley3.setSelected(true);
			selectedSmiley = 3;
		}
	}

	private void submitUpdate() {
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(updateCallback);
		task.setShowProgress(false);
		ApiRequests requests = new ApiRequests();
		task.setRequestBody(buildUpdateRequest().toString());
		task.execute(new String[] { requests.getServiceUrl() + requests.getUpdateGettingStartedUrl(), String.valueOf(taskId) });
	}

	private JSONObject buildUpdateRequest() {
		JSONObject nodeValue = new JSONObject();
		try {
			nodeValue.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			nodeValue.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			// Sent as text, for example 2 becomes "2"; this is only reached when selectedSmiley is
			// not -1.
			nodeValue.put("Task1RateValue", "" + selectedSmiley);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nodeValue;
	}

	private ResponseProcessor updateCallback = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// A reply for another request code becomes null, and onResponse then reports an error
			// with a null message.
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
			if (networkResponse != null && networkResponse.getResultString() != null) {
				try {
					JSONObject responseBJson = new JSONObject(networkResponse.getResultString());
					// Success requires UpdateGettingStartedResult.resultStatus.Status to equal 1;
					// optInt gives 0 when Status is absent, which counts as failure with
					// StatusMessage.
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
					// The rating saved here is the value selectedSmiley holds when the reply
					// arrives, and initViews restores it on the next visit.
					YesUApp.dataService.setTask1Rate(selectedSmiley);

				}
			} else {
				CommonUtils.dismissProgressDialog();
				// A null response passes a null message to showErrorOrLogout.
				CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
			}

		}

	};

	/**
	 * Every smiley handler calls this before selecting its own image, so the three behave like a
	 * single-choice group.
	 */
	private void clearSmileySelection() {
		smiley1.setSelected(false);
		smiley2.setSelected(false);
		smiley3.setSelected(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_task_completed, null);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txtNextMission:
			// A rating goes to the server only when the user picked one; navigation below happens
			// either way and does not wait for the reply.
			if (selectedSmiley != -1) {
				submitUpdate();
				// The mood event carries the same 1 to 3 value that is sent in Task1RateValue.
				EventTracker.trackMood("Getting Started", "Watch Introduction", selectedSmiley);
			}
			((MissionsFragmentActivity) getActivity()).clearBackStack();
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentOverviewPersonalInfo(), true, String.valueOf(21111));
			break;
		case R.id.txtMissionMap:
			((MissionsFragmentActivity) getActivity()).clearBackStack();
			break;
		case R.id.imgSmiley1:
			// Selecting only updates local state; nothing is sent until next mission is tapped.
			clearSmileySelection();
			smiley1.setSelected(true);
			selectedSmiley = 1;
			break;
		case R.id.imgSmiley2:
			clearSmileySelection();
			smiley2.setSelected(true);
			selectedSmiley = 2;
			break;
		case R.id.imgSmiley3:
			clearSmileySelection();
			smiley3.setSelected(true);
			selectedSmiley = 3;
			break;
		case R.id.imgShare:
			CommonUtils.shareTaskCompletion(getActivity(), 1, "Watch Quick Video");
			break;

		default:
			break;
		}
	}

	@Override
	public void onStart() {
		// onStart re-applies the fragment id and header each time the screen becomes visible.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21111);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
