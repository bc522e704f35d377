/*
 * Asks whether the student served at least 90 aggregate days on active duty, saves the answer on
 * the server and in YesUApp.dataService, and always continues to the disability-rating question.
 * onClick sends the answer only when it differs from the stored value. buildAnswerJson sends empty
 * strings for every other listed field, and on a confirmed update onResponse zeroes the same
 * answers locally, including the disability rating, both military video flags and both parent
 * answers. responseListener drops replies whose code differs from requestId and turns the server's
 * Status into success or failure. Codes are 1 yes, 2 no, 0 unset.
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

public class FragmentMiletryStudent90AggregateDays extends Fragment implements View.OnClickListener 
{
	private TextView yesButton,noButton,titleText,numberText;
	private LinkEnabledTextView questionText;
	private CustomProgressBar progressBar;
	/**
	 * Single request code for this screen; the reply must carry it to be parsed or stored.
	 */
	private int requestId=1;
	/**
	 * -1 until a tap; onResponse reads the value set by the latest tap when the reply arrives.
	 */
	private int answerChoice=-1;
	/**
	 * Set in onAttach from the host's current index and shown by bindViews.
	 */
	int missionNumber=0;

	private void bindViews()
	{
		// Called from onActivityCreated, after onCreateView, so getView() returns the inflated
		// layout.
		questionText=(LinkEnabledTextView)getView().findViewById(R.id.txtQuestion);
		titleText=(TextView)getView().findViewById(R.id.txtTitle);
		numberText=(TextView)getView().findViewById(R.id.txtNumber);
		yesButton=(TextView)getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton=(TextView)getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);
		questionText.setText("Did the student serve at least 90 aggregate days on active duty after 9/11/2001?");
		questionText.enableLinks();
		numberText.setText(missionNumber+"");
		titleText.setText("90 Days Question");
		progressBar=(CustomProgressBar)getView().findViewById(R.id.goalProgress);
		// 12 is this screen's fixed progress value.
		animateProgress(12);
	}
	
	private void animateProgress(final int progress)
	{
		// Posting through a main-thread Handler runs the animation in a later message instead of
		// during onActivityCreated.
		Handler handler=new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.animateProgress(progress);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Same layout as the other question screens; bindViews supplies the texts.
		View view=inflater.inflate(R.layout.fragment_family_info_not_sure, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Both answers open the disability-rating screen; the answer only changes what is sent and
		// stored. Example: stored 0, Yes tap, 1 != 0, so the answer is sent and the next screen
		// opens at once.
		case R.id.btnYes:
			answerChoice=1;
			// only send the answer when it differs from the stored one
			if (YesUApp.dataService.getStudentServedActiveDuty() != 1) {
				sendAnswer();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentMiletryStudentDisabilityRating(), true,
					String.valueOf(21334));
		break;
		case R.id.btnNo:
			// With 2 already stored, nothing is sent and the screen still advances.
			answerChoice=2;
			if (YesUApp.dataService.getStudentServedActiveDuty() != 2) {
				sendAnswer();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentMiletryStudentDisabilityRating(), true,
					String.valueOf(21334));
		break;
		default:
		break;	
		}
	}
	
	/**
	 * No progress display; requestId goes with the request so the hooks can match the reply.
	 */
	private void sendAnswer() {
		ApiTask apiTask = new ApiTask(getActivity());
		apiTask.setResponseProcessor(responseListener);
		apiTask.setShowProgress(false);
		ApiRequests apiRequests = new ApiRequests();
		apiTask.setRequestBody(buildAnswerJson().toString());
		apiTask.execute(apiRequests.getServiceUrl()
				+ apiRequests.getUpdateGettingStartedUrl(),
				String.valueOf(requestId));
	}
	/**
	 * Sends the answer as a boolean under DidStudentServeActiveDuty and each other listed field as
	 * an empty string, the same answers onResponse zeroes. With answerChoice -1 the answer key is
	 * absent. A JSONException is logged and the partial object returned.
	 */
	private JSONObject buildAnswerJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
			json.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			if(answerChoice==1)
			{
				json.put("DidStudentServeActiveDuty", true);
			}else
			{
				if(answerChoice==2)
				{
					json.put("DidStudentServeActiveDuty", false);
				}
			}
			json.put("DependentStatusID","");
			json.put("StudentIncome","");
			json.put("Task3RateValue","");
			json.put("AreYouSingleParent","");
			json.put("IsMarried","");
			json.put("IsWorkingOnMastersDegree","");
			json.put("IsActiveDutyArmedForces","");
			json.put("WasInFosterCareAfterAge13","");
			json.put("AreEmancipatedMinor","");
			json.put("IsSomeoneOtherThanParentGuardian","");
			json.put("IsHomeless","");
			json.put("DoesStudentDisabilityRating","");
			json.put("HasUserViewedEligibleForMilitaryVideo","");
			json.put("HasUserViewedNotEligibleForMilitaryVideo","");
			json.put("DidParentServeActiveDuty","");
			json.put("IsParentOnActiveDutyOrTransferDone","");
			json.put("HasUserViewedEligibleToTransferVideo","");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private ResponseProcessor responseListener = new ResponseProcessor() {
		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// A non-matching code yields null; an unsuccessful response is returned unparsed.
			if (response.getRequestCode() == requestId) {
				if (response.isSuccess()) {
					response = parseResponse(response);
				}
			} else {
				response = null;
			}
			return response;
		}

		private NetworkResponse parseResponse(NetworkResponse response) {
			// Status 1 under UpdateGettingStartedResult.resultStatus is success; a missing Status
			// reads as 0 and fails with StatusMessage, or an empty string if that is absent.
			// Missing nested objects end in the catch with "Json Exception".
			if(response != null && response.getResultString()!=null){
				try{
					JSONObject resultObject= new JSONObject(response.getResultString());
					resultObject=resultObject.getJSONObject("UpdateGettingStartedResult").getJSONObject("resultStatus");
					int status = resultObject.optInt("Status");
					if(status == 1){
						response.setSuccess(true);
					}else{
						response.setDispMessage(resultObject.optString("StatusMessage"));
						response.setSuccess(false);
					}
				
				}catch(JSONException jsonException){
					jsonException.printStackTrace();
					response.setDispMessage("Json Exception");
					response.setSuccess(false);
				}
			}else{
				response= new NetworkResponse();
				response.setSuccess(false);
			}
			return response;
		}

		@Override
		public void onResponse(NetworkResponse response) {
			// The answer and the resets are written only after a confirmed update, keeping the
			// skip check in onClick in line with the server.
			if(response != null && response.isSuccess()){
				if(response.getRequestCode() == requestId){
					if(answerChoice ==1)
					{
						YesUApp.dataService.setStudentServedActiveDuty(1);
					}else
					{
						if(answerChoice ==2)
						{
							YesUApp.dataService.setStudentServedActiveDuty(2);
						}
					}
					
					// reset the other stored answers
					YesUApp.dataService.setStudentDisabilityRating(0);
					YesUApp.dataService.setViewedEligibleMilitaryVideo(0);
					YesUApp.dataService.setViewedNotEligibleMilitaryVideo(0);
					YesUApp.dataService.setParentServedActiveDuty(0);
					YesUApp.dataService.setParentOnActiveDutyOrTransferDone(0);
					YesUApp.dataService.setViewedTransferVideo(0);
					YesUApp.dataService.setEmancipatedMinor(0);
					YesUApp.dataService.setSomeoneOtherThanParentGuardian(0);
					YesUApp.dataService.setStudentIncome(0);
					YesUApp.dataService.setTask3Rate(0);
					YesUApp.dataService.setFosterCareAfterAge13(0);
					YesUApp.dataService.setSingleParent(0);
					YesUApp.dataService.setMarried(0);
					YesUApp.dataService.setWorkingOnMasters(0);
					YesUApp.dataService.setActiveDutyArmedForces(0);
					YesUApp.dataService.setDependentStatus(0);
					YesUApp.dataService.setHomeless(0);
				}
			}else{
				// Also covers the null from processResponse, in which case no toast is shown.
				CommonUtils.dismissProgressDialog();
				if(response != null) CommonUtils.showToast(response.getDispMessage(), getActivity());
				} 
		} 
		};    
	   @Override
	   public void onAttach(Context context) {
	   super.onAttach(context);
	   // Requires a MissionsFragmentActivity host; getActivity() is available after
	   // super.onAttach.
	   missionNumber = ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
	  }
	@Override
	public void onResume() {
		super.onResume();
		// Only a stored 1 or 2 changes a background, so after the resets elsewhere both buttons
		// keep their layout look.
		if(YesUApp.dataService.getStudentServedActiveDuty()==1)
		{
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		}else
		{
			if(YesUApp.dataService.getStudentServedActiveDuty()==2)
			{
				noButton.setBackgroundResource(R.drawable.bg_red_selected);
			}
		}
	}
	/**
	 * Sets the fragment id on the host, then asks it to refresh the header.
	 */
	@Override
	public void onStart() {
		super.onStart();
		 ((MissionsFragmentActivity)getActivity()).setFragmentId(21333);
		 ((MissionsFragmentActivity)getActivity()).updateHeaderForFragment();
	}

}
