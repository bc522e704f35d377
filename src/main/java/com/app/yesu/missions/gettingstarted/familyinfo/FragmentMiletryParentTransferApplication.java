/*
 * Asks one yes/no question about the parent or spouse, saves the answer on the server and in
 * YesUApp.dataService, and opens a follow-up video screen. bindViews fills the layout once the
 * activity exists, and onResume highlights any answer already stored. onClick sends a request only
 * when the tapped answer differs from the stored one, then navigates straight away.
 * responseListener has two hooks: processResponse filters and parses the reply, and onResponse
 * stores the new answer and zeroes the other listed answers. Stored codes are 1 for yes, 2 for no
 * and 0 for unset.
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

public class FragmentMiletryParentTransferApplication extends Fragment  implements View.OnClickListener {
	private TextView yesButton,noButton,titleText,numberText;
	private LinkEnabledTextView questionText;
	private CustomProgressBar progressBar;
	/**
	 * Fixed code shared by sendAnswer and both response hooks; a reply carrying any other code is
	 * dropped.
	 */
	private int requestId=1;
	/**
	 * Stays -1 until a button is tapped; onClick sets 1 or 2 before sendAnswer, and both
	 * buildAnswerJson and onResponse read it back later.
	 */
	private int answerChoice=-1;
	/**
	 * Filled in onAttach, which runs before onActivityCreated, so the value is ready when
	 * bindViews shows it.
	 */
	int missionNumber=0;

	private void bindViews()
	{
		// getView() is usable here because bindViews runs from onActivityCreated, after
		// onCreateView has returned the inflated layout.
		questionText=(LinkEnabledTextView)getView().findViewById(R.id.txtQuestion);
		titleText=(TextView)getView().findViewById(R.id.txtTitle);
		numberText=(TextView)getView().findViewById(R.id.txtNumber);
		yesButton=(TextView)getView().findViewById(R.id.btnYes);
		yesButton.setOnClickListener(this);
		noButton=(TextView)getView().findViewById(R.id.btnNo);
		noButton.setOnClickListener(this);
		questionText.setText("Is the parent / spouse currently on Active Duty or was the application to transfer done while on active duty?");
		questionText.enableLinks();
		numberText.setText(missionNumber+"");
		titleText.setText("Parent/Spouse question");
		progressBar=(CustomProgressBar)getView().findViewById(R.id.goalProgress);
		// 32 is this screen's fixed progress value.
		animateProgress(32);
	}
	
	private void animateProgress(final int progress)
	{
		// The Handler uses the calling thread's looper, the main thread here, so the animation
		// runs as a later message rather than inside the lifecycle callback.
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
		// The other question screens in this package inflate this same layout and only change its
		// texts in bindViews.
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
		// Example: with 2 stored, a Yes tap gives 1 != 2 and the answer is sent; with 1 stored,
		// the request is skipped. Either way the next screen opens without waiting for the reply.
		case R.id.btnYes:
			answerChoice=1;
			// only send the answer when it differs from the stored one
			if (YesUApp.dataService.getParentOnActiveDutyOrTransferDone() != 1) {
				sendAnswer();
			}
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentMiletryEducationTrasferApplicationAligibleVideo(), true,
					String.valueOf(21334));
		break;
		// No stores 2 and leads to the not-eligible video screen instead.
		case R.id.btnNo:
			answerChoice=2;
			if (YesUApp.dataService.getParentOnActiveDutyOrTransferDone() != 2) {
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
	 * The request runs without a progress display; requestId goes as the second execute argument
	 * so the response hooks can recognise the reply.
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
	 * Body holds the user id and token from preferences, the answer as a boolean, and each other
	 * listed field as an empty string, the same fields onResponse zeroes locally. While
	 * answerChoice is -1 the answer key is left out. On a JSONException the object built so far is
	 * still returned.
	 */
	private JSONObject buildAnswerJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("UserID", YesUApp.preferenceHelper.getString("userId") + "");
			json.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			if(answerChoice==1)
			{
				json.put("IsParentOnActiveDutyOrTransferDone", true);
			}else
			{
				if(answerChoice==2)
				{
					json.put("IsParentOnActiveDutyOrTransferDone", false);
					// A No answer also sends the not-eligible-video flag empty, matching the local
					// reset of that flag in onResponse.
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
			json.put("HasUserViewedEligibleToTransferVideo","");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	private ResponseProcessor responseListener = new ResponseProcessor() {
		@Override
		public NetworkResponse processResponse(NetworkResponse response) {
			// A reply with another request code becomes null; a failed response passes through
			// without being parsed.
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
			// Expects
			// {"UpdateGettingStartedResult":{"resultStatus":{"Status":…,"StatusMessage":…}}}. A
			// missing Status reads as 0 and counts as failure; a missing nested object throws and
			// is reported as "Json Exception". A null response or result string yields a new
			// failed response.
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
			// Local answers change only after the server confirmed the update, so the skip check
			// in onClick compares against what the server holds.
			if(response != null && response.isSuccess()){
				if(response.getRequestCode() == requestId){
					if(answerChoice ==1)
					{
						YesUApp.dataService.setParentOnActiveDutyOrTransferDone(1);
					}else
					{
						if(answerChoice ==2)
						{
							YesUApp.dataService.setParentOnActiveDutyOrTransferDone(2);
							YesUApp.dataService.setViewedNotEligibleMilitaryVideo(0);
						}
					}
					
					// reset the other stored answers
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
				// Reached for failures and for the null from processResponse; the toast appears
				// only when a response object exists.
				CommonUtils.dismissProgressDialog();
				if(response != null) CommonUtils.showToast(response.getDispMessage(), getActivity());
				} 
		} 
		};    
	   @Override
	   public void onAttach(Context context) {
	   super.onAttach(context);
	   // getActivity() is set once super.onAttach returns; the cast requires the host to be a
	   // MissionsFragmentActivity.
	   missionNumber = ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
	  }
	@Override
	public void onResume() {
		super.onResume();
		// Only a stored 1 or 2 changes a button background; with 0 both buttons keep their layout
		// look.
		if(YesUApp.dataService.getParentOnActiveDutyOrTransferDone()==1)
		{
			yesButton.setBackgroundResource(R.drawable.bg_green_selected);
		}else
		{
			if(YesUApp.dataService.getParentOnActiveDutyOrTransferDone()==2)
			{
				noButton.setBackgroundResource(R.drawable.bg_red_selected);
			}
		}
	}
	/**
	 * On each start the host gets this screen's fragment id before the header refresh is
	 * requested.
	 */
	@Override
	public void onStart() {
		super.onStart();
		 ((MissionsFragmentActivity)getActivity()).setFragmentId(21333);
		 ((MissionsFragmentActivity)getActivity()).updateHeaderForFragment();
	}

}
