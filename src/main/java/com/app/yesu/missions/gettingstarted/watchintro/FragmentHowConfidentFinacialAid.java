/*
 * Shows a five-point question on how confident the user is about completing financial aid
 * applications, and saves the choice both to YesUApp.dataService and to the getting-started update
 * service. The checkpoint flag, set through setCheckpoint, chooses the cached field, the request
 * field, the wording, the progress amount, the title and the next screen. setupViews seeds
 * selectedOption from the cache, and option taps change it. Done writes a changed choice to the
 * cache before sending it and keeps the old value in previousAnswer, which onResponse puts back if
 * the reply fails. Navigation follows Done at once, without waiting for the reply.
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

public class FragmentHowConfidentFinacialAid extends Fragment implements View.OnClickListener{
	private CustomProgressBar progressBar;
	private TextView numberText;
	/**
	 * Sent as the request code, so processResponse drops replies that carry any other code.
	 */
	private int stepId=1;
	private TextView option1View;
	private TextView option2View;
	private TextView option3View;
	private TextView option4View;
	private TextView option5View;
	private Button laterButton=null, doneButton=null;
	/**
	 * 0 means nothing is picked; 1 to 5 match option1View to option5View in order.
	 */
	private int selectedOption=0;
	// Cached answer from before the latest submit, put back if that submit fails.
	private int previousAnswer=0;
	/**
	 * false gives the first-pass question in the Financial Literacy flow; true gives the
	 * Checkpoint question.
	 */
	public boolean checkpoint=false;
	int questionNumber=0;
	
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
			// On failure the cache goes back to previousAnswer, undoing the write Done made before
			// sending. Example: with 2 cached, the user picks 4; Done stores 4 and keeps 2, and a
			// reply with Status 0 sets the cache back to 2 and toasts its StatusMessage. The hours
			// value that Done reset to 0 is not restored here.
			if(response==null || !response.isSuccess()){
				CommonUtils.dismissProgressDialog();
				if(!checkpoint){
					YesUApp.dataService.setConfidentAboutAid(previousAnswer);
				}else{
					YesUApp.dataService.setConfidentAfterAid(previousAnswer);
				}
				if(response!=null){
					CommonUtils.showToast(response.getDispMessage(), getActivity());
				}
			}else{
				// Writes selectedOption, as it reads when the reply arrives, into the field that
				// checkpoint selects.
				if(response.getRequestCode()==stepId){
					if(!checkpoint){
						YesUApp.dataService.setConfidentAboutAid(selectedOption);
					}else{
						YesUApp.dataService.setConfidentAfterAid(selectedOption);
					}
				}

			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Shares its layout with the hours question; the txtIncome views serve as the five
		// confidence options.
		View v = inflater.inflate(R.layout.fragment_indepedent_student_income, null);
		return v;
	}
	private void setupViews() {

		LinkEnabledTextView questionText = (LinkEnabledTextView) getView().findViewById(R.id.txtQuestion);
		TextView titleText = (TextView) getView().findViewById(R.id.txtTitle);
		titleText.setText("Question 1 of 2");
		if(!checkpoint){
			questionText.setText("At this time, how confident are you that you can successfully complete your applications for Financial Aid?");
			questionText.enableLinks();
		}else{
			questionText.setText("How confident are you that you can successfully complete your applications for Financial Aid?");
			questionText.enableLinks();
		}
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
		option1View.setText("Not at all confident");
		option2View.setText("A little confident");
		option3View.setText("Somewhat confident");
		option4View.setText("Fairly confident");
		option5View.setText("Very confident");
		// Any cached value outside 1 to 5, such as 0 when the question was never answered, clears
		// every option and sets selectedOption to 0, so Done asks for a pick.
		int userConfidentValue =0;
		if(!checkpoint){
			userConfidentValue =YesUApp.dataService.getConfidentAboutAid();
		}else{
			userConfidentValue =YesUApp.dataService.getConfidentAfterAid();
		}
		if(YesUApp.dataService!=null){
			clearSelection();
			if(userConfidentValue==1){
				option1View.setSelected(true);
				selectedOption=1;
			}else if(userConfidentValue==2){
				option2View.setSelected(true);
				selectedOption=2;
			}else  if(userConfidentValue==3){
				option3View.setSelected(true);
				selectedOption=3;
			}else if(userConfidentValue==4){
				option4View.setSelected(true);
				selectedOption=4;
			}else if(userConfidentValue==5){
				option5View.setSelected(true);
				selectedOption=5;
			}else{
				selectedOption=0;
			}
		}
		progressBar =(CustomProgressBar) getView().findViewById(R.id.goalProgress);
		// Outside the checkpoint the screen shows the index plus one with the bar at 25; at the
		// checkpoint it shows the index as is with the bar at 100. Example: index 3 gives 4 and
		// 25, or 3 and 100.
		if(!checkpoint){
			numberText.setText(""+(questionNumber+1));
			animateProgress(25);
		}else{
			numberText.setText(""+questionNumber);
			animateProgress(100);
		}

	}
	/**
	 * Posted to a Handler on the calling thread, so the animation runs after setup finishes;
	 * progressBar must be assigned first.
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
	 * Sends buildRequestBody to the service URL plus the getting-started update path, with no
	 * progress dialog and tagged with stepId; responseHandler receives the reply.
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
	 * Outside the checkpoint the body carries the confidence value and an hours value of 0, which
	 * matches the local hours reset Done makes; at the checkpoint it carries only the after-aid
	 * confidence. A JSONException is printed and the partly built object is sent.
	 */
	private JSONObject buildRequestBody(){
		JSONObject jObj= new JSONObject();
		try {
			jObj.put("UserID", ""+YesUApp.preferenceHelper.getString("userId"));
			jObj.put("UserToken", YesUApp.preferenceHelper.getString("userToken"));
			if(!checkpoint){
				jObj.put("HowConfidentAboutFinancialAID", selectedOption);
				jObj.put("HoursSpentOnApplyingToFinacialAID", 0);

			}else{
				jObj.put("HowConfidentAboutAfterFinancialAID", selectedOption);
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
		// The host must be a MissionsFragmentActivity or this cast throws; the index feeds
		// numberText in setupViews.
		questionNumber=((MissionsFragmentActivity) getActivity()).getCurrentIndex();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){

		// Each option tap clears all five options and selects the tapped one, so at most one
		// option shows as selected and it matches selectedOption.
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

		// This branch only adds a calendar event; it saves nothing and does not navigate.
		case R.id.btnLater:
			CommonUtils.addCalendarEvent(getActivity(), "Question 1 of 2");
			break;

		case R.id.btnDone:
			if(selectedOption==0){
				CommonUtils.showToast("Oops, You have to choose at least one option to complete the step.", getActivity());
			}else{
				// existingAnswer is read from the same field the reply will later write, chosen by
				// checkpoint.
				int existingAnswer=0;
				if(!checkpoint){
					existingAnswer=YesUApp.dataService.getConfidentAboutAid();
				}else{
					existingAnswer=YesUApp.dataService.getConfidentAfterAid();
				}
				// Only a changed answer updates the cache and calls the server. The cache is
				// written before the request goes out and put back if the call fails. Setting hours
				// to 0 makes the hours question open with nothing selected.
				if(selectedOption!=existingAnswer){
					previousAnswer=existingAnswer;
					if(!checkpoint){
						YesUApp.dataService.setHoursApplyingForAid(0);
						YesUApp.dataService.setConfidentAboutAid(selectedOption);
					}else{
						YesUApp.dataService.setConfidentAfterAid(selectedOption);
					}
					submitAnswer();
				}
				// Turns the pick back into its option label for the analytics user property;
				// selectedOption is 1 to 5 here because 0 was rejected above.
				String vl="";
				if(selectedOption==1){
					vl="Not at all confident";
				}else if(selectedOption==2){
					vl="A little confident";
				}else if(selectedOption==3){
					vl="Somewhat confident";
				}else if(selectedOption==4){
					vl="Fairly confident";
				}else if(selectedOption==5){
					vl="Very confident";
				}
				// Moves on without waiting for the reply: to the hours question in the normal
				// flow, or to the did-you-learn question at the checkpoint.
				if(!checkpoint){
					EventTracker.setUserProperty("How Confident About FinancialAID", vl);
					((MissionsFragmentActivity) getActivity()).showFragment(new FragmentNumberOfHoursFinacialAid(), true, String.valueOf(21113));
				}else{
					EventTracker.setUserProperty("How Confident About After FinancialAID", vl);
					((MissionsFragmentActivity) getActivity()).showFragment(new FragmentDidLearnToApplyFinacialAid(), true, String.valueOf(21114));
				}
			}
			break;
		}
	}

	/**
	 * Deselects all five options; callers then select one.
	 */
	private void clearSelection(){
		option1View.setSelected(false);
		option2View.setSelected(false);
		option3View.setSelected(false);
		option4View.setSelected(false);
		option5View.setSelected(false);
	}
	/**
	 * Must be called before the views are set up. setupViews, onStart, Done and onResponse all
	 * branch on this flag.
	 */
	public void setCheckpoint(boolean checkpoint) {
		this.checkpoint = checkpoint;
	}
	@Override
	public void onStart() {
		// Registers id 21112 with the host and refreshes its header before the title is set from
		// checkpoint.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(21112);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
		if(!checkpoint){
			((MissionsFragmentActivity) getActivity()).setTitle("Financial Literacy");
		}else{
			((MissionsFragmentActivity) getActivity()).setTitle("Checkpoint");
		}
	}
}
