/*
 * Shows the eighth student situation question, whether someone other than a parent or stepparent
 * is the user's guardian, and saves the yes or no reply. onClick sets answer, calls sendUpdate
 * only when the stored value in YesUApp.dataService differs, and immediately opens the dependency
 * overlay for yes or FragmentNotSureHomeless for no. The request carries only this answer, its
 * dependent status and an empty homeless field. A confirmed reply stores the answer and dependent
 * status in dataService and zeroes the homeless and task 3 rate values. onResume highlights the
 * button matching the stored value.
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
 * Its fields, lifecycle order and reply handling match the earlier question screens; only the
 * question text, the answer keys and the next screen differ.
 */
public class FragmentNotSureGuardian extends Fragment implements View.OnClickListener{

	private LinkEnabledTextView questionText;
	private TextView titleText;
	private TextView numberText;
	private TextView yesButton;
	private TextView noButton;
	private CustomProgressBar progressBar;
	/**
	 * Tags each request so processResponse and onResponse act only on replies carrying this code.
	 */
	private int requestCode = 1;
	/**
	 * Uses -1 for no tap yet, 1 for yes and 2 for no, the same values the dataService getter
	 * returns for a saved answer.
	 */
	private int answer = -1;

	/**
	 * Runs from onActivityCreated, once the view exists, and must complete before onResume reads
	 * yesButton and noButton.
	 */
	private void initViews() {
		questionText = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		titleText = (TextView) getView().findViewById(R.id.txtTitle);
		numberText = (TextView) getView().findViewById(R.id.txtNumber);
		yesButton = (TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton = (TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);

    //set initial data
		questionText.setText("Is someone other than a parent or stepparent your guardian?");
		questionText.enableLinks();
		numberText.setText("8");
		titleText.setText("Student Situation");

		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);
		// This step's fixed position on the goal progress bar.
		setProgress(61);
	}

	private void setProgress(final int progress) {
		// Deferring through the Handler lets the bar animate after the current lifecycle callback
		// finishes.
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
		// Reads answer while building the body, so onClick sets it before calling here.
		task.setRequestBody(buildRequestJson().toString());
		task.execute(apiRequests.getServiceUrl()+apiRequests.getUpdateGettingStartedUrl(), String.valueOf(requestCode));
	}

  //creates the json request body
	private JSONObject buildRequestJson(){

		JSONObject object = new JSONObject();
		try {
			// String concatenation makes the id text; a null id would be sent as "null".
			object.put("UserID", ""+YesUApp.preferenceHelper.getString("userId"));
			object.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			// Yes pairs with DependentStatusID 2 and no with 3. If answer were still -1, neither
			// key would be added.
			if(answer == 1) {
				object.put("IsSomeoneOtherThanParentGuardian", true);
				object.put("DependentStatusID", 2);
			} else if(answer == 2) {
				object.put("IsSomeoneOtherThanParentGuardian", false);
				object.put("DependentStatusID", 3);
			}
			// Only the homeless answer follows this question in the request. Task3RateValue is not
			// sent here, although onResponse resets it locally.
			object.put("IsHomeless", "");

		} catch (JSONException e) {
			// Even after this exception the partly built object is returned and sent.
			e.printStackTrace();
		}

		return object;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so container's layout parameters are not applied to the root.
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
	 * onStart casts the host to MissionsFragmentActivity, sets this screen's id and then refreshes
	 * the header, in that order.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21338);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnYes:
				answer = 1;
				//if answer was previously different than current value, then call the service
				if(YesUApp.dataService.getSomeoneOtherThanParentGuardian() != 1) {
					// For example, a stored 2 or 0 with a Yes tap sends the update, while a stored
					// 1 skips it and only moves on.
					sendUpdate();
				}
				//display the overlay
				FragmentDependencyOverlay fragment = new FragmentDependencyOverlay();
				// The overlay opens whether or not the request has finished; dataService is
				// updated later, in onResponse.
				fragment.setDependent(false);
				((MissionsFragmentActivity) getActivity()).showFragment(fragment, true, String.valueOf(21331));
				break;
			case R.id.btnNo:
				answer = 2;
				//if answer was previously different than current value, then call the service
				if(YesUApp.dataService.getSomeoneOtherThanParentGuardian() != 2) {
					// With a stored 2, No sends nothing and just opens the homeless question.
					sendUpdate();
				}
				//go to the next level of questions
				((MissionsFragmentActivity) getActivity()).showFragment(new FragmentNotSureHomeless(), true, String.valueOf(21339));
				break;

			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//set the buttons to display the answer
		if(YesUApp.dataService.getSomeoneOtherThanParentGuardian() == 1) {
			// A stored value other than 1 or 2, such as a reset 0, leaves both buttons
			// unhighlighted.
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if(YesUApp.dataService.getSomeoneOtherThanParentGuardian() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}

  //listener that handles the response of this particular call
	private ResponseProcessor responseListener = new ResponseProcessor()
	{
		//parse the response
		private NetworkResponse parseResponse(NetworkResponse response) {
			// A null reply or body is replaced by a new response flagged as failed.
			if (response == null || response.getResultString() == null) {
				response = new NetworkResponse();
				response.setSuccess(false);

			} else {
				try {
					JSONObject jsonObj = new JSONObject(response.getResultString());
					JSONObject jobj = jsonObj.getJSONObject("UpdateGettingStartedResult");
					// Status defaults to 0 when absent, so only Status 1 succeeds. A missing
					// UpdateGettingStartedResult or resultStatus throws and sets "Json Exception"
					// as the message.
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

    //check if it's the correct response
		@Override
		public NetworkResponse processResponse(NetworkResponse inputResponse) {
			NetworkResponse outputResponse = inputResponse;

			// Replies tagged with other codes return null, and a failed reply with this code
			// passes through without parsing.
			if (inputResponse.getRequestCode() == requestCode) {
				if (inputResponse.isSuccess()) {
					outputResponse = parseResponse(inputResponse);
				}
			} else {
				outputResponse = null;
			}
			return outputResponse;
		}

    //store the answer
		@Override
		public void onResponse(NetworkResponse response) {
			// Failures and null responses dismiss the progress dialog and go to showErrorOrLogout;
			// a success with another code changes nothing.
			if (response != null && response.isSuccess()) {

				if (response.getRequestCode() == requestCode) {

					if(answer == 1) {
						YesUApp.dataService.setDependentStatus(2);
					} else if(answer == 2) {
						YesUApp.dataService.setDependentStatus(3);
					}
					// Saved only after the server accepts the update, so the onClick check
					// compares against the last confirmed answer.
					YesUApp.dataService.setSomeoneOtherThanParentGuardian(answer);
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
