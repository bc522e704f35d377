/*
 * Shows the third student situation question, whether the user is working on a Masters or
 * Doctorate degree, and records the yes or no answer. A tap stores 1 or 2 in answer. It sends an
 * update to the getting started service only when that value differs from the one held in
 * YesUApp.dataService, then shows the next screen at once: the dependency overlay for yes,
 * FragmentNotSureForces for no. The reply goes through responseListener, which filters it by
 * request code and parses the status, then writes the answer, the dependent status and zeroed
 * later answers into dataService. onResume reads the same dataService value to highlight an
 * earlier choice.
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
 * One step of the student situation questions. Yes opens the dependency overlay and No moves on to
 * the armed forces question. The answer is kept on the server and in YesUApp.dataService.
 */
public class FragmentNotSureDegree extends Fragment implements View.OnClickListener{

	private LinkEnabledTextView questionText;
	private TextView titleText;
	private TextView numberText;
	private TextView yesButton;
	private TextView noButton;
	private CustomProgressBar progressBar;
	/**
	 * Passed to ApiTask as a string and checked again in processResponse and onResponse, so only
	 * replies tagged with this code can change dataService.
	 */
	private int requestCode = 1;
	/**
	 * Stays -1 until a button is tapped, then holds 1 for yes and 2 for no, the same encoding that
	 * the dataService getters are compared against.
	 */
	private int answer = -1;

	/**
	 * Runs from onActivityCreated, once getView() is available, and must finish before onResume,
	 * which uses yesButton and noButton.
	 */
	private void initViews() {
		questionText = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		numberText = (TextView) getView().findViewById(R.id.txtNumber);
		yesButton = (TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);

		questionText.setText("Are you working on a Masters or Doctorate degree?");
		questionText.enableLinks();
		numberText.setText("3");
		titleText.setText("Student Situation");

		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		// This step's fixed position on the goal progress bar.
		setProgress(46);
	}

	private void setProgress(final int progress) {
		// Posting to a Handler made on the calling thread delays animateProgress until the current
		// lifecycle callback has returned.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}

	private void sendUpdate(){

		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseListener);
		task.setShowProgress(false);
		ApiRequests apiRequests = new ApiRequests();
		// The body is built now from the answer field, so answer must already be set, as onClick
		// does before calling this.
		task.setRequestBody(buildRequestJson().toString());
		task.execute(apiRequests.getServiceUrl()+apiRequests.getUpdateGettingStartedUrl(), String.valueOf(requestCode));
	}

