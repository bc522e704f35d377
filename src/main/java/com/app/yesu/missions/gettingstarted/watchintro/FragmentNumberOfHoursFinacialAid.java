/*
 * Asks how many hours a counselor spent on financial aid with the user, offered as five ranges
 * stored as 1 to 5, and saves the pick to YesUApp.dataService and the getting-started update
 * service. setupViews seeds selectedOption from the cached hours, and option taps change it. Done
 * writes a changed pick to the cache before sending it and remembers the old value in
 * previousHours. onResponse restores previousHours when the reply fails and rewrites
 * selectedOption when it succeeds. After Done the host activity shows the watch-video completion
 * screen at once.
 */
package com.app.yesu.missions.gettingstarted.watchintro;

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
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.api.ApiTask;
import com.app.yesu.api.NetworkResponse;
import com.app.yesu.api.ResponseProcessor;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.LinkEnabledTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNumberOfHoursFinacialAid extends Fragment implements View.OnClickListener{
	private CustomProgressBar progressBar;
	private TextView numberText;
	/**
	 * Request code for this screen's update call; replies that carry another code are dropped.
	 */
	private int stepId=1;
	private TextView option1View;
	private TextView option2View;
	private TextView option3View;
	private TextView option4View;
	private TextView option5View;
	private Button laterButton=null, doneButton=null;
	/**
	 * 0 means no range is picked; 1 to 5 stand for the five ranges in on-screen order.
	 */
	private int selectedOption=0;
	// Cached answer from before the latest submit, put back if that submit fails.
	private int previousHours=0;
	int questionNumber=0;
	
	/**
	 * Parses the update reply into a success flag, then either restores or confirms the cached
	 * hours.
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
					// A missing UpdateGettingStartedResult or resultStatus throws JSONException,
					// which is reported as Json Exception; a missing Status reads as 0 and fails.
					JSONObject result = jsonObject.getJSONObject("UpdateGettingStartedResult");
					JSONObject resultStatus = result.getJSONObject("resultStatus");
					int status = resultStatus.optInt("Status");
					// Only Status 1 counts as success. Any other status carries StatusMessage to
					// the toast in onResponse.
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
			// Failure puts previousHours back into the cache. Example: with 3 cached, the user
			// picks 5; Done writes 5 and keeps 3, and a failed reply restores 3. The toast is
			// skipped once the fragment has no activity.
			if(response==null || !response.isSuccess()){
				CommonUtils.dismissProgressDialog();
				YesUApp.dataService.setHoursApplyingForAid(previousHours);
				if(response!=null && getActivity()!=null){
					CommonUtils.showToast(response.getDispMessage(), getActivity());
				}
			}else{
				if(response.getRequestCode()==stepId){
					// Rewrites the cache with selectedOption as it reads when the reply arrives.
					YesUApp.dataService.setHoursApplyingForAid(selectedOption);
				}
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Same layout as the confidence question; here the txtIncome views hold the hour ranges.
		View v = inflater.inflate(R.layout.fragment_indepedent_student_income, null);
		return v;
	}
	private void setupViews() {

		LinkEnabledTextView questionText = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		TextView titleText = (TextView) getView().findViewById(R.id.txtTitle);
		titleText.setText("Question 2 of 2");
		questionText.setText("Please estimate the number of hours your school counselor/adviser has spent working with you on finding and applying to financial aid this school year");
		questionText.enableLinks();
		laterButton =(Button) getView().findViewById(R.id.btnLater);
		laterButton.setOnClickListener(this);

		doneButton =(Button) getView().findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);

		option1View = (TextView) getView().findViewById(R.id.txtIncome1);
		option1View.setOnClickListener(this);
		option2View = (TextView) getView().findViewById(R.id.txtIncome2);
		option2View.setOnClickListener(this);
		numberText =(TextView) getView().findViewById(R.id.txtNumber);
		option3View = (TextView) getView().findViewById(R.id.txtIncome3);
		option3View.setOnClickListener(this);
		option4View = (TextView) getView().findViewById(R.id.txtIncome4);
		option4View.setOnClickListener(this);
		option5View = (TextView) getView().findViewById(R.id.txtIncome5);
		option5View.setOnClickListener(this);
		option1View.setText("No time");
		option2View.setText("Less than an hour");
		option3View.setText("1-5 hours");
		option4View.setText("5-10 hours");
		option5View.setText("10+ hours");
		// Only cached values 1 to 5 preselect a range. The confidence question resets the hours to
		// 0 whenever its own answer changes, so this screen then opens with nothing selected and
		// Done refuses until a pick is made.
		if(YesUApp.dataService!=null){
			clearSelection();
			if(YesUApp.dataService.getHoursApplyingForAid()==1){
				option1View.setSelected(true);
				selectedOption=1;
			}else if(YesUApp.dataService.getHoursApplyingForAid()==2){
				option2View.setSelected(true);
				selectedOption=2;
			}else  if(YesUApp.dataService.getHoursApplyingForAid()==3){
				option3View.setSelected(true);
				selectedOption=3;
			}else if(YesUApp.dataService.getHoursApplyingForAid()==4){
				option4View.setSelected(true);
				selectedOption=4;
			}else if(YesUApp.dataService.getHoursApplyingForAid()==5){
				option5View.setSelected(true);
				selectedOption=5;
			}else{
				selectedOption=0;
			}
		}
		
		progressBar =(CustomProgressBar) getView().findViewById(R.id.goalProgress);
		// Progress 50 sits between the first question's 25 and the checkpoint's 100.
		animateProgress(50);

		// Shows the host index plus one, as read in onAttach; index 3 shows 4.
		numberText.setText(""+(questionNumber+1));

	}
	/**
	 * Posted to a Handler on the calling thread, so the animation runs after setup; progressBar
	 * must be set first.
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
	 * Sends the hours body to the service URL plus the update path, without a progress dialog and
	 * tagged with stepId for responseHandler.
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
	 * Sends selectedOption (1 to 5) as the hours value, together with the stored user id and
	 * token; a JSONException is printed and the partial object is returned.
	 */
	private JSONObject buildRequestBody(){
		JSONObject jObj= new JSONObject();
		try {
			jObj.put("UserID", ""+YesUApp.preferenceHelper.getString("userId"));
			jObj.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			jObj.put("HoursSpentOnApplyingToFinacialAID", selectedOption);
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
		// The host must be a MissionsFragmentActivity; its current index feeds numberText.
		questionNumber=((MissionsFragmentActivity) getActivity()).getCurrentIndex();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){

		// Each tap clears all five ranges and selects the tapped one.
		case R.id.txtIncome1:
			clearSelection();
			option1View.setSelected(true);
			selectedOption=1;
			break;
		case R.id.txtIncome2:
			clearSelection();
			option2View.setSelected(true);
			selectedOption=2;
			break;
		case R.id.txtIncome3:
			clearSelection();
			option3View.setSelected(true);
			selectedOption=3;
			break;
		case R.id.txtIncome4:
			clearSelection();
			option4View.setSelected(true);
			selectedOption=4;
			break;
		case R.id.txtIncome5:
			clearSelection();
			option5View.setSelected(true);
			selectedOption=5;
			break;

		// Only adds a calendar event; nothing is saved and this branch does not change the screen.
		case R.id.btnLater:
			CommonUtils.addCalendarEvent(getActivity(), "Question 2 of 2");
			break;
		case R.id.btnDone:
			// With no range picked, Done shows a toast and stays put; otherwise it saves the pick
			// if it changed and moves on.
			if(selectedOption==0){
				CommonUtils.showToast("Oops! You have to choose hours range before completing the step.", getActivity());
			}else{
				// Only a changed answer updates the cache and calls the server. The cache is
				// written before the request and put back to the earlier value if the call fails.
				if(selectedOption!=YesUApp.dataService.getHoursApplyingForAid()){
					previousHours=YesUApp.dataService.getHoursApplyingForAid();
					YesUApp.dataService.setHoursApplyingForAid(selectedOption);
					submitAnswer();
				}
				// Maps the pick back to its label for the analytics user property.
				String vl="";
				if(selectedOption==1){
					vl="No time";
				}else if(selectedOption==2){
					vl="Less than an hour";
				}else if(selectedOption==3){
					vl="1-5 hours";
				}else if(selectedOption==4){
					vl="5-10 hours";
				}else if(selectedOption==5){
					vl="10+ hours";
				}
				// The user property is set and the completion screen is shown at once, whether or
				// not a request went out and whether or not it has replied.
				EventTracker.setUserProperty("Hours Spent On Applying To FinacialAID", vl);
				((MissionsFragmentActivity) getActivity()).showFragment(new FragmentWatchVideoTaskCompleted(), true, String.valueOf(21111));
			}
			break;
		}
	}
	private void clearSelection(){
		option1View.setSelected(false);
		option2View.setSelected(false);
		option3View.setSelected(false);
		option4View.setSelected(false);
		option5View.setSelected(false);
	}
	@Override
	public void onStart() {
		// 21113 is the number the confidence question passes to showFragment when it opens this
		// screen.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21113);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
