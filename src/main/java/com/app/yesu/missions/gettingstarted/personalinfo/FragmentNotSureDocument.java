/*
 * Asks whether the user has been granted DACA and holds a Social Security Number; this screen is
 * reached by answering No on the i-94 screen. Both answers lead to FragmentHaveSoicalMediaAccount,
 * and a request is sent first only when the answer differs from the cached one. The answer also
 * sets the immigration status, which is both sent and cached on success: No gives 1 and Yes gives
 * 2. A successful change zeroes the cached social media answer and task-2 rate, so the next screen
 * highlights nothing and always sends whatever is tapped there.
 */
package com.app.yesu.missions.gettingstarted.personalinfo;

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
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNotSureDocument extends Fragment implements View.OnClickListener {
	private LinkEnabledTextView questionText;

	private TextView yesButton;
	private TextView noButton;
	private CustomProgressBar progressBar;
	/**
	 * Request code sent with the call as "1" and matched against the reply's code before parsing
	 * or caching.
	 */
	private int requestType = 1;
    private ImageView cancelButton = null;
	// 1 = yes, 2 = no, -1 = not answered yet
	private int selectedAnswer = -1;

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
		// Yes and No differ only in selectedAnswer; navigation does not wait for the request.
		switch (v.getId()) {
		case R.id.btnNo:
			selectedAnswer = 2;
			// Compares against the cached DACA answer. After the green card or i-94 screen saves a
			// change, that answer is 0, so either tap sends.
			if (YesUApp.dataService.getGrantedDacaAndSsn() !=2) {
				submitAnswer();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentHaveSoicalMediaAccount(), true, String.valueOf(212123));
			break;
		case R.id.btnYes:
			selectedAnswer = 1;
			if (YesUApp.dataService.getGrantedDacaAndSsn() !=1) {
				submitAnswer();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentHaveSoicalMediaAccount(), true, String.valueOf(212123));
			break;
        case R.id.btnCancel:
            ((MissionsFragmentActivity) getActivity()).goBack();
            break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_info_question,
				null);
	}

	/**
	 * Runs from onActivityCreated because getView is only available after onCreateView. The shared
	 * question layout gets its text here.
	 */
	private void initViews() {
        questionText = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		yesButton = (TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);
        cancelButton = (ImageView) getView().findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

		questionText.setText("Are you a DREAMER who has been granted DACA and has a Social Security Number?");
        questionText.enableLinks();
        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        // 75 places this screen after the i-94 screen's 50 and before the social media screen's
        // 80.
        setProgress(75);
    }

	private void setProgress(final int progress) {
		// The Handler is bound to the main looper, so the bar animates in a later message.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}

	/**
	 * No progress dialog is shown; the result reaches responseHandler.
	 */
	private void submitAnswer() {
		ApiTask apiTask = new ApiTask(getActivity());
		apiTask.setResponseProcessor(responseHandler);
		apiTask.setShowProgress(false);
		ApiRequests urlRequests = new ApiRequests();
		apiTask.setRequestBody(buildRequestJson().toString());
		apiTask.execute(urlRequests.getServiceUrl() + urlRequests.getUpdateGettingStartedUrl(), String.valueOf(requestType));
	}

	private ResponseProcessor responseHandler = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// Failed replies go to onResponse unchanged so their message can be shown. Successful
			// ones are checked for a Status of 1 in the body.
			if (response.getRequestCode() == requestType) {
				return response.isSuccess() ? parseResponse(response) : response;
			} else {
				return null;
			}
		}

		// Only resultStatus.Status equal to 1 counts as success; optInt turns a missing Status
		// into 0. A missing UpdateGettingStartedResult or resultStatus throws JSONException and is
		// reported as Json Exception.
		private NetworkResponse parseResponse(NetworkResponse response) {
			if (response == null || response.getResultString() == null) {
				response = new NetworkResponse();
				response.setSuccess(false);
			} else {
				try {
					JSONObject json = new JSONObject(response.getResultString());
					JSONObject job = json.getJSONObject("UpdateGettingStartedResult");
					JSONObject status = job.getJSONObject("resultStatus");
					if (status.optInt("Status") == 1) {
						response.setSuccess(true);
					} else {
						response.setDispMessage(status.optString("StatusMessage"));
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

		@Override
		public void onResponse(NetworkResponse response) {
			// A failed or null reply leaves every cached answer as it was, so the next tap
			// retries.
			if (response == null || !response.isSuccess()) {
				CommonUtils.dismissProgressDialog();
				CommonUtils.showErrorOrLogout(response != null ? response.getDispMessage() : null, getActivity());
				return;
			}

			// Same mapping as buildRequestJson: No caches immigration status 1 and Yes caches 2.
			// Any other selectedAnswer also falls to 2.
			if (response.getRequestCode() == requestType) {
				if (selectedAnswer == 2) {
					YesUApp.dataService.setImmigrationStatus(1);
				} else {
					YesUApp.dataService.setImmigrationStatus(2);
				}
				YesUApp.dataService.setGrantedDacaAndSsn(selectedAnswer);
				YesUApp.dataService.setTask2Rate(0);
				// Clearing the social media answer goes with the empty DoHaveSocialMediaAccount
				// sent in the request.
				YesUApp.dataService.setSocialMediaAccount(0);

			}
		}

	};

	/**
	 * When selectedAnswer is neither 1 nor 2, GrantedDACAandHasSSN and ImmigrationStatusID are
	 * left out. A JSONException is only printed, and the partial object is still sent.
	 */
	private JSONObject buildRequestJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			json.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			// No sends immigration status 1, and Yes sends 2.
			if (selectedAnswer == 2) {
				json.put("GrantedDACAandHasSSN", false);
				json.put("ImmigrationStatusID", 1);
			} else if (selectedAnswer == 1) {
				json.put("GrantedDACAandHasSSN", true);
				json.put("ImmigrationStatusID", 2);

			}
			// The social media answer and task-2 rate go as empty strings, matching the zeroing
			// done in onResponse.
			json.put("DoHaveSocialMediaAccount", "");
			json.put("Task2RateValue", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Highlights the cached DACA answer on each resume; 0 highlights neither button.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (YesUApp.dataService.getGrantedDacaAndSsn() == 1) {
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if (YesUApp.dataService.getGrantedDacaAndSsn() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	/**
	 * Registers this screen's id with the host activity, then refreshes its header.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity())
				.setFragmentId(212124);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

}