	private JSONObject buildRequestJson(){

		JSONObject object = new JSONObject();
		try {
			// Concatenating with an empty string turns the stored id into text, so a null value
			// would be sent as the string "null".
			object.put("UserID", ""+YesUApp.preferenceHelper.getString("userId"));
			object.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			// Yes maps to DependentStatusID 2 and no to 3. While answer is still -1, neither this
			// field nor the degree flag is put.
			if(answer == 1) {
				object.put("IsWorkingOnMastersDegree", true);
				object.put("DependentStatusID", 2);
			} else if(answer == 2) {
				object.put("IsWorkingOnMastersDegree", false);
				object.put("DependentStatusID", 3);
			}
			// These are the questions after this one, sent empty. onResponse resets the same
			// answers to 0 locally.
			object.put("IsActiveDutyArmedForces", "");
			object.put("AreYouSingleParent", "");
			object.put("WasInFosterCareAfterAge13", "");
			object.put("AreEmancipatedMinor", "");
			object.put("IsSomeoneOtherThanParentGuardian", "");
			object.put("IsHomeless", "");
			object.put("Task3RateValue", "");

		} catch (JSONException e) {
			// The partly filled object is still returned and sent after a JSONException.
			e.printStackTrace();
		}

		return object;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so no container layout parameters are applied to the root. The
		// same layout is used by the other question screens here.
		return inflater.inflate(R.layout.fragment_family_info_not_sure, null);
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

	/**
	 * The host must be a MissionsFragmentActivity or the casts below throw. The id is set before
	 * updateHeaderForFragment so that call sees this screen's id.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21333);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnYes:
				answer = 1;

				// Skips the request when the stored answer is already yes. For example, a stored 2
				// or 0 with a Yes tap sends an update, and a stored 1 does not.
				if(YesUApp.dataService.getWorkingOnMasters() != 1) {
					sendUpdate();
				}

				// The overlay is shown without waiting for the reply; dataService changes only
				// later, in onResponse.
				FragmentDependencyOverlay fragment = new FragmentDependencyOverlay();
				fragment.setDependent(false);
				((MissionsFragmentActivity) getActivity()).showFragment(fragment, true, String.valueOf(21331));
				break;
			case R.id.btnNo:
				answer = 2;

				// Same check for No: only a stored value other than 2 triggers a request before
				// moving on.
				if(YesUApp.dataService.getWorkingOnMasters() != 2) {
					sendUpdate();
				}

				((MissionsFragmentActivity) getActivity()).showFragment(new FragmentNotSureForces(), true, String.valueOf(21334));
				break;

			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a stored 1 or 2 highlights a button; any other value, such as 0, leaves both
		// buttons as laid out.
		if(YesUApp.dataService.getWorkingOnMasters() == 1) {
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if(YesUApp.dataService.getWorkingOnMasters() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	/**
	 * processResponse filters and parses a reply for this screen's request, and onResponse acts on
	 * the result.
	 */
	private ResponseProcessor responseListener = new ResponseProcessor()
	{
		private NetworkResponse parseResponse(NetworkResponse response) {
			// A missing reply or missing body is replaced by a fresh response marked as failed.
			if (response == null || response.getResultString() == null) {
				response = new NetworkResponse();
				response.setSuccess(false);

			} else {
				try {
					JSONObject jsonObj = new JSONObject(response.getResultString());
					JSONObject jobj = jsonObj.getJSONObject("UpdateGettingStartedResult");
					// optInt gives 0 when Status is absent, so only an explicit Status of 1 counts
					// as success. A missing UpdateGettingStartedResult or resultStatus throws and
					// ends in the catch.
					int resultStatus = jobj.getJSONObject("resultStatus").optInt("Status");
					if(resultStatus != 1){
						String message = jobj.getJSONObject("resultStatus").optString("StatusMessage");
						response.setDispMessage(message);
						response.setSuccess(false);
					}else{
						response.setSuccess(true);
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
		public NetworkResponse processResponse(NetworkResponse inputResponse) {
			NetworkResponse outputResponse = inputResponse;

			// A reply with another request code yields null. A failed reply with the right code is
			// passed on without parsing.
			if (inputResponse.getRequestCode() == requestCode) {
				if (inputResponse.isSuccess()) {
					outputResponse = parseResponse(inputResponse);
				}
			} else {
				outputResponse = null;
			}
			return outputResponse;
		}

		@Override
		public void onResponse(NetworkResponse response) {
			// A null or failed response dismisses the progress dialog and hands its message, or
			// null, to showErrorOrLogout. A success with another request code does nothing.
			if (response != null && response.isSuccess()) {

				if (response.getRequestCode() == requestCode) {

					if(answer == 1) {
						YesUApp.dataService.setDependentStatus(2);
					} else if(answer == 2) {
						YesUApp.dataService.setDependentStatus(3);
					}
					// Stored only after the server confirms, so onClick compares a new tap against
					// the last confirmed answer.
					YesUApp.dataService.setWorkingOnMasters(answer);
					YesUApp.dataService.setActiveDutyArmedForces(0);
					YesUApp.dataService.setSingleParent(0);
					YesUApp.dataService.setFosterCareAfterAge13(0);
					YesUApp.dataService.setEmancipatedMinor(0);
					YesUApp.dataService.setSomeoneOtherThanParentGuardian(0);
					YesUApp.dataService.setHomeless(0);
					YesUApp.dataService.setTask3Rate(0);
				}
			} else {
				CommonUtils.dismissProgressDialog();
				CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
			}
		}
	};
}
