/*
 * Asks whether the user is starting college and records the answer. Yes stores choice 1 and opens
 * FragmentInHighSchoolVideo, and No stores 2 and opens FragmentSemesterOverly. If the answer
 * differs from the one held in YesUApp.dataService, an update request is sent in the background.
 * The new value is written to dataService only once the server confirms it, but navigation does
 * not wait for the reply. onResume highlights the button matching the stored answer.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStartOfCollege extends Fragment implements View.OnClickListener {

	private CustomProgressBar progressBar;

	
	/**
	 * Code sent with the request and checked again in both processResponse and onResponse.
	 */
	private int updateRequestType = 1;

	private int pendingStep;

	/*
	 * Widgets Declaration
	 */
	private Button noButton = null;
	private Button yesButton = null;
	/**
	 * 1 for yes, 2 for no, -1 before any tap. Both the request body and onResponse read it.
	 */
	private int selectedChoice = -1;
	int missionIndex = 0;



	/**
	 * Response processor for the update getting started request
	 */
	private ResponseProcessor responseListener = new ResponseProcessor() {

		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			NetworkResponse result = response;
			if(response.getRequestCode() == updateRequestType) { 
				if(response.isSuccess())
					result = parseUpdateResponse(response);
			} else {
				result = null;
			}
			return result;
		}

		@Override
		public void onResponse(NetworkResponse result) {
			if(result != null && result.isSuccess()){
				if(result.getRequestCode() == updateRequestType) {

					// The stored answer changes only after a confirmed update, so a failed request
					// leaves the old value and the next tap sends the update again.
					YesUApp.dataService.setWhenToStartCollege(selectedChoice);
				} 
			} else {
				// Failures, including a null result, show the server or parse message, or null
				// when there is none.
				CommonUtils.dismissProgressDialog();
				CommonUtils.showErrorOrLogout(result == null ? null : result.getDispMessage(), getActivity());
			}
		}


		/**
		 * Parses the update getting started response
		 * @param response
		 * @return
		 */
		private NetworkResponse parseUpdateResponse(NetworkResponse response) {
			if(response != null && response.getResultString() != null) {
				try {

					JSONObject updateGettingStarted = new JSONObject(response.getResultString()).
							getJSONObject("UpdateGettingStartedResult");
					JSONObject resultStatus = updateGettingStarted.getJSONObject("resultStatus");
					// Status 1 means success. Otherwise the server's StatusMessage becomes the
					// display message.
					if(resultStatus.optInt("Status") == 1) {
						response.setSuccess(true);
					} else {
						response.setDispMessage(resultStatus.optString("StatusMessage"));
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
	};


	public void setPendingStep(int step) {
		this.pendingStep = step;
	}

	/**
	 * Initializes views and performs view related actions
	 */
	private void initViews() {

		TextView number = (TextView) getView().findViewById(R.id.txtNumber);
		// The step number shown depends on the school status held in dataService.
		if(YesUApp.dataService.getSchoolStatus() == 1) {
			number.setText("3");
		} else {
			number.setText("2");
		}

		noButton = (Button) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);

		yesButton = (Button) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		
		progressBar = (CustomProgressBar) getView().findViewById(R.id.goalProgress);

		animateProgressBar(24);
	}


	private void sendUpdateRequest() {
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseListener);
		task.setShowProgress(false);
		ApiRequests apiRequest = new ApiRequests();
		task.setRequestBody(buildUpdateRequestBody().toString());
		task.execute(new String[]{apiRequest.getServiceUrl() + 
				apiRequest.getUpdateGettingStartedUrl(), String.valueOf(updateRequestType)});
	}
	
	private void animateProgressBar(final int progress) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}

	/**
	 * Creates the required JSON Object for update getting started request
	 * @return
	 */
	private JSONObject buildUpdateRequestBody() {
		JSONObject object = new JSONObject();
		try {
			object.put("UserID", ("" + YesUApp.preferenceHelper.getString("userId")));
			object.put("UserToken", (YesUApp.preferenceHelper.getString("userToken")));
			// WhenToStartCollege is the string true only for choice 1, so both 2 and -1 send
			// false.
			if(selectedChoice == 1) {
				object.put("WhenToStartCollege", "true");
			} else {
				object.put("WhenToStartCollege", "false");
			}

		} catch(JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_school_semester, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(2151110);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();

	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		missionIndex = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnNo:
			selectedChoice = 2;
			// No request is sent when the tapped answer already matches the stored one. The next
			// screen opens either way, without waiting for the reply.
			if(YesUApp.dataService.getWhenToStartCollege() != 2) {
				sendUpdateRequest();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentSemesterOverly(), 
					true, String.valueOf(215119));
			break;
		case R.id.btnYes:
			selectedChoice = 1;
			if(YesUApp.dataService.getWhenToStartCollege() != 1) {
				sendUpdateRequest();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentInHighSchoolVideo(), 
					true, String.valueOf(21511));
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the button for a stored 1 or 2 is highlighted, and backgrounds are not reset for
		// any other value.
		if(YesUApp.dataService.getWhenToStartCollege() == 1) {
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		} else if(YesUApp.dataService.getWhenToStartCollege() == 2) {
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}
}
