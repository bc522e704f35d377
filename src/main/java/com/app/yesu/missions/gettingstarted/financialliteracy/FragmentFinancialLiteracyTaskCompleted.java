/*
 * Completion screen for the financial literacy task. It shows a congratulation message, plays a
 * sound, fills the goal bar to 100 and lets the student rate the task with one of three smileys.
 * The rating lives in selectedRating: initViews seeds it from the stored task 4 rating, and smiley
 * clicks change it. Next mission sends the rating to the getting-started endpoint and logs it as a
 * mood event only if one was chosen, then navigates without waiting. A successful reply stores the
 * rating in the data service.
 */
package com.app.yesu.missions.gettingstarted.financialliteracy;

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
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.missions.gettingstarted.chooseschool.FragmentOverviewChooseSchool;
import com.app.yesu.missions.gettingstarted.watchintro.FragmentHowConfidentFinacialAid;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFinancialLiteracyTaskCompleted extends Fragment implements View.OnClickListener {
	private TextView missionMapText = null;
	private TextView nextMissionText = null;
	private TextView greatText = null;
	private TextView firstNameText = null;
	private LinkEnabledTextView descriptionText = null;
	private ImageView smiley1 = null;
	private ImageView smiley2 = null;
	private ImageView smiley3 = null;
	private ImageView shareButton = null;
	private CustomProgressBar progressBar;

	/**
	 * Tags this fragment's one request; replies carrying another code become null in
	 * processResponse.
	 */
	private int requestCode = 1;
	/**
	 * Holds -1 while no smiley is chosen; 1 to 3 correspond to smiley1 to smiley3 and to the
	 * stored task 4 rating.
	 */
	private int selectedRating = -1;

	private ResponseProcessor responseCallback = new ResponseProcessor() {
		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// Only replies with this code are parsed, and only if the transport succeeded; others
			// become null and are shown as errors.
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
				// The field is read when the reply arrives, not when the request was built, and it
				// is stored only after the server confirms.
				YesUApp.dataService.setTask4Rate(selectedRating);
			}
		}

		private NetworkResponse parseResponse(NetworkResponse response) {
			// Success needs UpdateGettingStartedResult.resultStatus.Status equal to 1; otherwise
			// StatusMessage is kept, and bad or missing JSON gives "Json Exception".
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
		missionMapText = (TextView) getView().findViewById(R.id.txtMissionMap);
		missionMapText.setOnClickListener(this);
		nextMissionText = (TextView) getView().findViewById(R.id.txtNextMission);
		nextMissionText.setOnClickListener(this);
		greatText = (TextView) getView().findViewById(R.id.txtGreat);
		greatText.setText("Awesome!");
		firstNameText = (TextView) getView().findViewById(R.id.txtFirstName);
		firstNameText.setVisibility(View.GONE);
		descriptionText = (LinkEnabledTextView) getView().findViewById(R.id.txtDescription);
		descriptionText.setText("You're now aware that the cost of college\ncan vary by school.\nNow it's time to tell us what colleges\nyou're interested in!");
		descriptionText.enableLinks();
		smiley1 = (ImageView) getView().findViewById(R.id.imgSmiley1);
		smiley1.setOnClickListener(this);
		smiley2 = (ImageView) getView().findViewById(R.id.imgSmiley2);
		smiley2.setOnClickListener(this);
		smiley3 = (ImageView) getView().findViewById(R.id.imgSmiley3);
		smiley3.setOnClickListener(this);
		shareButton = (ImageView) getView().findViewById(R.id.imgShare);
		shareButton.setOnClickListener(this);

		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		setProgress(100);

		// A stored rating of 1, 2 or 3 preselects that smiley. Any other value leaves none
		// selected and selectedRating at -1, including the 0 that FragmentExplainCOA writes on
		// success.
		if (YesUApp.dataService.getTask4Rate() == 1) {
			clearSmileySelection();
			smiley1.setSelected(true);
			selectedRating = 1;
		} else if (YesUApp.dataService.getTask4Rate() == 2) {
			clearSmileySelection();
			smiley2.setSelected(true);
			selectedRating = 2;
		} else if (YesUApp.dataService.getTask4Rate() == 3) {
			clearSmileySelection();
			smiley3.setSelected(true);
			selectedRating = 3;
		}

		// The sound plays on every onActivityCreated, so it plays again whenever the view is
		// rebuilt.
		CommonUtils.playSound(R.raw.task_complete, getActivity());
	}

	private void setProgress(final int progress) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}

	private void sendRating() {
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
			// Sent as a string, for example "2". onClick reaches this only when selectedRating is
			// not -1.
			requestJson.put("Task4RateValue", "" + selectedRating);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJson;
	}

	private void clearSmileySelection() {
		// Clearing all three before a selection keeps at most one smiley selected.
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
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This path only clears the back stack and sends no rating.
		case R.id.txtMissionMap:
			((MissionsFragmentActivity) getActivity()).clearBackStack();
			break;
		case R.id.txtNextMission:
			// Unlike the earlier screens, the rating is sent every time one is chosen, even when
			// it equals the stored value. With no smiley chosen, neither the request nor the mood
			// event happens.
			if (selectedRating != -1) {
				sendRating();
				EventTracker.trackMood("Getting Started", "Financial Literacy", selectedRating);
			}
			// With a family stage, a military video or duty/transfer flag of 1 leads to the confidence
			// checkpoint. In every other case the back stack is cleared and the choose-school
			// overview opens.
			if (FragmentGettingStarted.hasFamilyStage()) {
				if (YesUApp.dataService.getViewedEligibleMilitaryVideo() == 1 || YesUApp.dataService.getParentOnActiveDutyOrTransferDone() == 1) {
					FragmentHowConfidentFinacialAid fragConfid = new FragmentHowConfidentFinacialAid();
					fragConfid.setCheckpoint(true);
					((MissionsFragmentActivity) getActivity()).showFragment(fragConfid, true, String.valueOf(21112));
				} else {
					((MissionsFragmentActivity) getActivity()).clearBackStack();
					((MissionsFragmentActivity) getActivity()).showFragment(new FragmentOverviewChooseSchool(), true, String.valueOf(215));
				}
			} else {
				((MissionsFragmentActivity) getActivity()).clearBackStack();
				((MissionsFragmentActivity) getActivity()).showFragment(new FragmentOverviewChooseSchool(), true, String.valueOf(215));
			}
			break;
		case R.id.imgSmiley1:
			// Selecting a smiley only sets local state; nothing is sent until Next mission.
			clearSmileySelection();
			smiley1.setSelected(true);
			selectedRating = 1;
			break;
		case R.id.imgSmiley2:
			clearSmileySelection();
			smiley2.setSelected(true);
			selectedRating = 2;
			break;
		case R.id.imgSmiley3:
			clearSmileySelection();
			smiley3.setSelected(true);
			selectedRating = 3;
			break;
		case R.id.imgShare:
			// Passes task number 4, the same task whose rating this screen records.
			CommonUtils.shareTaskCompletion(getActivity(), 4, "Financial Literacy");
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_task_completed, null);
		return result;
	}

	@Override
	public void onStart() {
		// After the base call, the following lines set fragment id 214121 on the host activity and
		// then refresh its header.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(214121);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
