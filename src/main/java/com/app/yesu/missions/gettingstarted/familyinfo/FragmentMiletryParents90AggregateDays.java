/*
 * Asks whether the student's parent or spouse served at least 90 aggregate days on active duty,
 * saves the answer on the server and in YesUApp.dataService, and moves on. Yes leads to the
 * transfer-application question and No to the not-eligible video. onClick skips the request when
 * the stored answer already matches, but always navigates. After a confirmed update,
 * responseListener stores the answer and zeroes the later answers it lists, including the
 * transfer-application answer. Answer codes are 1 yes, 2 no, 0 unset.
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

public class FragmentMiletryParents90AggregateDays extends Fragment  implements View.OnClickListener {
	private TextView yesButton,noButton,titleText,numberText;
	private LinkEnabledTextView questionText;
	private CustomProgressBar progressBar;
	/**
	 * Constant code used to match replies; processResponse turns any reply with another code into
	 * null.
	 */
	private int requestId=1;
	/**
	 * -1 means no tap yet; the value set in onClick is read again when the reply arrives.
	 */
	private int answerChoice=-1;
	/**
	 * Copied from the host activity in onAttach and shown in numberText by bindViews.
	 */
	int missionNumber=0;

	private void bindViews()
	{
		// Runs from onActivityCreated, so the view returned by onCreateView exists and getView()
		// is usable.
		questionText=(LinkEnabledTextView)getView().findViewById(R.id.txtQuestion);
		titleText=(TextView)getView().findViewById(R.id.txtTitle);
		numberText=(TextView)getView().findViewById(R.id.txtNumber);
		yesButton=(TextView)getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton=(TextView)getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);
		questionText.setText("Did the student’s parent/spouse serve at least 90 aggregate days on active duty after September 10th 2001?");
		numberText.setText(missionNumber+"");
		titleText.setText("90 Days Question");
		progressBar=(CustomProgressBar)getView().findViewById(R.id.goalProgress);
		// 28 is this screen's fixed progress value.
		animateProgress(28);
	}
	
	private void animateProgress(final int progress)
	{
		// Posting to a Handler on the main looper delays the progress animation to a later message
		// on the same thread.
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
		// Shares its layout with the other question screens; only the texts set in bindViews
		// differ.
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
		// Example: stored value 0 and a Yes tap gives 1 != 0, so the answer is sent; a second Yes
		// tap after a confirmed update finds 1 stored and sends nothing.
		case R.id.btnYes:
			answerChoice=1;
			// only send the answer when it differs from the stored one
			if (YesUApp.dataService.getParentServedActiveDuty() != 1) {
				sendAnswer();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentMiletryParentTransferApplication(), true,
					String.valueOf(21334));
		break;
		case R.id.btnNo:
			answerChoice=2;
			// With 2 already stored, No only navigates.
			if (YesUApp.dataService.getParentServedActiveDuty() != 2) {
				sendAnswer();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentMiletryEducationBenifitsNotAligibleVideo(), true,
					String.valueOf(21334));
		break;
		default:
		break;	
		}
	}
	
	/**
	 * Request goes out without a progress display; the body comes from buildAnswerJson at call
	 * time, so it reflects the answerChoice just set.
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
	 * Answer goes as a boolean under DidParentServeActiveDuty; each other listed field, including
	 * the transfer-application answer, goes as an empty string, matching what onResponse zeroes.
	 * With answerChoice -1 the answer key is omitted. A JSONException is logged and the partly
	 * built object is returned.
	 */
	private JSONObject buildAnswerJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
			json.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			if(answerChoice==1)
			{
				json.put("DidParentServeActiveDuty", true);
			}else
			{
				if(answerChoice==2)
				{
					json.put("DidParentServeActiveDuty", false);
					// No also sends the not-eligible-video flag empty, mirroring the local reset
					// of that flag.
					json.put("HasUserViewedNotEligibleForMilitaryVideo","");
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
			// Only successful replies with the matching code get parsed; others pass through or
			// become null.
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
			// Reads Status from UpdateGettingStartedResult.resultStatus; only 1 is success, and
			// any other value copies StatusMessage into the display message. A missing nested
			// object lands in the catch with "Json Exception".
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
			// Nothing is stored unless the update was confirmed, so a failed send leaves the old
			// answer in place and the next tap retries.
			if(response != null && response.isSuccess()){
				if(response.getRequestCode() == requestId){
					if(answerChoice ==1)
					{
						YesUApp.dataService.setParentServedActiveDuty(1);
					}else
					{
						if(answerChoice ==2)
						{
							YesUApp.dataService.setParentServedActiveDuty(2);
							YesUApp.dataService.setViewedNotEligibleMilitaryVideo(0);
						}
					}
					
					// reset the other stored answers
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
				// Also reached when processResponse returned null; then there is no message to
				// show.
				CommonUtils.dismissProgressDialog();
				if(response != null) CommonUtils.showToast(response.getDispMessage(), getActivity());
				} 
		} 
		};    
	   @Override
	   public void onAttach(Context context) {
	   super.onAttach(context);
	   // Cast assumes the host is MissionsFragmentActivity; getActivity() is set after
	   // super.onAttach.
	   missionNumber = ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
	  }
	@Override
	public void onResume() {
		super.onResume();
		// Highlights the stored choice; with 0 neither button changes.
		if(YesUApp.dataService.getParentServedActiveDuty()==1)
		{
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		}else
		{
			if(YesUApp.dataService.getParentServedActiveDuty()==2)
			{
				noButton.setBackgroundResource(R.drawable.bg_red_selected);
			}
		}
	}
	/**
	 * Registers the fragment id with the host before asking it to refresh the header.
	 */
	@Override
	public void onStart() {
		super.onStart();
		 ((MissionsFragmentActivity)getActivity()).setFragmentId(21333);
		 ((MissionsFragmentActivity)getActivity()).updateHeaderForFragment();
	}

}
