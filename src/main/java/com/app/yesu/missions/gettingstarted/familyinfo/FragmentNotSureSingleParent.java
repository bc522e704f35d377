/*
 * Asks the student whether they are a single parent, records the answer in the shared data service
 * and on the server, then moves on to the next question. A Yes or No click sets selectedAnswer. It
 * posts the answer only when the stored answer differs, and it opens the next fragment at once
 * without waiting for the reply. A successful reply stores the answer and zeroes the foster care,
 * emancipation, other-guardian, homeless and task 3 rating fields. Views are looked up in
 * onActivityCreated, and onResume relies on that lookup to highlight the stored answer.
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

public class FragmentNotSureSingleParent extends Fragment implements View.OnClickListener {
	private LinkEnabledTextView questionText = null;
	private TextView titleText = null;
	private TextView numberText = null;
	private TextView yesButton = null;
	private TextView noButton = null;
	private CustomProgressBar progressBar;

	/**
	 * Tags the one request this fragment sends, so that processResponse can drop replies that
	 * carry any other code.
	 */
	private int requestCode = 1;
	/**
	 * Starts at -1 until a button is clicked, then holds 1 for Yes or 2 for No; the same codes go
	 * to setSingleParent and are read back in onClick and onResume.
	 */
	private int selectedAnswer = -1;

	private ResponseProcessor responseCallback = new ResponseProcessor() {
		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// Only replies with this request code are parsed, and only if the transport reported
			// success. A failed reply with the code passes through unchanged, and any other code
			// becomes null, which onResponse reports as an error.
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
				// Yes maps to dependent status 2 and No to 3, matching the DependentStatusID that
				// buildRequestJson sent.
				if (selectedAnswer == 1) {
					YesUApp.dataService.setDependentStatus(2);
				} else if (selectedAnswer == 2) {
					YesUApp.dataService.setDependentStatus(3);
				}

				YesUApp.dataService.setSingleParent(selectedAnswer);
				// The later questions are zeroed locally, mirroring the empty strings sent for
				// them in the request.
				YesUApp.dataService.setFosterCareAfterAge13(0);
				YesUApp.dataService.setEmancipatedMinor(0);
				YesUApp.dataService.setSomeoneOtherThanParentGuardian(0);
				YesUApp.dataService.setHomeless(0);
				YesUApp.dataService.setTask3Rate(0);
			}
		}

		private NetworkResponse parseResponse(NetworkResponse response) {
			// Success requires UpdateGettingStartedResult.resultStatus.Status to equal 1;
			// otherwise StatusMessage becomes the display message. A missing key or malformed body
			// throws JSONException and gives "Json Exception", and a null body gives a new failed
			// response.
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
		questionText = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		titleText = (TextView) getView().findViewById(R.id.txtTitle);

		numberText = (TextView) getView().findViewById(R.id.txtNumber);

		yesButton = (TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);

		questionText.setText("Are you a single parent?");
		questionText.enableLinks();

		numberText.setText("5");
		titleText.setText("Student Situation");

		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		// Fills the goal bar to 52.
		setProgress(52);
	}

	private void setProgress(final int progress) {
		// Posting queues the animation on the current thread's message loop, so it runs after
		// onActivityCreated returns rather than inside it.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}

	private void sendAnswer() {
		ApiTask mApiTask = new ApiTask(getActivity());
		mApiTask.setResponseProcessor(responseCallback);
		mApiTask.setShowProgress(false);

		ApiRequests reqs = new ApiRequests();

		mApiTask.setRequestBody(buildRequestJson().toString());
		// The request code is passed as the second argument, and processResponse filters on it when the
		// response comes back.
		mApiTask.execute(reqs.getServiceUrl() + reqs.getUpdateGettingStartedUrl(), String.valueOf(requestCode));
	}

	private JSONObject buildRequestJson() {
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put("UserID", "" + YesUApp.preferenceHelper.getString("userId"));
			requestJson.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));

			// If selectedAnswer is neither 1 nor 2, neither key is added, and only the credentials
			// and the empty fields below are sent.
			if (selectedAnswer == 1) {
				requestJson.put("AreYouSingleParent", true);
				requestJson.put("DependentStatusID", 2);
			} else if (selectedAnswer == 2) {
				requestJson.put("AreYouSingleParent", false);
				requestJson.put("DependentStatusID", 3);
			}

			requestJson.put("WasInFosterCareAfterAge13", "");
			requestJson.put("AreEmancipatedMinor", "");
			requestJson.put("IsSomeoneOtherThanParentGuardian", "");
			requestJson.put("IsHomeless", "");
			requestJson.put("Task3RateValue", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJson;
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
		case R.id.btnYes:
			selectedAnswer = 1;
			// The request is skipped when the stored answer is already 1, so repeating the same
			// answer sends nothing; navigation happens in either case, before any reply.
			if (YesUApp.dataService.getSingleParent() != 1) {
				sendAnswer();
			}
			FragmentDependencyOverlay fragDep = new FragmentDependencyOverlay();
			fragDep.setDependent(false);
			((MissionsFragmentActivity) getActivity()).showFragment(fragDep, true, String.valueOf(21331));
			break;

		case R.id.btnNo:
			selectedAnswer = 2;
			// As with Yes, a stored answer of 2 skips the request, but FragmentNotSureAgeOF13
			// still opens.
			if (YesUApp.dataService.getSingleParent() != 2) {
				sendAnswer();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentNotSureAgeOF13(), true, String.valueOf(21336));
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_family_info_not_sure, null);
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A stored 1 turns Yes green and a stored 2 turns No red. Any other value, including the
		// initial state, leaves both buttons on their layout backgrounds.
		if (YesUApp.dataService.getSingleParent() == 1) {
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if (YesUApp.dataService.getSingleParent() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	@Override
	public void onStart() {
		// Sets fragment id 21335 on the host activity before asking it to refresh the header.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21335);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
