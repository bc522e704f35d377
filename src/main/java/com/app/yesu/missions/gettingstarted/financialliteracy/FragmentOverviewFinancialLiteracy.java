/*
 * Shows the overview screen of the financial literacy task. After the activity is created, it
 * binds its views and reads two video-viewed flags from the shared StudentSurvey in
 * YesUApp.dataService to pick one of three states: 1 is not started, 2 is in progress and 3 is
 * completed. Each state toggles layouts and sets the labels and the button, and the first two
 * states also draw a row of progress dots. getMissionState also fills leftOffStepText, which
 * showInProgressState reads, so a state check must run before that display. The button reopens the
 * first video when the task is completed, and otherwise goes through openNextStep.
 */
package com.app.yesu.missions.gettingstarted.financialliteracy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.model.StudentSurvey;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;

public class FragmentOverviewFinancialLiteracy extends Fragment implements View.OnClickListener {
	
	private TextView tapToStartLabel;
	
	private LinearLayout missionCompletedLayout= null;
	private LinearLayout missionInProgressLayout= null;
	private LinearLayout goalProgressLayout= null;
	private LinearLayout leftStepLayout= null;
	private Button reviewOrContinueButton= null;
	private ImageView missionStartedImage = null;
	private RelativeLayout deadlineLayout;
	private RelativeLayout topWithDeadlineLayout;
	
	private TextView informationLabel = null;
	private TextView youLeftLabel = null;
	private TextView leftStepLabel = null;
	private TextView missionStatusLabel = null;
	private TextView deadlineInfoLabel = null;
	
	// strings
	private String leftOffStepText = "";
	/**
	 * Number of dots in the progress row. A percentage is scaled to it, so 50% fills 5 of the 10
	 * dots.
	 */
	private static int dotCount = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With a null parent, the root element's layout_* attributes in the XML are not applied.
		View rootView = inflater.inflate(
				R.layout.fragment_task_overview, null);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bindViews needs getView(), which is only non-null after onCreateView has returned a
		// view.
		bindViews();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		((MissionsFragmentActivity)getActivity()).setFragmentId(214);
		((MissionsFragmentActivity)getActivity()).updateHeaderForFragment();
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
		case R.id.btnReviewOrContinue:
			
			// State 3 means both videos were viewed, so review starts again at step 1 with tag
			// 2141. The return keeps openNextStep from also running.
			boolean task1Completed = (getMissionState() == 3);
			// if task is completed
			if(task1Completed){
				EventTracker.trackReviewSteps("Financial Literacy");
				((MissionsFragmentActivity)getActivity()).showFragment(new FragmentExplainCOA(),true,String.valueOf(2141));
				return;
			}
			
