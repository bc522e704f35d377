/*
 * Asks whether the student's parent or spouse is a US Armed Forces Veteran or Active Duty
 * servicemember, and routes on the answer: yes leads to FragmentMiletryParents90AggregateDays, no
 * to FragmentMiletryEducationBenifitsNotAligibleVideo. A tap records the answer in
 * armedForceAnswer. Only when it differs from the value held in YesUApp.dataService does the tap
 * send an update carrying the answer plus a set of blanked later answers; navigation does not wait
 * for the reply. After a confirmed update, responseListener stores the answer and zeroes the later
 * local answers, and onResume highlights whichever answer is stored.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMiletryParentArmedForce extends Fragment implements
		OnClickListener {

	private TextView titleText = null;
	private TextView numberText = null;
	private LinkEnabledTextView questionText = null;
	private TextView yesButton = null;
	private TextView noButton = null;
	private CustomProgressBar goalProgressBar;
	/**
	 * Request code for the single update call; processResponse turns replies carrying any other
	 * code into null.
	 */
	private int requestId = 1;
	// 1 = yes, 2 = no, -1 = not answered yet
	private int armedForceAnswer = -1;
	
	/**
	 * Runs from onActivityCreated, after onCreateView has inflated the layout, because every
	 * lookup goes through getView().
	 */
	private void initViews() {
		questionText = (LinkEnabledTextView) getView().findViewById(
				R.id.txtQuestion);
		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		numberText = (TextView) getView().findViewById(R.id.txtNumber);
		yesButton = (TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);
		questionText
				.setText("Is the student\u2019s parent or spouse a Veteran or an Active Duty servicemember in one of the branches of the US Armed Forces?");
		questionText.enableLinks();
		numberText.setText("" + number);
		titleText.setText("US Armed Forces Question");
		goalProgressBar = (CustomProgressBar)getView().findViewById(R.id.goalProgress);
		// The fixed value 8 is this step's goal-bar position; updateProgress posts it to the main
		// looper, so it is applied after onActivityCreated returns.
		updateProgress(8);
	}
	
	private void updateProgress(final int progress) {
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				goalProgressBar.animateProgress(progress);
			}
		});
	} 

	private void submitAnswers () {
		ApiTask service_get = new ApiTask(getActivity());
		service_get.setResponseProcessor(responseListener);
		service_get.setShowProgress(false);
		ApiRequests api = new ApiRequests();
		service_get.setRequestBody(buildRequestJson().toString());
		service_get.execute(api.getServiceUrl() + api.getUpdateGettingStartedUrl(),String.valueOf(requestId));
	}

	/**
	 * onClick sets armedForceAnswer before calling submitAnswers, so IsParentInUSArmedForce is
	 * always present here; with -1 the key would simply be left out.
	 */
	private JSONObject buildRequestJson() {
		JSONObject obj = new JSONObject();
		try {

			obj.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			obj.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			
			if (armedForceAnswer == 1) {
				obj.put("IsParentInUSArmedForce", true);
			} else if (armedForceAnswer == 2) {
				obj.put("IsParentInUSArmedForce", false);	
			} 		
			
			// Every answer that follows this question is sent blank so the server clears it.
			// onResponse resets the same fields locally.
			obj.put("DependentStatusID","");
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
			obj.put("DidStudentServeActiveDuty", "");
			obj.put("DoesStudentDisabilityRating", "");
			obj.put("HasUserViewedEligibleForMilitaryVideo", "");
			obj.put("HasUserViewedNotEligibleForMilitaryVideo", "");

			obj.put("DidParentServeActiveDuty", "");
			obj.put("IsParentOnActiveDutyOrTransferDone", "");
			obj.put("HasUserViewedEligibleToTransferVideo", "");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Filled in onAttach from the host's current index and shown by initViews, which runs later in
	 * onActivityCreated.
	 */
	int number = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		number = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnYes:
			armedForceAnswer = 1;
			// Sends only when the answer changes: with 2 stored, Yes sends an update; with 1
			// stored, Yes just moves on to the next fragment.
			if (YesUApp.dataService.getParentInArmedForces() != 1) {
				submitAnswers();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentMiletryParents90AggregateDays(), true,
					String.valueOf(21334));

			break;
		case R.id.btnNo:
			armedForceAnswer = 2;
			// The same rule applies to No: only a stored value other than 2 triggers the update.
			if (YesUApp.dataService.getParentInArmedForces() != 2) {
				submitAnswers();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentMiletryEducationBenifitsNotAligibleVideo(), true,
					String.valueOf(21334));

		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must provide the question, title, number, yes, no and goal progress ids that
		// initViews looks up.
		return inflater.inflate(R.layout.fragment_family_info_not_sure, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initViews has already run in onActivityCreated, so both buttons exist. A stored 0, or
		// any value other than 1 or 2, leaves both buttons with their layout backgrounds.
		if (YesUApp.dataService.getParentInArmedForces() == 1) {
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if (YesUApp.dataService.getParentInArmedForces() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	@Override
	public void onStart() {
		// Runs on every start, so coming back to this question resets the activity's fragment id
		// to 21333 and refreshes the header.
		super.onStart();
		((MissionsFragmentActivity) getActivity())
				.setFragmentId(21333);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
	
	private ResponseProcessor responseListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// Any other request code becomes null, which onResponse reports as an error.
			// Successful transport replies are parsed, so the server's status decides.
			if (response.getRequestCode() == requestId) {
				if (response.isSuccess()) {

					response = parseResponse(response);
				}
			} else
				response = null;
			return response;
		}

		// Status 1 in UpdateGettingStartedResult.resultStatus means success; any other value fails
		// and shows StatusMessage. A missing object fails with "Json Exception", and a null body
		// gives a new failed NetworkResponse.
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
			// The stored answer is read from armedForceAnswer when the reply arrives. Zeroing the
			// viewed-transfer-video value here means the eligible-to-transfer video step will send
			// its update again on Done, because it skips the update only when that value is 1.
			if (response != null && response.isSuccess()) {
				if (response.getRequestCode() == requestId) {
					if(armedForceAnswer == 1)
					{
						YesUApp.dataService.setParentInArmedForces(1);
					}
					else if (armedForceAnswer == 2)
					{
						YesUApp.dataService.setParentInArmedForces(2);
					}
					// Clear the answers that follow this step.
					YesUApp.dataService.setStudentServedActiveDuty(0);
					YesUApp.dataService.setStudentDisabilityRating(0);
					YesUApp.dataService.setViewedEligibleMilitaryVideo(0);
					YesUApp.dataService.setViewedNotEligibleMilitaryVideo(0);
					YesUApp.dataService.setParentServedActiveDuty(0);
					YesUApp.dataService.setParentOnActiveDutyOrTransferDone(0);
					YesUApp.dataService.setViewedTransferVideo(0);
					YesUApp.dataService.setDependentStatus(0);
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
				// Failures, including the null from processResponse, dismiss the progress dialog
				// and hand the message, or null, to showErrorOrLogout.
				CommonUtils.dismissProgressDialog();
				CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(),
						getActivity());
			}

		}
	};

}
