/*
 * Asks whether the user has a Green Card, the screen whose progress bar starts the question
 * sequence at 25. Yes leads to FragmentHaveSoicalMediaAccount and No to FragmentNotSurei94, and a
 * request goes out first only when the answer differs from the cached one. On success the answer
 * is cached, Yes also caches immigration status 1, and every later answer (i-94, DACA, social
 * media, task-2 rate) is reset to 0. That reset makes each later screen treat its next tap as a
 * change and send it.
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

public class FragmentNotSureGreencard extends Fragment implements View.OnClickListener {
	private LinkEnabledTextView questionText;

	private TextView yesButton;
	private TextView noButton;
	private CustomProgressBar progressBar;
    private ImageView cancelButton;
    /**
     * Request code passed as "1" to execute and compared with each reply's code.
     */
    private int requestType = 1;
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
		// Each answer sets selectedAnswer first, because buildRequestJson and onResponse read it.
		// Navigation does not wait for the reply.
		switch (v.getId()) {
        case R.id.btnCancel:
            ((MissionsFragmentActivity) getActivity()).goBack();
            break;
		case R.id.btnNo:
			selectedAnswer = 2;
			// A cached 2 means No was already saved, so the request is skipped and only the
			// navigation runs.
			if (YesUApp.dataService.getHasGreenCard() !=2) {
				submitAnswer();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentNotSurei94(),
					true, String.valueOf(212123));
			break;
		case R.id.btnYes:
			selectedAnswer = 1;
			if (YesUApp.dataService.getHasGreenCard() !=1) {
				submitAnswer();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentHaveSoicalMediaAccount(), true, String.valueOf(212123));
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
	 * Called from onActivityCreated, once getView can return the inflated layout. The question
	 * text is set on the shared layout.
	 */
	private void initViews() {
        questionText = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		yesButton = (TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);
        cancelButton = (ImageView) getView().findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

		questionText.setText("Do you have a Green Card?");
        questionText.enableLinks();
        progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
        // 25 is this screen's bar value; the i-94, DACA and social media screens follow with 50,
        // 75 and 80.
        setProgress(25);
    }

	private void setProgress(final int progress) {
		// The Handler posts to the main looper, so the animation starts after onActivityCreated
		// returns.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}

	/**
	 * Sends the body built from selectedAnswer with no progress dialog; responseHandler handles
	 * the result.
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
			// Replies with another request code return null here. Failed replies pass through so
			// onResponse can report them.
			if (response.getRequestCode() == requestType) {
				return response.isSuccess() ? parseResponse(response) : response;
			} else {
				return null;
			}
		}

		// Success needs resultStatus.Status equal to 1 inside UpdateGettingStartedResult. A
		// missing Status reads as 0 and fails. A missing object throws JSONException and yields
		// the message Json Exception.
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
			// A null reply only dismisses the dialog and shows nothing, while a failed one passes
			// its message to showErrorOrLogout. Either way the cache is unchanged.
			if (response == null || !response.isSuccess()) {
				CommonUtils.dismissProgressDialog();
				if (response != null) {
					CommonUtils.showErrorOrLogout(response.getDispMessage(), getActivity());
				}
				return;
			}

			if (response.getRequestCode() == requestType) {
				// Caches selectedAnswer as read now, i.e. the button tapped last. Only Yes writes
				// immigration status 1; No leaves the cached status as it was.
				YesUApp.dataService.setHasGreenCard(selectedAnswer);
				if (selectedAnswer == 1) {
					YesUApp.dataService.setImmigrationStatus(1);
				}
				// The later answers are zeroed, matching the empty strings sent for them in
				// buildRequestJson.
				YesUApp.dataService.setHasI94InPassport(0);
				YesUApp.dataService.setGrantedDacaAndSsn(0);
				YesUApp.dataService.setTask2Rate(0);
				YesUApp.dataService.setSocialMediaAccount(0);

			}
		}

	};

	/**
	 * No sends DoesHaveGreenCard false and no ImmigrationStatusID, while Yes sends true with
	 * ImmigrationStatusID 1. A JSONException is only printed, and the partial object is still
	 * returned.
	 */
	private JSONObject buildRequestJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			json.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			if (selectedAnswer == 2) {
				json.put("DoesHaveGreenCard", false);
			} else if (selectedAnswer == 1) {
				json.put("DoesHaveGreenCard", true);
				json.put("ImmigrationStatusID", 1);
			}
			// Empty strings for the i-94, DACA, social media and task-2 fields go with the local
			// reset of the same answers to 0.
			json.put("DoHaveSocialMediaAccount", "");
			json.put("DoesHaveI94InPassport", "");
			json.put("GrantedDACAandHasSSN", "");
			json.put("Task2RateValue", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Highlights the cached green card answer on resume; 0 highlights neither button.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (YesUApp.dataService.getHasGreenCard() == 1) {
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if (YesUApp.dataService.getHasGreenCard() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	/**
	 * Sets this screen's id on the host activity, then asks it to update the header.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity())
				.setFragmentId(212122);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

}