			// Reached for states 1 and 2.
			openNextStep();
			break;
			
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}
	
	/* function to get state of task.
	 * NOT_STARTED : not started (return 1)
	 * IN_PROGRESS : started, but not completed (return 2)
	 * COMPLETED : started and completed. (return 3)
	 */
	private int getMissionState(){
		// Stays 1 when dataService is null, and leftOffStepText is then left unchanged. If video 3
		// is flagged but video 2 is not, the outer else runs and the state is still 1.
		int taskState = 1;
		if(YesUApp.dataService!=null){
			StudentSurvey ssurvey = YesUApp.dataService;
			
			if(ssurvey.getGsVideo2Viewed() == 1){
				if(ssurvey.getGsVideo3Viewed()==1){
					taskState = 3;// task completed.
				} else {
					taskState = 2; // task started but not completed
					// Side effect: showInProgressState reads this text, so this method must run
					// before it.
					leftOffStepText = "Step 2 [Video]Review costs breakdown";
				}
			} else {
				leftOffStepText = "Step 1 [Video]Explain COA";
			}
		}
		
		return taskState;
	}
	
	// function to show not started state
	@SuppressLint("NewApi")
	private void showNotStartedState(){
		
		missionInProgressLayout.setVisibility(View.VISIBLE);
		topWithDeadlineLayout.setVisibility(View.VISIBLE);
		goalProgressLayout.setVisibility(View.VISIBLE);
		missionStatusLabel.setVisibility(View.VISIBLE);
		missionStartedImage.setVisibility(View.GONE);
		// Shown only in this state, because bindViews hides it by default.
		tapToStartLabel.setVisibility(View.VISIBLE);
		reviewOrContinueButton.setText(getResources().getString(R.string.getstarted));	
		leftStepLayout.setVisibility(View.VISIBLE);
		youLeftLabel.setVisibility(View.GONE);
		leftStepLabel.setText(getResources().getString(R.string.made_no_change));
		reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.green));
		missionStatusLabel.setText(getResources().getString(R.string.task_progress));
		// With indication 1, renderProgressDots colours dot 0 pink with the "you are here" label
		// and leaves dots 1 to 9 grey.
		renderProgressDots(1, dotCount, false);
	}
	
	// function to show in progress  status.
	@SuppressLint("NewApi")
	private void showInProgressState(){
		
		missionInProgressLayout.setVisibility(View.VISIBLE);
		topWithDeadlineLayout.setVisibility(View.VISIBLE);
		goalProgressLayout.setVisibility(View.VISIBLE);
		missionStatusLabel.setVisibility(View.VISIBLE);
		leftStepLayout.setVisibility(View.VISIBLE);
		reviewOrContinueButton.setText(getResources().getString(R.string.continue_btn));
		youLeftLabel.setText(getResources().getString(R.string.you_left_off));
		leftStepLabel.setText(leftOffStepText);
		missionStatusLabel.setText(getResources().getString(R.string.task_progress));
		reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.green));
		int progress = getProgressPercent();
		// For state 2, getProgressPercent returns 50, so 10 * 50 / 100 = 5 dots. The integer
		// arithmetic already truncates before Math.round sees the value.
		int indications = Math.round(dotCount * progress / 100);
		renderProgressDots(indications, dotCount, false);
		
	}
	
	
	// function to show completed state of mission
	@SuppressLint("NewApi")
	private void showCompletedState(){
		
		// Only the completed layout, the header, the status and the button are set here. The
		// progress row and the left-off views keep the visibility they were inflated with.
		topWithDeadlineLayout.setVisibility(View.VISIBLE);
		missionCompletedLayout.setVisibility(View.VISIBLE);
		reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(),R.color.orange));
		missionStatusLabel.setText(getResources().getString(R.string.task_complete));
		reviewOrContinueButton.setText(getResources().getString(R.string.review_step));
		
	}
	
	
	
	// bind views
	private void bindViews(){
			
			missionCompletedLayout = (LinearLayout)getView().findViewById(R.id.linMissionCompleted);
			missionInProgressLayout = (LinearLayout)getView().findViewById(R.id.linMissionInProgress);
			goalProgressLayout = (LinearLayout)getView().findViewById(R.id.linGoalProgress);
			deadlineLayout = (RelativeLayout) getView().findViewById(R.id.relDeadline);
			tapToStartLabel = (TextView) getView().findViewById(R.id.txtTapStart);	
			// Hidden by default, and only showNotStartedState makes it visible again.
			tapToStartLabel.setVisibility(View.GONE);
			topWithDeadlineLayout = (RelativeLayout)getView().findViewById(R.id.relTopWithDeadline);
			topWithDeadlineLayout.setBackgroundResource(R.drawable.bg_financial_literacy_overview);
			
			leftStepLayout = (LinearLayout) getView().findViewById(R.id.linLeftStep);
	
			deadlineInfoLabel = (TextView)getView().findViewById(R.id.txtInfoWithDeadline);
			
			// Replaces any text the layout gives this label.
			deadlineInfoLabel.setText("Tuition, books, rent, food….we get it! College can strain your piggy bank. The good news is that you can cover these costs with the assistance of financial aid. Take a minute to learn more in our next two videos.");
	
			informationLabel =(TextView) getView().findViewById(R.id.txtInformation);
			reviewOrContinueButton = (Button)getView().findViewById(R.id.btnReviewOrContinue);
			reviewOrContinueButton.setOnClickListener(this);
			missionStartedImage = (ImageView)getView().findViewById(R.id.imgMissionStarted);
			youLeftLabel = (TextView) getView().findViewById(R.id.txtYouLeft);
			leftStepLabel = (TextView) getView().findViewById(R.id.txtLeftStep);
			missionStatusLabel = (TextView) getView().findViewById(R.id.txtMissionStatus);
			
			// Each comparison calls getMissionState again, which re-reads dataService and rewrites
			// leftOffStepText. Since it only returns 1, 2 or 3, exactly one branch runs.
			if(getMissionState() == 1){
				showNotStartedState();
			} else if(getMissionState() == 2){
				showInProgressState();
			} else if(getMissionState() == 3){
				showCompletedState();
			}
	
	}	
	
	/**
	 * Mirrors getMissionState as a percentage: 0 for not started or a null dataService, 50 once
	 * video 2 is viewed, and 100 once video 3 is also viewed.
	 */
	public static int getProgressPercent(){
		if(YesUApp.dataService!=null){
			StudentSurvey ssurvey = YesUApp.dataService;
			
			if(ssurvey.getGsVideo2Viewed() == 1){
				if(ssurvey.getGsVideo3Viewed()==1){
					return 100;// task completed.
				} else {
					return 50;
				}
			} 
			return 0;
		} else return 0;
		
	}
	
	/**
	 * Rebuilds a row of `maximum` dot views. Dots before index `indication` are green, the dot at
	 * indication-1 is pink with its label visible, and the rest are grey. For example, indication
	 * 5 with maximum 10 gives green dots 0 to 3, a pink dot 4 and grey dots 5 to 9.
	 */
	private void renderProgressDots(int indication, int maximum, boolean taskCompleted){
		
		// Clearing first keeps repeated renders from appending a second row.
		goalProgressLayout.removeAllViews();
		
		for(int i = 0; i < maximum; i++) {
			
            View multicirclesview = getActivity().getLayoutInflater().inflate(R.layout.view_tooltip, null);
            ImageView img = (ImageView) multicirclesview.findViewById(R.id.imgProgress);
            TextView txt = (TextView) multicirclesview.findViewById(R.id.txtProgress);
            txt.setText(getResources().getString(R.string.you_are_here));
            txt.setVisibility(View.INVISIBLE);
            
            if(i < indication){
				img.setImageDrawable(getResources().getDrawable(R.drawable.bg_circle_indicator_selected));
				img.setColorFilter(CommonUtils.getColor(getActivity(), R.color.green));
            	
            } else {
            	img.setImageDrawable(getResources().getDrawable(R.drawable.bg_circle_indicator_non_selected));
                img.setColorFilter(CommonUtils.getColor(getActivity(), R.color.goal_no_progress));
            }
            
            // When indication is 0 no index matches, so no dot is marked.
            if((i == (indication-1))){
            	
            	txt.setVisibility(View.VISIBLE);
            	img.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bg_circle_indicator_selected));
                img.setColorFilter(CommonUtils.getColor(getActivity(), R.color.pink));
            }
            
            LinearLayout.LayoutParams paramForImageView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            
            // With no progress, the label is removed entirely and dimension-based spacing is used.
            // Otherwise each item gets -65 px side margins, so neighbouring items overlap.
            if(indication == 0){
            	txt.setVisibility(View.GONE);
            	paramForImageView.setMargins((int)getResources().getDimension(R.dimen.progress_space), 0, (int)getResources().getDimension(R.dimen.progress_space), 0);
            } else {
            	paramForImageView.setMargins(- 65, 0,  - 65 , 0);
            }
            
            goalProgressLayout.addView(multicirclesview, paramForImageView);
        }
		
	}
	
	// open next step
	private void openNextStep(){
		
		// No navigation happens when dataService is null.
		if(YesUApp.dataService!=null) {
		
			StudentSurvey ssurvey = YesUApp.dataService;
			
			((MissionsFragmentActivity)getActivity()).showFragment(new FragmentExplainCOA(),true,String.valueOf(2141));
	
			if(ssurvey.getGsVideo2Viewed() == 1){
				((MissionsFragmentActivity)getActivity()).showFragment(new FragmentReviewCostBreakDown(),true,String.valueOf(21412));
			}
		}
	}	


}
