/*
 * Asks one yes/no question and records the answer in two places: on the server through the
 * UpdateGettingStarted service, and in the shared YesUApp.dataService store once the server
 * confirms. A tap sets selectedAnswer and sends the update only when it differs from the stored
 * answer. It then hands the next screen to the host MissionsFragmentActivity whether or not an
 * update was sent. Replies pass through the ResponseProcessor: processResponse filters and parses
 * them, then onResponse either writes the answer and zeroes a set of later answers, or shows the
 * server's message. Views are bound in onActivityCreated, after onAttach has read the question
 * number from the host.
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

/**
 * Yes/no screen for the student's Armed Forces status. Answers are stored in
 * YesUApp.dataService as 1 for yes and 2 for no. Yes moves on to
 * FragmentMiletryStudent90AggregateDays, no to FragmentMiletryParentArmedForce.
 */
public class FragmentMiletryStudentArmedForce extends Fragment implements
		View.OnClickListener {

	private LinkEnabledTextView questionText;
	private CustomProgressBar progressBar;
	private TextView btnYes, btnNo, titleText, numberText;
	/**
	 * Request code attached to each update; replies carrying a different code are dropped.
	 */
	private int requestId = 1;
	/**
	 * Holds -1 until a button is tapped, then 1 for yes or 2 for no. It is read again in
	 * onResponse when the reply is handled, so its value at that moment decides what is stored.
	 */
	private int selectedAnswer = -1;
	/**
	 * Set in onAttach, which runs before onActivityCreated, so initViews() already sees the host's value
	 * when it fills numberText.
	 */
	int questionNumber = 0;

	public FragmentMiletryStudentArmedForce() {
	}

	/**
	 * Initialize layout controls
	 */

	private void initViews() {
		// getView() is non-null here because onActivityCreated runs after onCreateView has
		// returned the inflated layout. The IDs looked up must exist in
		// fragment_family_info_not_sure.
		questionText = (LinkEnabledTextView) getView().findViewById(
				R.id.txtQuestion);
		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		numberText = (TextView) getView().findViewById(R.id.txtNumber);

		btnYes = (TextView) getView().findViewById(R.id.btnYes);
		btnYes.setOnClickListener(this);

		btnNo = (TextView) getView().findViewById(R.id.btnNo);
		btnNo.setOnClickListener(this);

		questionText
				.setText("Is the student a Veteran or an Active Duty servicemember in one of the branches of the US Armed Forces?");
		questionText.enableLinks();
		// Concatenating an empty string turns the int into text, e.g. 7 becomes "7". Passing the
		// int alone to setText would make Android treat it as a string resource ID.
		numberText.setText(questionNumber + "");
		titleText.setText("Veteran Question");

		progressBar = (CustomProgressBar) getView().findViewById(
				R.id.goalProgress);
		updateProgress(4);
	}

	/**
	 * Animate progress
	 * 
	 * @param progress
	 */
	private void updateProgress(int progress) {
		// new Handler() binds to the calling thread's Looper, here the main thread. The animation
		// therefore runs on a later pass of its message queue rather than inside initViews.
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
	private void submitAnswers() {
		ApiTask apiTask = new ApiTask(getActivity());
		apiTask.setResponseProcessor(callback);
		// No progress dialog is shown for this request, and onClick replaces this screen right
		// after the request is started.
		apiTask.setShowProgress(false);

		ApiRequests apiRequests = new ApiRequests();
		// The full endpoint is the service base URL followed by the UpdateGettingStarted path.
		String requestUrl = apiRequests.getServiceUrl()
				+ apiRequests.getUpdateGettingStartedUrl();

		apiTask.setRequestBody(buildRequestJson().toString());
		// requestId travels as the request code. Both processResponse and onResponse ignore
		// responses with any other code.
		apiTask.execute(requestUrl, String.valueOf(requestId));
	}

	/**
	 * Build request json to be sent to web service
	 */
	private JSONObject buildRequestJson() {
		JSONObject json = new JSONObject();

		try {
			// Appending an empty string sends a null userId as the text "null". Without it,
			// JSONObject.put would remove the key, since put with a null value removes the
			// mapping.
			json.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
			json.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));

			// With -1 the key is left out entirely. submitAnswers() is only called after a click has set 1 or
			// 2.
			if (selectedAnswer == 1) {
				json.put("IsStudentInUSArmedForce", true);
			}

			else if (selectedAnswer == 2) {
				json.put("IsStudentInUSArmedForce", false);
			}

			// Answers to later questions are sent empty, so changing this answer clears them on
			// the server. Keep this list in step with the local resets in onResponse.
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
			json.put("IsParentInUSArmedForce", "");
			json.put("DidStudentServeActiveDuty", "");
			json.put("DoesStudentDisabilityRating", "");
			json.put("HasUserViewedEligibleForMilitaryVideo", "");
			json.put("HasUserViewedNotEligibleForMilitaryVideo", "");
			json.put("DidParentServeActiveDuty", "");
			json.put("IsParentOnActiveDutyOrTransferDone", "");
			json.put("HasUserViewedEligibleToTransferVideo", "");

		} catch (JSONException e) {
			// On a JSON error, the partly filled object is still returned and sent.
			e.printStackTrace();
		}
		return json;
	}

	private ResponseProcessor callback = new ResponseProcessor() {

		/**
		 * Parse web response
		 */

		private NetworkResponse parseResponse(NetworkResponse dataToParse) {
			// A missing response or body becomes a fresh failed NetworkResponse with no message,
			// so this method never returns null.
			if (dataToParse != null && dataToParse.getResultString() != null) {
				try {
					// Expected shape is {"UpdateGettingStartedResult": {"resultStatus": {"Status":
					// ..., "StatusMessage": ...}}}. getJSONObject throws if either wrapper is
					// missing, which lands in the catch with the message "Json Exception".
					JSONObject mainObject = new JSONObject(dataToParse
							.getResultString())
							.getJSONObject("UpdateGettingStartedResult");
					JSONObject resultJsonObject = mainObject
							.getJSONObject("resultStatus");
					// optInt yields 0 for a missing Status, and only 1 counts as success. E.g.
					// Status 3 with StatusMessage "Try again" gives a failed response carrying
					// "Try again".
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
			// Runs before onResponse. A foreign request code yields null, which onResponse treats
			// as failure. A response already marked unsuccessful passes through unparsed and keeps
			// whatever message it carries.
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
			
			// On failure the progress dialog is dismissed. The display message is shown only when
			// a response object exists, so a null response gets the dismissal alone.
			if (responseToProcess != null && responseToProcess.isSuccess()) {
				if (responseToProcess.getRequestCode() == requestId) {
					// selectedAnswer is read now, at reply time, not when the request body was
					// built.
					if (selectedAnswer == 1) {
						YesUApp.dataService.setStudentInArmedForces(1);
					} else if (selectedAnswer == 2) {
						YesUApp.dataService.setStudentInArmedForces(2);
					}
					
					
					// Zero is neither yes nor no, so these answers read as unanswered until their
					// screens are answered again.
					YesUApp.dataService.setParentInArmedForces(0);
					YesUApp.dataService.setStudentServedActiveDuty(0);
					YesUApp.dataService.setStudentDisabilityRating(0);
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
		initViews();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host to be MissionsFragmentActivity; any other host throws
		// ClassCastException here.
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
			// Sends only when the answer changes. With 1 stored, tapping Yes skips the request and
			// just moves on; with 0 or 2 stored, it sends. The store is written only on a
			// successful reply, so after a failed update the old value remains and the next tap
			// sends again.
			if (YesUApp.dataService.getStudentInArmedForces() != selectedAnswer) {
				submitAnswers();
			}
			((MissionsFragmentActivity) getActivity()).replaceFragment(
					new FragmentMiletryStudent90AggregateDays(), true,
					String.valueOf(21334));

			break;
		case R.id.btnNo:
			selectedAnswer = 2;
			if (YesUApp.dataService.getStudentInArmedForces() != selectedAnswer) {
				submitAnswers();
			}
			((MissionsFragmentActivity) getActivity()).replaceFragment(
					new FragmentMiletryParentArmedForce(), true,
					String.valueOf(21334));
			break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so its root's XML layout parameters are not
		// applied. The disability-rating and foster-care screens use the same layout.
		View view = inflater.inflate(R.layout.fragment_family_info_not_sure,
				null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Highlights the stored answer, 1 on Yes and 2 on No; any other value sets no highlight.
		// The buttons are already bound because onActivityCreated ran initViews before the first
		// onResume.
		if (YesUApp.dataService.getStudentInArmedForces() == 1) {
			btnYes.setBackgroundResource(R.drawable.bg_green_selected);
		} else if (YesUApp.dataService.getStudentInArmedForces() == 2) {
			btnNo.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	@Override
	public void onStart() {

		// Each time the fragment starts, it tells the host which screen is showing and asks it to
		// refresh its header.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21333);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
