/*
 * Handles the question of a VA service-connected disability rating with the same request-and-store
 * cycle as the Armed Forces screen. A tap records 1 or 2, and an UpdateGettingStarted request goes
 * out only when that differs from dataService. A confirmed reply stores the answer and zeroes the
 * later video, parent-duty and family answers. The answer also chooses the next screen: on a No it
 * is combined with the stored active-duty answer to pick between the eligible and not-eligible
 * benefits video. The question number is read from the host at attach time, and views bind in
 * onActivityCreated.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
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

public class FragmentMiletryStudentDisabilityRating extends Fragment implements
		View.OnClickListener {

	private LinkEnabledTextView questionText;
	private CustomProgressBar progressBar;
	private TextView btnYes, btnNo, titleText, numberText;
	/**
	 * Request code sent with each update and matched in processResponse and onResponse.
	 */
	private int requestId = 1;
	/**
	 * Holds -1 until a tap, then 1 for yes or 2 for no. It is read again when the reply arrives.
	 */
	private int selectedAnswer = -1;
	/**
	 * Copied from the host's current index in onAttach and shown as the question number.
	 */
	int questionNumber = 0;

	public FragmentMiletryStudentDisabilityRating() {
	}

	/**
	 * Initialize layout controls
	 */

	private void bindViews() {
		// getView() is available because this runs from onActivityCreated, after onCreateView.
		questionText = (LinkEnabledTextView) getView().findViewById(
				R.id.txtQuestion);
		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		numberText = (TextView) getView().findViewById(R.id.txtNumber);

		btnYes = (TextView) getView().findViewById(R.id.btnYes);
		btnYes.setOnClickListener(this);

		btnNo = (TextView) getView().findViewById(R.id.btnNo);
		btnNo.setOnClickListener(this);

		questionText
				.setText("Does the student have a service connected disability rating of at least 10% from the VA?");
		questionText.enableLinks();
		// Adding an empty string turns the number into text; passing the int alone to setText
		// would be read as a resource ID.
		numberText.setText(questionNumber + "");
		titleText.setText("Student Situation");

		progressBar = (CustomProgressBar) getView().findViewById(
				R.id.goalProgress);
		animateProgress(16);
	}

	/**
	 * Animate progress
	 * 
	 * @param progress
	 */
	private void animateProgress(int progress) {
		// Posted to the main thread's queue, so the bar animates after bindViews and the lifecycle
		// call that ran it have returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}

	/**
	 * Send Update information to server
	 */
	private void sendAnswer() {
		ApiTask apiTask = new ApiTask(getActivity());
		apiTask.setResponseProcessor(callback);
		apiTask.setShowProgress(false);

		ApiRequests apiRequests = new ApiRequests();
		String requestUrl = apiRequests.getServiceUrl()
				+ apiRequests.getUpdateGettingStartedUrl();

		apiTask.setRequestBody(buildRequestJson().toString());
		// The request code string lets the callback ignore replies to other requests.
		apiTask.execute(requestUrl, String.valueOf(requestId));
	}

	/**
	 * Build request json to be sent to web service
	 */
	private JSONObject buildRequestJson() {
		JSONObject json = new JSONObject();

		try {
			// A null userId is sent as the text "null". A null token drops the UserToken key,
			// since JSONObject.put with null removes it.
			json.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
			json.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));

			// The key is left out while selectedAnswer is still -1. Clicks set it before sendAnswer() runs.
			if (selectedAnswer == 1) {
				json.put("DoesStudentDisabilityRating", true);
			}

			else if (selectedAnswer == 2) {
				json.put("DoesStudentDisabilityRating", false);
			}

			// IsStudentInUSArmedForce, IsParentInUSArmedForce and DidStudentServeActiveDuty are
			// not blanked here. Those answers survive a change on this screen, matching the resets
			// in onResponse.
			json.put("DependentStatusID", "");
			json.put("StudentIncome", "");
			json.put("Task3RateValue", "");
			json.put("AreYouSingleParent", "");
			json.put("IsMarried", "");
			json.put("IsWorkingOnMastersDegree", "");
			json.put("IsActiveDutyArmedForces", "");
			json.put("WasInFosterCareAfterAge13", "");
			json.put("AreEmancipatedMinor", "");
			json.put("IsSomeoneOtherThanParentGuardian", "");
			json.put("IsHomeless", "");
			json.put("HasUserViewedEligibleForMilitaryVideo", "");
			json.put("HasUserViewedNotEligibleForMilitaryVideo", "");
			json.put("DidParentServeActiveDuty", "");
			json.put("IsParentOnActiveDutyOrTransferDone", "");
			json.put("HasUserViewedEligibleToTransferVideo", "");
		} catch (JSONException e) {
			// Any JSON error still returns the object built so far, which is then sent.
			e.printStackTrace();
		}
		return json;
	}

	private ResponseProcessor callback = new ResponseProcessor() {

		/**
		 * Parse web response
		 */

		private NetworkResponse parseResponse(NetworkResponse dataToParse) {
			// No response or no body gives a new failed NetworkResponse without a message.
			if (dataToParse != null && dataToParse.getResultString() != null) {
				try {
					JSONObject mainObject = new JSONObject(dataToParse
							.getResultString())
							.getJSONObject("UpdateGettingStartedResult");
					// getJSONObject throws if UpdateGettingStartedResult or resultStatus is
					// absent. The catch then marks the response failed with the message "Json
					// Exception".
					JSONObject resultJsonObject = mainObject
							.getJSONObject("resultStatus");
					// Only Status 1 is success. A missing Status reads as 0 and fails, carrying
					// StatusMessage, or an empty string when that is missing too.
					int responseCode = resultJsonObject.optInt("Status");

					if (responseCode == 1) {
						dataToParse.setSuccess(true);
					} else {
						dataToParse.setDispMessage(resultJsonObject
								.optString("StatusMessage"));
						dataToParse.setSuccess(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dataToParse.setDispMessage("Json Exception");
					dataToParse.setSuccess(false);
				}

			} else {
				dataToParse = new NetworkResponse();
				dataToParse.setSuccess(false);
			}

			return dataToParse;
		}

		@Override
		public NetworkResponse processResponse(NetworkResponse resultResponse) {
			// Foreign request codes become null, and responses already marked failed skip parsing.
			if (resultResponse.getRequestCode() == requestId) {
				if (resultResponse.isSuccess()) {
					resultResponse = parseResponse(resultResponse);
				}
			} else {
				resultResponse = null;
			}
			return resultResponse;
		}

		/*
		 * Called when load completes.
		 */
		@Override
		public void onResponse(NetworkResponse responseToProcess) {
			
			// Failure path: the dialog is dismissed, and the message is shown only when a response
			// object exists.
			if (responseToProcess != null && responseToProcess.isSuccess()) {
				if (responseToProcess.getRequestCode() == requestId) {
					// Uses selectedAnswer as it stands when the reply is handled.
					if (selectedAnswer == 1) {
						YesUApp.dataService.setStudentDisabilityRating(1);
					} else if (selectedAnswer == 2) {
						YesUApp.dataService.setStudentDisabilityRating(2);
					}
					

					// These are zeroed locally to match the keys buildRequestJson blanks on the
					// server. A later answer added to one list belongs in the other.
					YesUApp.dataService.setViewedEligibleMilitaryVideo(0);
					YesUApp.dataService.setViewedNotEligibleMilitaryVideo(0);
					YesUApp.dataService.setParentServedActiveDuty(0);
					YesUApp.dataService.setParentOnActiveDutyOrTransferDone(0);
					YesUApp.dataService.setViewedTransferVideo(0);

					YesUApp.dataService.setDependentStatus(0);
					YesUApp.dataService.setStudentIncome(0);
					YesUApp.dataService.setSingleParent(0);
					YesUApp.dataService.setMarried(0);
					YesUApp.dataService.setWorkingOnMasters(0);
					YesUApp.dataService.setFosterCareAfterAge13(0);
					YesUApp.dataService.setEmancipatedMinor(0);
					YesUApp.dataService.setSomeoneOtherThanParentGuardian(0);
					YesUApp.dataService.setHomeless(0);
					YesUApp.dataService.setActiveDutyArmedForces(0);

					YesUApp.dataService.setTask3Rate(0);
				}
			} else {
				CommonUtils.dismissProgressDialog();
				if (responseToProcess != null) CommonUtils.showMessage(responseToProcess.getDispMessage(),
						getActivity());
			}

		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be MissionsFragmentActivity, or the cast throws.
		questionNumber = ((MissionsFragmentActivity) getActivity())
				.getCurrentIndex();
	}

	/**
	 * Handle answer button clicks
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnYes:
			selectedAnswer = 1;
			// Skips the request when the stored answer already matches. With 0 stored, as the
			// Armed Forces screen leaves it after a confirmed change, a tap always sends.
			if (YesUApp.dataService.getStudentDisabilityRating() != selectedAnswer) {
				sendAnswer();
			}
			((MissionsFragmentActivity) getActivity()).replaceFragment(
					new FragmentMiletryEducationBenifitsAligibleVideo(), true,
					String.valueOf(21334));

			break;
		case R.id.btnNo:
			selectedAnswer = 2;

			// Same check as for Yes. A failed earlier update leaves the old stored value, so this
			// tap resends.
			if (YesUApp.dataService.getStudentDisabilityRating() != selectedAnswer) {
				sendAnswer();
			}

			// No leads to the not-eligible video only when the stored active-duty answer is 2.
			// With 1 or 0 stored, it gives the eligible video, which Yes always shows.
			if (YesUApp.dataService.getStudentServedActiveDuty() == 2) {
				((MissionsFragmentActivity) getActivity()).replaceFragment(
						new FragmentMiletryEducationBenifitsNotAligibleVideo(),
						true, String.valueOf(21334));
			} else {
				((MissionsFragmentActivity) getActivity()).replaceFragment(
						new FragmentMiletryEducationBenifitsAligibleVideo(),
						true, String.valueOf(21334));
			}
			break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Shares fragment_family_info_not_sure. The null parent means its root layout parameters
		// are not applied.
		View view = inflater.inflate(R.layout.fragment_family_info_not_sure,
				null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the stored answer, 1 on Yes and 2 on No; a 0 sets no highlight.
		if (YesUApp.dataService.getStudentDisabilityRating() == 1) {
			btnYes.setBackgroundResource(R.drawable.bg_green_selected);
		} else if (YesUApp.dataService.getStudentDisabilityRating() == 2) {
			btnNo.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	@Override
	public void onStart() {

		// Reports this screen's ID to the host and refreshes its header on each start.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21333);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
