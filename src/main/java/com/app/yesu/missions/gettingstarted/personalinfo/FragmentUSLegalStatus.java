/*
 * Asks whether the user has U.S. legal status through Yes, No and Not sure buttons that map to
 * immigration status 1, 2 and 3. onResume highlights the button that matches the stored answers.
 * onClick sends the chosen status to the getting-started update service only when stored state
 * calls for it, then moves on to the next question without waiting. On a confirmed reply,
 * responseListener saves the status and resets the answers that depend on it. immigrationStatusId
 * carries the choice from onClick to buildRequestJson and onResponse.
 */
package com.app.yesu.missions.gettingstarted.personalinfo;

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

public class FragmentUSLegalStatus extends Fragment implements View.OnClickListener {
	
	private CustomProgressBar progressBar;
	
	private TextView yesButton;
	
	private TextView noButton;
	
	private TextView notSureButton;
	
	/**
	 * Request code for the update call; processResponse turns replies with any other code into
	 * null.
	 */
	private int legalStatusType=1;
	
	private LinkEnabledTextView  questionText=null;
	
	/**
	 * Stays -1 until a button is tapped; onClick sets it to 1, 2 or 3 before any request is built.
	 */
	private int immigrationStatusId=-1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=inflater.inflate(R.layout.fragment_us_legal_status_question, null);
		
		return view;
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
	public void onResume() {
		super.onResume();
		// A non-zero green card answer takes priority over the status, so Not sure is highlighted
		// even when status 1 or 2 is stored. If neither answer matches a case, no button is
		// highlighted.
		if (YesUApp.dataService.getHasGreenCard() != 0) {
			notSureButton.setBackgroundResource(R.drawable.bg_pink_selected);
		} else if (YesUApp.dataService.getImmigrationStatus() == 1) {
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if (YesUApp.dataService.getImmigrationStatus() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		} else if (YesUApp.dataService.getImmigrationStatus() == 3) {
			notSureButton.setBackgroundResource(R.drawable.bg_pink_selected);
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(
				2121);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onClick(View v) {
		Fragment f = null;
		switch (v.getId()) {
		case R.id.btnYes:
			immigrationStatusId = 1;
			// Yes sends a request when the stored status is not 1, or when it is 1 but a green
			// card answer is stored, so that a successful reply clears that answer in onResponse.
			// With status 1 and green card 0, nothing is sent and the screen only moves on.
			if (YesUApp.dataService.getImmigrationStatus() != 1) {
				sendUpdateRequest();
			} else {
				if (YesUApp.dataService.getHasGreenCard() != 0) {
					sendUpdateRequest();
				}
			}

			// Yes and No both continue to FragmentHaveSoicalMediaAccount, and neither waits for
			// the reply.
			f = new FragmentHaveSoicalMediaAccount();
			((MissionsFragmentActivity) getActivity()).replaceFragment(f, true,
					String.valueOf(212123));
			break;
		case R.id.btnNo:
			immigrationStatusId = 2;
			if (YesUApp.dataService.getImmigrationStatus() != 2) {
				sendUpdateRequest();
			} else {
				if (YesUApp.dataService.getHasGreenCard() != 0) {
					sendUpdateRequest();
				}
			}

			f = new FragmentHaveSoicalMediaAccount();
			((MissionsFragmentActivity) getActivity()).replaceFragment(f, true,
					String.valueOf(212123));

			break;
		case R.id.btnNotSure:
			immigrationStatusId = 3;
			// Not sure sends a request only when the stored status differs from 3 and no green
			// card answer is stored. For example, status 1 with a green card answer of 1 sends
			// nothing and just opens FragmentNotSureGreencard.
			if (YesUApp.dataService.getImmigrationStatus() != 3) {
				if (YesUApp.dataService.getHasGreenCard() == 0) {
					sendUpdateRequest();
				}
			}
			f = new FragmentNotSureGreencard();
			((MissionsFragmentActivity) getActivity()).replaceFragment(f, true,
					String.valueOf(212122));

			break;
		default:
			break;
		}
	}
	
	private void sendUpdateRequest() {
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseListener);
		task.setShowProgress(false);
		ApiRequests request = new ApiRequests();
		task.setRequestBody(buildRequestJson().toString());
		task.execute(request.getServiceUrl() + request.getUpdateGettingStartedUrl(), legalStatusType + "");
	}

	private void initViews() {
		
		yesButton=(TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton=(TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);
		notSureButton=(TextView) getView().findViewById(R.id.btnNotSure);
		notSureButton.setOnClickListener(this);
		questionText=(LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		questionText.enableLinks();
		progressBar=(CustomProgressBar)getView().findViewById(R.id.goalProgress);
		
		// The goal bar starts at 0 on this question; the value is applied after onActivityCreated
		// returns.
		showProgress(0);
	}
	
	
	private void showProgress(final int progress) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}

	private ResponseProcessor responseListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(
				NetworkResponse response) {
			// A successful transport reply with the matching code is parsed, a failed one passes
			// through so onResponse can show its message, and any other code becomes null.
			if (response.getRequestCode() == legalStatusType) {
				if (response.isSuccess())
					response = parseResponse(response);
			} else
				response = null;
			return response;
		}

		@Override
		public void onResponse(NetworkResponse response) {
			if (response != null && response.isSuccess()) {
				if (response.getRequestCode() == legalStatusType) {
					// The status saved is whatever immigrationStatusId holds when the reply
					// arrives.
					YesUApp.dataService
							.setImmigrationStatus(immigrationStatusId);
					// Clear the answers that depend on the immigration status
					YesUApp.dataService.setHasGreenCard(0);
					YesUApp.dataService.setHasI94InPassport(0);
					YesUApp.dataService.setGrantedDacaAndSsn(0);

					// The social media answer and the task 2 rate are also reset to 0.
					YesUApp.dataService.setSocialMediaAccount(0);
					YesUApp.dataService.setTask2Rate(0);

				}

			} else {
				CommonUtils.dismissProgressDialog();
				if (response != null) CommonUtils.showMessage(response.getDispMessage(), getActivity());
			}

		}

	};

	/**
	 * Status 1 under UpdateGettingStartedResult.resultStatus means success, and any other value
	 * fails with StatusMessage. Malformed JSON sets "Json Exception", and a null response or body
	 * yields a new failed response.
	 */
	private NetworkResponse parseResponse(
			NetworkResponse response) {
		if (response != null && response.getResultString() != null) {
			JSONObject json;
			try {
				json = new JSONObject(response.getResultString());
				json = json.getJSONObject("UpdateGettingStartedResult")
						.getJSONObject("resultStatus");
				if (json.optInt("Status") == 1) {
					response.setSuccess(true);
				} else {
					response.setDispMessage(json.optString("StatusMessage"));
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
	
	
	/**
	 * Only ImmigrationStatusID carries a value; the other answer fields and Task2RateValue are
	 * sent as empty strings.
	 */
	private JSONObject buildRequestJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", ""+ YesUApp.preferenceHelper.getString("userId"));
			jsonObject.put("UserToken",YesUApp.preferenceHelper.getString("userToken"));
			jsonObject.put("ImmigrationStatusID", "" + immigrationStatusId);
			jsonObject.put("DoHaveSocialMediaAccount", "");
			jsonObject.put("DoesHaveGreenCard", "");
			jsonObject.put("DoesHaveI94InPassport", "");
			jsonObject.put("GrantedDACAandHasSSN", "");
			jsonObject.put("Task2RateValue", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
