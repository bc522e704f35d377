/*
 * Asks whether the user learned anything new about financial aid in the mission, as a yes or no
 * tap, and then moves on to the mission-completed screen. onAttach reads the host's current index,
 * and onActivityCreated later runs setupViews, which needs the inflated view. A tap sets answer
 * and sends it to the getting-started update service only when it differs from the value cached in
 * YesUApp.dataService. It then navigates without waiting for the reply. The cache is written only
 * when responseHandler sees a Status 1 reply, and onResume marks the button that matches the
 * cached value.
 */
package com.app.yesu.missions.gettingstarted.watchintro;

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
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.gettingstarted.chooseschool.FragmentMissionCompleted;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDidLearnToApplyFinacialAid extends Fragment implements View.OnClickListener{
	private CustomProgressBar progressBar;
	private TextView titleText,numberText;
	/**
	 * stepId is sent as the request code so processResponse can recognise its own reply. answer
	 * stays -1 until a button is tapped, then becomes 1 or 2.
	 */
	private int stepId=1, answer =-1;
	private TextView yesButton;
	private TextView noButton;
	private LinkEnabledTextView questionText;
	int questionNumber=0;
	
	/**
	 * Shared by every request this fragment sends; a reply is matched by stepId, turned into a
	 * success flag and, on success, into a cache write.
	 */
	private ResponseProcessor responseHandler = new ResponseProcessor() {
		// Responses for other requests are dropped
		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			if (response.getRequestCode() != stepId){
				return null;
			}
			// Only a response already marked successful is parsed; a failed one reaches onResponse
			// as it came.
			if (response.isSuccess()) {
				response = parseUpdateResult(response);
			}
			return response;
		}
		private NetworkResponse parseUpdateResult(NetworkResponse response) {  
			try { 
				if (response != null && response.getResultString() != null) {  
					JSONObject jsonObject = new JSONObject(response.getResultString());
					// getJSONObject throws when UpdateGettingStartedResult or resultStatus is
					// absent, and the catch turns that into a failure with the message Json
					// Exception; optInt gives 0 for a missing Status, which also fails.
					JSONObject result = jsonObject.getJSONObject("UpdateGettingStartedResult");
					JSONObject resultStatus = result.getJSONObject("resultStatus");
					int status = resultStatus.optInt("Status");
					// Only Status 1 counts as success. Any other status carries StatusMessage into
					// the response so onResponse can show it.
					if(status==1){
						response.setSuccess(true);  
					} else {
						response.setDispMessage(resultStatus.optString("StatusMessage"));
						response.setSuccess(false);
					}
				} else {  
					response = new NetworkResponse();
					response.setSuccess(false);
				}  
			} catch(JSONException e) {  
				e.printStackTrace();  
				response.setDispMessage("Json Exception");
				response.setSuccess(false);
			}  
			return response;  
		}
		@Override
		public void onResponse(NetworkResponse response) {
			// On failure the cached answer is left as it was, because only the success branch
			// writes it; a null response dismisses the dialog but shows no toast.
			if(response==null || !response.isSuccess()){
				CommonUtils.dismissProgressDialog();
				if(response!=null) CommonUtils.showToast(response.getDispMessage(), getActivity());
			}else{
				if(response.getRequestCode()==stepId){
					if(answer ==1){
						YesUApp.dataService.setLearnedToApplyForAid(1);
					}else if(answer ==2){
						YesUApp.dataService.setLearnedToApplyForAid(2);
					}
				}

			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_family_info_not_sure, null);
		return v;
	}
	/**
	 * Uses getView(), so it can only run after onCreateView has returned a view; onActivityCreated
	 * calls it.
	 */
	private void setupViews() {

		questionText =(LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		titleText =(TextView) getView().findViewById(R.id.txtTitle);
		numberText =(TextView) getView().findViewById(R.id.txtNumber);
		yesButton =(TextView) getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton =(TextView) getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);
		questionText.setText("Did you learn anything new about finding or applying for financial aid in this mission?");
		questionText.enableLinks();

		// Shows questionNumber exactly as read in onAttach, with no offset; for example, index 3
		// shows 3.
		numberText.setText(""+questionNumber);
		titleText.setText("Question 2 of 2");

		progressBar =(CustomProgressBar) getView().findViewById(R.id.goalProgress);
		animateProgress(100);
	}
	/**
	 * Posts to a Handler on the calling thread's looper, so the animation starts after the current
	 * setup pass; progressBar must already be assigned.
	 */
	private void animateProgress(final int progress) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}


	/**
	 * Posts buildRequestBody as JSON to the service URL plus the getting-started update path,
	 * without a progress dialog; the reply goes to responseHandler.
	 */
	private void submitAnswer(){
		ApiTask task = new ApiTask(getActivity());  
		task.setResponseProcessor(responseHandler);
		task.setShowProgress(false);
		ApiRequests requests= new ApiRequests();
		task.setRequestBody(buildRequestBody().toString());

		task.execute(new String[]{requests.getServiceUrl()+requests.getUpdateGettingStartedUrl(),String.valueOf(stepId)}); 

	}

	/**
	 * The answer field is added only for answer 1 (true) or 2 (false), so with answer still -1
	 * only UserID and UserToken would go out. A JSONException is printed and the partly filled
	 * object is returned.
	 */
	private JSONObject buildRequestBody(){
		JSONObject jObj= new JSONObject();
		try {
			jObj.put("UserID", ""+YesUApp.preferenceHelper.getString("userId"));
			jObj.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			if(answer==1){
				jObj.put("DidLearnToApplyForFinancialAID", true);
			}else if(answer==2){
				jObj.put("DidLearnToApplyForFinancialAID", false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupViews();
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a MissionsFragmentActivity; any other host makes this cast throw.
		questionNumber=((MissionsFragmentActivity) getActivity()).getCurrentIndex();
	}
	@Override
	public void onClick(View v) {
		// Either button navigates at once. A request is sent only when the cached answer differs:
		// with 1 cached, tapping Yes just records the user property and moves on.
		switch (v.getId()){
		case R.id.btnYes:
			answer =1;
			if(YesUApp.dataService.getLearnedToApplyForAid()!=1){
				submitAnswer();
			}
			EventTracker.setUserProperty("Did Learn To Apply For FinancialAID", "YES");
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentMissionCompleted(), true, String.valueOf(21511511));
			break;
		case R.id.btnNo:
			answer =2;
			if(YesUApp.dataService.getLearnedToApplyForAid()!=2){
				submitAnswer();
			}
			EventTracker.setUserProperty("Did Learn To Apply For FinancialAID", "NO");
			((MissionsFragmentActivity) getActivity()).showFragment(new FragmentMissionCompleted(), true, String.valueOf(21511511));
			break;
		}
	}
	@Override
	public void onStart() {
		// 21114 is the same number the confidence question passes to showFragment when it opens
		// this screen at the checkpoint.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21114);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Only marks the button that matches the cached answer and unmarks nothing; an unanswered
		// cache leaves both buttons as laid out.
		if(YesUApp.dataService.getLearnedToApplyForAid()==1){
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		}else if(YesUApp.dataService.getLearnedToApplyForAid()==2){
			noButton.setBackgroundResource(R.drawable.bg_red_selected);
		}
	}
}
