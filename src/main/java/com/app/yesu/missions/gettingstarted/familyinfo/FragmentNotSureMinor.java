/*
 * Asks whether the student is an emancipated minor as question 7 of the student situation steps,
 * marks the stored answer on resume, and on a click sends a changed answer to the getting-started
 * update service. Yes opens FragmentDependencyOverlay and no opens FragmentNotSureGuardian, both
 * without waiting for the reply. The request also sends the guardian, homeless and task 3 rate
 * fields as empty strings. On a successful reply the callback stores the answer and dependent
 * status in YesUApp.dataService and resets those three local values to 0; a failed reply dismisses
 * the progress dialog and shows the server message.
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

public class FragmentNotSureMinor extends Fragment implements View.OnClickListener {

	private LinkEnabledTextView questionView;
	private TextView titleView;
	private TextView yesButton, noButton;
	private TextView numberView;
	private CustomProgressBar progressBar;
	/**
	 * Sent as the request code with every update call; processResponse and onResponse act only on
	 * responses carrying this same code.
	 */
	private int requestType = 1;
	/**
	 * Holds 1 for yes or 2 for no once a button is clicked and stays -1 before that;
	 * buildRequestBody and onResponse both read it.
	 */
	private int answer = -1;

	// ------------------------------------------------------------------
	// LIFE CYCLE
	// ------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Same layout as the married and homeless screens; initViews sets the text, and the null
		// parent means the root's layout parameters are not resolved against the container.
		return inflater.inflate(R.layout.fragment_family_info_not_sure, null);
	}

	@Override
	public void onStart() {
		// The activity is given this screen's id, 21337, before it is asked to refresh its header.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21337);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Highlights the button that matches the stored answer; the 0 written by
		// FragmentNotSureMarried on success leaves both buttons unmarked.
		if (YesUApp.dataService.getEmancipatedMinor() == 1)
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		else if (YesUApp.dataService.getEmancipatedMinor() == 2)
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
	}

	// ------------------------------------------------------------------
	// EVENT
	// ------------------------------------------------------------------

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnYes:
			// Set before submitAnswer because buildRequestBody reads this field.
			answer = 1;
			// Skipped when yes is already stored, so repeating an answer sends nothing; the
			// overlay opens either way.
			if (YesUApp.dataService.getEmancipatedMinor() != 1)
				submitAnswer();
			FragmentDependencyOverlay fragmentDependencyOverlay = new FragmentDependencyOverlay();
			fragmentDependencyOverlay.setDependent(false);
			((MissionsFragmentActivity) getActivity()).showFragment(fragmentDependencyOverlay, true,
					String.valueOf(21331));
			break;

		case R.id.btnNo:
			answer = 2;
			// No is sent only if it differs from the stored value, then FragmentNotSureGuardian
			// opens under the tag 21338 in place of the overlay.
			if (YesUApp.dataService.getEmancipatedMinor() != 2)
				submitAnswer();
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentNotSureGuardian(), true,
					String.valueOf(21338));
			break;

		default:
			break;

		}
	}

	// ------------------------------------------------------------------
	// OTHERS
	// ------------------------------------------------------------------

	private void initViews() {
		questionView = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		titleView = (TextView) getView().findViewById(R.id.txtTitle);
		numberView = (TextView) getView().findViewById(R.id.txtNumber);
		yesButton = (TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);
		questionView.setText("Are you an emancipated minor?");
		questionView.enableLinks();
		numberView.setText("7");
		titleView.setText("Student Situation");
		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		// 58 goes straight to animateProgress as this step's bar width in percent.
		postProgress((58));
	}

	private void postProgress(final int widthPercent) {
		// The Handler is bound to the calling thread's looper, so the animation starts in a later
		// message, after initViews and its lifecycle call have returned.
		new Handler().post(new Runnable() {
			public void run() {
				progressBar.animateProgress(widthPercent);
			}
		});
	}

	/**
	 * Each call builds a new ApiTask with its own progress display off; the request code string
	 * lets the callback match the reply.
	 */
	private void submitAnswer() {
		ApiTask apiTask = new ApiTask(getActivity());
		apiTask.setResponseProcessor(callback);
		apiTask.setShowProgress(false);
		ApiRequests apiRequests = new ApiRequests();
		// update task status
		apiTask.setRequestBody(buildRequestBody().toString());
		apiTask.execute(apiRequests.getServiceUrl() + apiRequests.getUpdateGettingStartedUrl(),
				String.valueOf(requestType));
	}

	private JSONObject buildRequestBody() {
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
			jsonBody.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			// Yes sends AreEmancipatedMinor true with DependentStatusID 2, no sends false with 3;
			// with answer still -1 neither key is added.
			if (answer == 1) {
				jsonBody.put("AreEmancipatedMinor", true);
				jsonBody.put("DependentStatusID", 2);
			}
			else if (answer == 2) {
				jsonBody.put("AreEmancipatedMinor", false);
				jsonBody.put("DependentStatusID", 3);
			}
			// These three empty fields pair with the three resets to 0 in onResponse; adding a
			// field here needs a matching reset there.
			jsonBody.put("IsSomeoneOtherThanParentGuardian", "");
			jsonBody.put("IsHomeless", "");
			jsonBody.put("Task3RateValue", "");
		} catch (JSONException e) {
			// The body built up to the failing put is still returned and sent.
			e.printStackTrace();
		}
		return jsonBody;
	}

	private ResponseProcessor callback = new ResponseProcessor() {
		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			NetworkResponse networkResponse = null;
			// Another request code yields null; a matching failed response passes through
			// unchanged, and only a matching successful one has its body checked.
			if (response.getRequestCode() == requestType) {
				networkResponse = response;
				if (response.isSuccess()) {
					networkResponse = parseUpdateResponse(response);
				}
			}
			return networkResponse;
		}

		@Override
		public void onResponse(NetworkResponse parsedObject) {
			if (parsedObject != null && parsedObject.isSuccess()) {

				if (parsedObject.getRequestCode() == requestType) {
					// Mirrors buildRequestBody: an answer of 1 stores dependent status 2, an
					// answer of 2 stores 3, both read from answer when the reply is handled.
					if (answer == 1)
						YesUApp.dataService.setDependentStatus(2);
					else if (answer == 2)
						YesUApp.dataService.setDependentStatus(3);
					YesUApp.dataService.setEmancipatedMinor(answer);
					// Clears the local copies of the fields sent empty, so the homeless screen,
					// for one, shows no stored answer on its next resume.
					YesUApp.dataService.setSomeoneOtherThanParentGuardian(0);
					YesUApp.dataService.setHomeless(0);
					YesUApp.dataService.setTask3Rate(0);
				}
			} else {
				// Reached for both a null and a failed result; only a non-null one has a message
				// to show.
				CommonUtils.dismissProgressDialog();
				if (parsedObject != null) CommonUtils.showToast(parsedObject.getDispMessage(), getActivity());
			}

		}

		/*
		 * This method parses response. For update Task status response
		 */
		private NetworkResponse parseUpdateResponse(NetworkResponse response) {
			NetworkResponse networkResponse;
			if (response != null && response.getResultString() != null) {
				try {
					JSONObject parentObj = new JSONObject(response.getResultString());
					JSONObject succesObj = parentObj.getJSONObject("UpdateGettingStartedResult");
					JSONObject mainObject = succesObj.getJSONObject("resultStatus");
					// Success needs resultStatus.Status equal to 1; optInt gives 0 when it is
					// missing, so {"Status":0,"StatusMessage":"x"} fails and shows x.
					if (mainObject.optInt("Status") == 1) {
						response.setSuccess(true);
					} else {
						response.setDispMessage(mainObject.optString("StatusMessage"));
						response.setSuccess(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Also reached when UpdateGettingStartedResult or resultStatus is absent,
					// since getJSONObject throws for a missing key.
					response.setDispMessage("Json Exception");
					response.setSuccess(false);
				}
				networkResponse = response;
			} else {
				// A missing result string gives a fresh response marked failed in place of the one
				// passed in.
				networkResponse = new NetworkResponse();
				networkResponse.setSuccess(false);
			}
			return networkResponse;
		}

	};

}
