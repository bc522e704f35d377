/*
 * Shows the fourth student situation question, about active duty or veteran status in the U.S.
 * Armed Forces, and records the yes or no answer. A tap sets answer to 1 or 2 and sends an update
 * only when that differs from YesUApp.dataService.getActiveDutyArmedForces(). It then shows the
 * dependency overlay for yes or FragmentNotSureSingleParent for no, without waiting for the reply.
 * responseListener checks the request code and the server status before writing the answer, the
 * dependent status and zeroed later answers into dataService. onResume reads that stored value to
 * highlight the previous choice.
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
 * Question four of the student situation steps. Yes opens the dependency overlay and No moves on
 * to the single parent question. The result is kept on the server and in
 * YesUApp.dataService.
 */
public class FragmentNotSureForces extends Fragment implements View.OnClickListener{

	private LinkEnabledTextView questionText;
	private TextView titleText;
	private TextView numberText;
	private TextView yesButton;
	private TextView noButton;
	private CustomProgressBar progressBar;
	/**
	 * Sent with each request and compared against the reply's code; a reply carrying any other
	 * code is dropped in processResponse.
	 */
	private int requestCode = 1;
	/**
	 * -1 before any tap, 1 after Yes and 2 after No; buildRequestJson and onResponse both read it.
	 */
	private int answer = -1;

	/**
	 * Called from onActivityCreated. The button fields it sets are used by onResume, which runs
	 * later in the lifecycle.
	 */
	private void initViews() {
		questionText = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		numberText = (TextView) getView().findViewById(R.id.txtNumber);
		yesButton = (TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);

		questionText.setText("Are you on active duty or a veteran of the U.S. Armed Forces?");
		questionText.enableLinks();
		numberText.setText("4");
		titleText.setText("Student Situation");

		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		// This step's fixed position on the goal progress bar.
		setProgress(49);
	}

	private void setProgress(final int progress) {
		// The post runs animateProgress after the current callback returns rather than during
		// initViews.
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
		// The JSON body reflects answer at the moment of the call, so answer must be assigned
		// first.
		task.setRequestBody(buildRequestJson().toString());
		task.execute(apiRequests.getServiceUrl()+apiRequests.getUpdateGettingStartedUrl(), String.valueOf(requestCode));
	}

	private JSONObject buildRequestJson(){

		JSONObject object = new JSONObject();
		try {
			// The empty-string prefix converts the id to text; a null id would become "null".
			object.put("UserID", ""+YesUApp.preferenceHelper.getString("userId"));
			object.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			// Yes sends DependentStatusID 2 and no sends 3; with answer at -1 neither key is
			// written.
			if(answer == 1) {
				object.put("IsActiveDutyArmedForces", true);
				object.put("DependentStatusID", 2);
			} else if(answer == 2) {
				object.put("IsActiveDutyArmedForces", false);
				object.put("DependentStatusID", 3);
			}
			// The questions after this one are sent as empty strings, and onResponse zeroes the
			// matching stored answers.
			object.put("AreYouSingleParent", "");
			object.put("WasInFosterCareAfterAge13", "");
			object.put("AreEmancipatedMinor", "");
			object.put("IsSomeoneOtherThanParentGuardian", "");
			object.put("IsHomeless", "");
			object.put("Task3RateValue", "");

		} catch (JSONException e) {
			// After a JSONException the object built so far is still returned and used as the
			// request body.
			e.printStackTrace();
		}

		return object;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is passed to inflate, so the root's layout parameters are not taken from
		// container.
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
	 * The casts assume a MissionsFragmentActivity host. The screen id is set first so
	 * updateHeaderForFragment uses it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21334);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnYes:
				answer = 1;

				// A request goes out only if the stored value is not already 1. For example, with
				// 0 stored, a Yes tap sends an update; tapping Yes again after a confirmed save
				// does not.
				if(YesUApp.dataService.getActiveDutyArmedForces() != 1) {
					sendUpdate();
				}

				// The overlay appears immediately; the stored answer updates only when onResponse
				// succeeds.
				FragmentDependencyOverlay fragment = new FragmentDependencyOverlay();
				fragment.setDependent(false);
				((MissionsFragmentActivity) getActivity()).showFragment(fragment, true, String.valueOf(21331));
				break;
			case R.id.btnNo:
				answer = 2;

				// No follows the same rule with 2, then opens the single parent question.
				if(YesUApp.dataService.getActiveDutyArmedForces() != 2) {
					sendUpdate();
				}

				((MissionsFragmentActivity) getActivity()).showFragment(new FragmentNotSureSingleParent(), true, String.valueOf(21335));
				break;

			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Values other than 1 or 2, such as the 0 set by resets, highlight neither button.
		if(YesUApp.dataService.getActiveDutyArmedForces() == 1) {
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if(YesUApp.dataService.getActiveDutyArmedForces() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

	/**
	 * Parses and filters replies for sendUpdate; onResponse then stores the answer or reports an
	 * error.
	 */
	private ResponseProcessor responseListener = new ResponseProcessor()
	{
		private NetworkResponse parseResponse(NetworkResponse response) {
			// A null reply or body is turned into a new response marked unsuccessful.
			if (response == null || response.getResultString() == null) {
				response = new NetworkResponse();
				response.setSuccess(false);

			} else {
				try {
					JSONObject jsonObj = new JSONObject(response.getResultString());
					JSONObject jobj = jsonObj.getJSONObject("UpdateGettingStartedResult");
					// A missing Status reads as 0 and counts as failure. Absent wrapper objects
					// throw JSONException, which sets "Json Exception" as the message.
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

			// Only replies with this screen's request code are kept. A failed one is returned as
			// is, without parsing.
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
			// On failure or a null response, the progress dialog is dismissed and
			// showErrorOrLogout receives the message or null.
			if (response != null && response.isSuccess()) {

				if (response.getRequestCode() == requestCode) {

					if(answer == 1) {
						YesUApp.dataService.setDependentStatus(2);
					} else if(answer == 2) {
						YesUApp.dataService.setDependentStatus(3);
					}
					// Written only after a confirmed success, which keeps the onClick comparison
					// tied to what the server holds.
					YesUApp.dataService.setActiveDutyArmedForces(answer);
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
