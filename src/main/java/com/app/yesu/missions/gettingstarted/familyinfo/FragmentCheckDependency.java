/*
 * Asks whether the student is dependent, independent or not sure. onResume highlights the answer
 * already stored in YesUApp.dataService. A click records the choice in dependentStatus, may send
 * it to the getting-started update endpoint through ApiTask, and always navigates straight away.
 * The reply goes through responseCallback: processResponse filters by requestCode and parses the
 * JSON status. On success, onResponse saves the new status locally and zeroes the related
 * dependency answers.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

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
import com.app.yesu.ui.LinkEnabledTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCheckDependency extends Fragment implements View.OnClickListener{
	private Button dependentButton = null;
	private Button independentButton = null;
	private Button notSureButton = null;
	private LinkEnabledTextView videoDescription = null;
	
	/**
	 * Tag passed with each request and checked in both callback methods, so replies for other
	 * codes are not treated as this update.
	 */
	private int requestCode = 1;
	private CustomProgressBar progressBar;
	/**
	 * Stays -1 until a button is clicked. Each case sets it to 1, 2 or 3 before submitStatus, so
	 * buildStatusJson and onResponse both read the clicked value.
	 */
	private int dependentStatus = -1;
	
	int stepIndex = 0;
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The index read here is shown as the step number in setupViews.
		stepIndex = ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//set & update the header bar
		((MissionsFragmentActivity)getActivity()).setFragmentId(2131);
		((MissionsFragmentActivity)getActivity()).updateHeaderForFragment();	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_family_info_check_dependency, null);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}
	
	/**
	 * The buttons are assigned in setupViews from onActivityCreated, which runs before onResume. A
	 * non-zero married value takes precedence and highlights Not Sure whatever the stored status.
	 * Otherwise status 1, 2 or 3 highlights Dependent, Independent or Not Sure, and any other
	 * value leaves all three with their layout backgrounds.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(YesUApp.dataService.getMarried() != 0){
			notSureButton.setBackgroundResource(R.drawable.bg_pink_selected);
		} else{
			if(YesUApp.dataService.getDependentStatus() == 2){
				independentButton.setBackgroundResource(R.drawable.bg_green_selected);
			} else if(YesUApp.dataService.getDependentStatus() == 1){
				dependentButton.setBackgroundResource(R.drawable.bg_red_selected);
			} else if(YesUApp.dataService.getDependentStatus() == 3){
				notSureButton.setBackgroundResource(R.drawable.bg_pink_selected);
			}
		}
	}
	
	private void setupViews() {
		TextView numberLabel = (TextView)getView().findViewById(R.id.txtNumber);
		numberLabel.setText(""+stepIndex);
		
		dependentButton = (Button)getView().findViewById(R.id.btnDependent);
		dependentButton.setOnClickListener(this);
		independentButton = (Button)getView().findViewById(R.id.btnIndependent);
		independentButton.setOnClickListener(this);
		notSureButton = (Button)getView().findViewById(R.id.btnNotSure);
		notSureButton.setOnClickListener(this);
		videoDescription = (LinkEnabledTextView)getView().findViewById(R.id.txtViewVideoDescription);
		// Turns on link handling for the video description text.
		videoDescription.enableLinks();
		progressBar = (CustomProgressBar)getView().findViewById(R.id.goalProgress);
		int finalValue = 40;
		setProgress(finalValue);
		
	}
	
	private void setProgress(final int finalValue) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(finalValue);

			}
		});
	}
	
	/**
	 * showFragment is called right after submitStatus returns, without waiting for the server
	 * reply.
	 */
	@Override
	public void onClick(View v) {
		Fragment fragment = null;
		switch(v.getId()){
		case R.id.btnDependent:
			dependentStatus = 1;
			// Sends when the stored status differs, or when it matches but married is non-zero.
			// Example: stored status 1 with married 1, then a Dependent click, still sends, so a
			// successful reply resets married to 0.
			if(YesUApp.dataService.getDependentStatus() != 1){
				submitStatus();
			}else {
				if(YesUApp.dataService.getMarried() != 0){
					submitStatus();
				}
			}
			fragment = new FragmentIsParentGraduteFromCollage();
			((MissionsFragmentActivity)getActivity()).showFragment(fragment, true, String.valueOf(21333));
			break;
			
		case R.id.btnIndependent:
			dependentStatus = 2;
			if(YesUApp.dataService.getDependentStatus() != 2){
				submitStatus();
			} else {
				if(YesUApp.dataService.getMarried() != 0){
					submitStatus();
				}
			}
			fragment = new FragmentIsParentGraduteFromCollage();
			((MissionsFragmentActivity)getActivity()).showFragment(fragment, true, String.valueOf(21333));
			break;
			
		case R.id.btnNotSure:
			dependentStatus = 3;
			// Not Sure sends only when the stored status is not 3 and married is 0. It then opens
			// FragmentNotSureMarried under tag 2133, not 21333.
			if(YesUApp.dataService.getDependentStatus() != 3){
				if(YesUApp.dataService.getMarried() == 0){
					submitStatus();
				}
			} 
			fragment = new FragmentNotSureMarried();
			((MissionsFragmentActivity)getActivity()).showFragment(fragment, true, String.valueOf(2133));
			break;
			
		}
	} 
	
	/**
	 * Runs without a progress dialog. The endpoint is the service base URL plus the update path,
	 * and requestCode goes along as the second execute argument.
	 */
	private void submitStatus(){
		ApiTask task = new ApiTask(getActivity());
		task.setResponseProcessor(responseCallback);
		task.setShowProgress(false);
		ApiRequests  requests = new ApiRequests ();
		task.setRequestBody(buildStatusJson().toString());
		task.execute(new String[]{(requests.getServiceUrl() + requests.getUpdateGettingStartedUrl()), String.valueOf(requestCode)});
	}
	
	/**
	 * Every value is a string. Only UserID, UserToken and DependentStatusID are filled; the other
	 * answer fields are sent empty, matching the zeros written locally in onResponse on success.
	 * If put throws, the partly filled object is still returned.
	 */
	private JSONObject buildStatusJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", ""+YesUApp.preferenceHelper.getString("userId"));
			json.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			json.put("DependentStatusID", ""+dependentStatus);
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
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * processResponse returns null when the request code differs from requestCode, and onResponse
	 * treats a null response as a failure.
	 */
	private ResponseProcessor responseCallback = new ResponseProcessor() {
		
		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			
			NetworkResponse resp = response;
			if(response.getRequestCode() == requestCode) {
				// Only replies the transport marked successful are parsed; failed ones pass
				// through unchanged.
				if(response.isSuccess()) {
					resp = parseResponse(response);
				}
				
			}else {
				resp = null;
			}
			
			return resp;
		}

		@Override
		public void onResponse(NetworkResponse response) {
			if(response != null && response.isSuccess()) {
				if(response.getRequestCode() == requestCode) {
					// store the new status and clear the previous dependency answers
					YesUApp.dataService.setDependentStatus(dependentStatus);
					YesUApp.dataService.setStudentIncome(0);
					YesUApp.dataService.setTask3Rate(0);
					YesUApp.dataService.setSingleParent(0);
					YesUApp.dataService.setMarried(0);
					YesUApp.dataService.setWorkingOnMasters(0);
					YesUApp.dataService.setActiveDutyArmedForces(0);
					YesUApp.dataService.setFosterCareAfterAge13(0);
					YesUApp.dataService.setEmancipatedMinor(0);
					YesUApp.dataService.setSomeoneOtherThanParentGuardian(0);
					YesUApp.dataService.setHomeless(0);
				}
			} else {
				// Runs for a null response and for any failure. The message shown is null when
				// there is no response.
				CommonUtils.dismissProgressDialog();
				CommonUtils.showErrorOrLogout(response == null ? null : response.getDispMessage(), getActivity());
			}
		}

	};
	
	/**
	 * Expects {"UpdateGettingStartedResult":{"resultStatus":{"Status":…,"StatusMessage":…}}}.
	 * Status 1 means success. Any other value is a failure carrying StatusMessage, including a
	 * missing Status, which optInt reads as 0. A missing nesting key throws JSONException and
	 * yields the "Json Exception" failure. A null response or result string yields a new
	 * unsuccessful NetworkResponse.
	 */
	private NetworkResponse parseResponse(NetworkResponse response) {
		if (response != null && response.getResultString() != null) {
			try {
				String status = response.getResultString();
				JSONObject json = new JSONObject(status);
				json = json.getJSONObject("UpdateGettingStartedResult");
				json = json.getJSONObject("resultStatus");
				
				int statusCode = json.optInt("Status");
				if(statusCode == 1){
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
			
		} else  {
			response = new NetworkResponse();
			response.setSuccess(false);
			
		}
		
		return response;
	}

}
