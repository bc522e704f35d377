/*
 * Builds the Personal Info overview card from the answers held in YesUApp.dataService. When the
 * activity is created, initViews looks up the views and asks getCurrentStep whether the flow is
 * unstarted, partly answered or finished, and one of the three show methods styles the card. The
 * start and continue states draw ten markers through renderProgress. getCurrentStep and
 * getSocialMediaStep write statusMessage as a side effect, and showContinueState displays it, so
 * the step must be computed before that state is shown. A button click re-reads the answers and
 * either reopens the first question for review or stacks the question screens up to the first
 * unanswered one.
 */
package com.app.yesu.missions.gettingstarted.personalinfo;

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

/**
 * Overview card for the Personal Info task. It reads the answers in YesUApp.dataService to
 * decide whether to offer start, continue or review, how far the progress markers reach, and which
 * question screens to reopen.
 */
public class FragmentOverviewPersonalInfo extends Fragment implements View.OnClickListener
{
	private LinearLayout missionCompletedLayout=null,missionInProgressLayout=null, goalProgressLayout = null;
	private Button reviewOrContinueButton = null;
	private ImageView missionStartedImage = null;
	private RelativeLayout deadlineLayout = null,topWithDeadlineLayout=null;
	private LinearLayout leftStepLayout=null;
	private TextView tapToStartText,informationText=null,youLeftText=null,leftStepText=null,missionStatusText=null,infoWithDeadlineText=null;
	/**
	 * Holds the label of the question where the user stopped. Only getCurrentStep and
	 * getSocialMediaStep write it, and only showContinueState reads it, so it is stale until
	 * getCurrentStep has run.
	 */
	private String statusMessage="";
	/**
	 * Number of markers drawn by renderProgress, and the divisor that turns the percentage from
	 * getOverallProgress into a marker count.
	 */
	private static int totalGoalSteps =10;

	/**
	 * Public constructor to create fragment object.
	 */
	public FragmentOverviewPersonalInfo() 
	{
		//empty implementation
	}

	/**
	 * Rebuilds the marker row from scratch: markers before index currentProgress are filled green,
	 * the rest are grey, and the one at currentProgress - 1 is turned pink and shows the "you are
	 * here" label. For example, renderProgress(3, 10) gives indexes 0 and 1 green, 2 pink with
	 * label, and 3 to 9 grey.
	 */
	private void renderProgress(int currentProgress, int totalProgress) 
	{
		// Clearing first keeps a second render from appending another row of markers after the old
		// one.
		goalProgressLayout.removeAllViews();
		
		for (int i = 0; i < totalProgress; i++) 
		{
			View progressView = getActivity().getLayoutInflater().inflate(R.layout.view_tooltip, null);
			ImageView progressMarker = (ImageView) progressView.findViewById(R.id.imgProgress);
			TextView progressText = (TextView)progressView.findViewById(R.id.txtProgress);
			progressText.setText(getResources().getString(R.string.you_are_here));
			progressText.setVisibility(View.INVISIBLE);

			if (i < currentProgress) 
			{
				progressMarker.setImageDrawable(getResources().getDrawable(R.drawable.bg_circle_indicator_selected));
				progressMarker.setColorFilter(CommonUtils.getColor(getActivity(), R.color.green));
			}
			else 
			{
				progressMarker.setImageDrawable(getResources().getDrawable(R.drawable.bg_circle_indicator_non_selected));
				progressMarker.setColorFilter(CommonUtils.getColor(getActivity(), R.color.goal_no_progress));
			}

			// This runs after the green/grey choice, so it overrides the last filled marker. When
			// currentProgress is 0, no index matches and no marker is labelled.
			if (i == currentProgress - 1) 
			{
				progressText.setVisibility(View.VISIBLE);
				progressMarker.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bg_circle_indicator_selected));
				progressMarker.setColorFilter(CommonUtils.getColor(getActivity(), R.color.pink));
			}

			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// With no progress the labels are removed entirely and markers get the progress_space
			// dimension on each side. Otherwise a fixed -65 pixel margin on each side pulls
			// neighbouring markers toward each other.
			if(currentProgress==0)
			{
				progressText.setVisibility(View.GONE);
				layoutparams.setMargins((int)getResources().getDimension(R.dimen.progress_space), 0, (int)getResources().getDimension(R.dimen.progress_space), 0);
			}
			else
			{
				layoutparams.setMargins(-65, 0, -65, 0);
			}
			
			goalProgressLayout.addView(progressView, layoutparams);
		}
	}
	
	/**
	 * Returns a completion percentage by walking the same question tree as getCurrentStep, so the
	 * two must change together. It returns 0 when dataService is null or the immigration status is
	 * not 1, 2 or 3. It returns 25, 50 or 75 when the flow stops at the green card, I-94 or DACA
	 * question. Otherwise it returns getSocialMediaProgress, which is 80, 85 or 100.
	 */
	public static int getOverallProgress()
	{
		int overallStep=0;
		if(YesUApp.dataService!=null)
		{
			StudentSurvey studentData=YesUApp.dataService;
			if(studentData.getImmigrationStatus()==1)
			{
				overallStep=getSocialMediaProgress();	
			}
			else if(studentData.getImmigrationStatus()==2)
			{
				overallStep=getSocialMediaProgress();
				
			}
			else if(studentData.getImmigrationStatus()==3)
			{
				if(studentData.getHasGreenCard()==1)
				{
					overallStep=getSocialMediaProgress();
				}
				else if(studentData.getHasGreenCard()==2)
				{
					if(studentData.getHasI94InPassport()==1)
					{
						overallStep=getSocialMediaProgress();
					}
					else if(studentData.getHasI94InPassport()==2)
					{
						if(studentData.getGrantedDacaAndSsn()==1)
						{
							overallStep=getSocialMediaProgress();
						}
						else if(studentData.getGrantedDacaAndSsn()==2)
						{
							overallStep=getSocialMediaProgress();
						}
						else
						{
							// Status 3, no green card and I-94 answered 2, but the DACA question
							// is neither 1 nor 2.
							overallStep=75;
						}
					}
					else
					{
						overallStep=50;
					}
				}
				else
				{
					overallStep=25;
				}
			}
		}
		return overallStep;
	}
	
	/**
	 * Requires YesUApp.dataService to be non-null. Returns 100 when the account question was
	 * answered 2, or answered 1 with a Twitter or Instagram id. Returns 85 when answered 1 with
	 * both ids empty, and 80 for any other value.
	 */
	public static int getSocialMediaProgress()
	{
		int percentage=100;
		if(YesUApp.dataService.getSocialMediaAccount()==1)
		{
			if(CommonUtils.isEmpty(YesUApp.dataService.getTwitterId()) && CommonUtils.isEmpty(YesUApp.dataService.getInstagramId()))
			{
				percentage=85;
			}
			else
			{
				percentage=100;
			}
		}
		else if(YesUApp.dataService.getSocialMediaAccount()==2)
		{
			percentage=100;    
		}
		else
		{
			percentage=80;
		}
		
		return percentage;
	}
	
	/**
	 * Method to init views for Fragment.
	 */
	private void initViews() 
	{
		// Needs getView to be non-null, which holds once onCreateView has returned;
		// onActivityCreated calls this method.
		missionCompletedLayout=(LinearLayout)getView().findViewById(R.id.linMissionCompleted);
		missionInProgressLayout = (LinearLayout)getView().findViewById(R.id.linMissionInProgress);
		goalProgressLayout = (LinearLayout)getView().findViewById(R.id.linGoalProgress);
		deadlineLayout = (RelativeLayout)getView().findViewById(R.id.relDeadline);
		tapToStartText = (TextView)getView().findViewById(R.id.txtTapStart);
		// Hidden by default; only showStartState makes the tap-to-start hint visible.
		tapToStartText.setVisibility(View.GONE);
		topWithDeadlineLayout=(RelativeLayout)getView().findViewById(R.id.relTopWithDeadline);
		topWithDeadlineLayout.setBackgroundResource(R.drawable.bg_personal_info_overview);
		
		leftStepLayout=(LinearLayout)getView().findViewById(R.id.linLeftStep);
		infoWithDeadlineText=(TextView)getView().findViewById(R.id.txtInfoWithDeadline);
		// This literal replaces whatever text the layout defines for this view.
		infoWithDeadlineText.setText("We know you are a busy student, and want to make sure you complete the financial aid process ASAP! Let's dive in by determining your federal aid eligibility with a few questions.");
		
		informationText=(TextView)getView().findViewById(R.id.txtInformation);
		reviewOrContinueButton = (Button)getView().findViewById(R.id.btnReviewOrContinue);
		reviewOrContinueButton.setOnClickListener(this);
		missionStartedImage=(ImageView)getView().findViewById(R.id.imgMissionStarted);
		youLeftText=(TextView)getView().findViewById(R.id.txtYouLeft);
		leftStepText=(TextView)getView().findViewById(R.id.txtLeftStep);
		missionStatusText=(TextView)getView().findViewById(R.id.txtMissionStatus);
		
		// getCurrentStep only returns 1, 2 or 3. Each call recomputes the step and rewrites
		// statusMessage with the same value, so statusMessage is set before showContinueState
		// reads it.
		if(getCurrentStep()==1)
		{
			showStartState();
		}
		else if(getCurrentStep()==2)
		{
			showContinueState();
		}
		else if(getCurrentStep()==3)
		{
			showReviewState();
		}
	}

	/**
	 * Ignores statusMessage: it shows the fixed "made no change" text and hides the "you left off"
	 * prefix. renderProgress(1, 10) makes the first marker pink and labelled.
	 */
	private void showStartState()
	{
		missionInProgressLayout.setVisibility(View.VISIBLE);
		topWithDeadlineLayout.setVisibility(View.VISIBLE);
		goalProgressLayout.setVisibility(View.VISIBLE);
		missionStatusText.setVisibility(View.VISIBLE);
		missionStartedImage.setVisibility(View.GONE);
		tapToStartText.setVisibility(View.VISIBLE);
		reviewOrContinueButton.setText(getResources().getString(R.string.getstarted));
		leftStepLayout.setVisibility(View.VISIBLE);
		youLeftText.setVisibility(View.GONE);
		leftStepText.setText(getResources().getString(R.string.made_no_change));
		reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.green));
		missionStatusText.setText(getResources().getString(R.string.task_progress));
		renderProgress(1,totalGoalSteps);
	}
	
	private void showContinueState()
	{
		missionInProgressLayout.setVisibility(View.VISIBLE);
		topWithDeadlineLayout.setVisibility(View.VISIBLE);
		goalProgressLayout.setVisibility(View.VISIBLE);
		leftStepLayout.setVisibility(View.VISIBLE);
		missionStatusText.setVisibility(View.VISIBLE);
		reviewOrContinueButton.setText(getResources().getString(R.string.continue_btn));
		youLeftText.setText(getResources().getString(R.string.you_left_off));
		leftStepText.setText(statusMessage);
		missionStatusText.setText(getResources().getString(R.string.task_progress));
		reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.green));
		// The integer division runs before Math.round, so the marker count is truncated. For
		// example, 85 gives 850 / 100 = 8 of 10 markers, 75 gives 7, and 25 gives 2.
		renderProgress(Math.round((getOverallProgress()*totalGoalSteps)/100),totalGoalSteps);
	}
	
	/**
	 * Unlike the other two states, it leaves the progress row, the in-progress layout and the step
	 * text as the layout file defines them, and only reveals the completed layout with an orange
	 * review button.
	 */
	private void showReviewState()
	{
		topWithDeadlineLayout.setVisibility(View.VISIBLE);
		missionCompletedLayout.setVisibility(View.VISIBLE);
		reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.orange));
		reviewOrContinueButton.setText(getResources().getString(R.string.review_step));
	}
	
	/**
	 * Returns 1 to start, 2 to continue or 3 to review the task.
	 */
	private int getCurrentStep()
	{
		int step;
		
		// A null dataService yields step 1 without touching statusMessage. An immigration status
		// outside 1 to 3 also yields 1 but sets the "Step 1" message.
		if(YesUApp.dataService!=null)
		{
			StudentSurvey studentData=YesUApp.dataService;
			if(studentData.getImmigrationStatus()==1)
			{
				step=getSocialMediaStep();
			}
			else if(studentData.getImmigrationStatus()==2)
			{
				step=getSocialMediaStep();
				
			}
			else if(studentData.getImmigrationStatus()==3)
			{
				if(studentData.getHasGreenCard()==1)
				{
					step=getSocialMediaStep();
				}
				else if(studentData.getHasGreenCard()==2)
				{
					if(studentData.getHasI94InPassport()==1)
					{
						step=getSocialMediaStep();
					}
					else if(studentData.getHasI94InPassport()==2)
					{
						if(studentData.getGrantedDacaAndSsn()==1)
						{
							step=getSocialMediaStep();
						}
						else if(studentData.getGrantedDacaAndSsn()==2)
						{
							step=getSocialMediaStep();
						}
						else
						{
							// DACA answer is neither 1 nor 2, so the flow is in progress at that
							// question. The string is shown as the place the user left off.
							step=2;
							statusMessage="DACA question";
						}
					}
					else
					{
						step=2;
						statusMessage="i-94 question";
					}
				}
				else
				{
					step=2;
					statusMessage="Green card question";
				}
			}
			else
			{
				step=1;
				statusMessage="Step 1 Personal Info";
			}
		}
		else
		{
			step=1;
		}
		
		return step;
	}
	
	
	/**
	 * Shows the question screens one after another in question order, so the last one shown is the
	 * first unanswered question or the final social media screen. Screens are tagged 2121 for
	 * legal status, 212122 for green card, 212123 for I-94 and 212124 for the document question.
	 * The branches mirror getCurrentStep. Nothing is shown when dataService is null.
	 */
	private void openCurrentStep()
	{
		if(YesUApp.dataService!=null)
		{
			StudentSurvey studentData=YesUApp.dataService;
			if(studentData.getImmigrationStatus()==1)
			{
				FragmentUSLegalStatus fragUSLegal = new FragmentUSLegalStatus();
				((MissionsFragmentActivity) getActivity()).showFragment(fragUSLegal, true, String.valueOf(2121));
				openSocialMediaScreens();
			}
			else if(studentData.getImmigrationStatus()==2)
			{
				FragmentUSLegalStatus fragUSLegal = new FragmentUSLegalStatus();
				((MissionsFragmentActivity) getActivity()).showFragment(fragUSLegal, true, String.valueOf(2121));
				openSocialMediaScreens();
			}
			else if(studentData.getImmigrationStatus()==3)
			{
				if(studentData.getHasGreenCard()==1)
				{
					FragmentUSLegalStatus fragUSLegal = new FragmentUSLegalStatus();
					((MissionsFragmentActivity) getActivity()).showFragment(fragUSLegal, true, String.valueOf(2121));
					
					FragmentNotSureGreencard fragNotSureGreen = new FragmentNotSureGreencard();
					((MissionsFragmentActivity) getActivity()).showFragment(fragNotSureGreen, true, String.valueOf(212122));
					
					openSocialMediaScreens();
				}
				else if(studentData.getHasGreenCard()==2)
				{
					FragmentUSLegalStatus fragUSLegal = new FragmentUSLegalStatus();
					((MissionsFragmentActivity) getActivity()).showFragment(fragUSLegal, true, String.valueOf(2121));
					
					FragmentNotSureGreencard fragNotSureGreen = new FragmentNotSureGreencard();
					((MissionsFragmentActivity) getActivity()).showFragment(fragNotSureGreen, true, String.valueOf(212122));
					
					if(studentData.getHasI94InPassport()==1)
					{
						FragmentNotSurei94 fragNotSurei94 = new FragmentNotSurei94();
						((MissionsFragmentActivity) getActivity()).showFragment(fragNotSurei94, true, String.valueOf(212123));
						openSocialMediaScreens();
					}
					else if(studentData.getHasI94InPassport()==2)
					{
						FragmentNotSurei94 fragNotSurei94 = new FragmentNotSurei94();
						((MissionsFragmentActivity) getActivity()).showFragment(fragNotSurei94, true, String.valueOf(212123));
						
						if(studentData.getGrantedDacaAndSsn()==1)
						{
							FragmentNotSureDocument fragNotSureDocument = new FragmentNotSureDocument();
							((MissionsFragmentActivity) getActivity()).showFragment(fragNotSureDocument, true, String.valueOf(212124));
							openSocialMediaScreens();
						}
						else if(studentData.getGrantedDacaAndSsn()==2)
						{
							FragmentNotSureDocument fragNotSureDocument = new FragmentNotSureDocument();
							((MissionsFragmentActivity) getActivity()).showFragment(fragNotSureDocument, true, String.valueOf(212124));
							openSocialMediaScreens();
						}
						else
						{
							// DACA unanswered: the chain ends at the document screen and the
							// social media screens are not added.
							FragmentNotSureDocument fragNotSureDocument = new FragmentNotSureDocument();
							((MissionsFragmentActivity) getActivity()).showFragment(fragNotSureDocument, true, String.valueOf(212124));
						}
					}
					else
					{
						// I-94 answer is neither 1 nor 2: the chain stops at the I-94 screen.
						FragmentNotSurei94 fragNotSurei94 = new FragmentNotSurei94();
						((MissionsFragmentActivity) getActivity()).showFragment(fragNotSurei94, true, String.valueOf(212123));
					}
				}
				else
				{
					// Green card answer is neither 1 nor 2: only the legal status and green card
					// screens are shown.
					FragmentUSLegalStatus fragUSLegal = new FragmentUSLegalStatus();
					((MissionsFragmentActivity) getActivity()).showFragment(fragUSLegal, true, String.valueOf(2121));
					FragmentNotSureGreencard fragNotSureGreen = new FragmentNotSureGreencard();
					((MissionsFragmentActivity) getActivity()).showFragment(fragNotSureGreen, true, String.valueOf(212122));
				}
			}
			else
			{
				// Immigration status outside 1 to 3 reopens just the first question.
				FragmentUSLegalStatus fragUSLegal = new FragmentUSLegalStatus();
				((MissionsFragmentActivity) getActivity()).showFragment(fragUSLegal, true, String.valueOf(2121));
			}
		}
	}
	
	/**
	 * Requires a non-null YesUApp.dataService. Returns 3 when the social media question is
	 * settled (answer 2, or answer 1 with at least one id). Otherwise returns 2 and sets
	 * statusMessage for the continue state.
	 */
	public int getSocialMediaStep()
	{
		int step=2;
		if(YesUApp.dataService.getSocialMediaAccount()==1)
		{
			if(CommonUtils.isEmpty(YesUApp.dataService.getTwitterId()) && CommonUtils.isEmpty(YesUApp.dataService.getInstagramId()))
			{
				step=2;
				// Answered yes but neither id was entered; the message differs from the unanswered
				// case below so the continue state names the exact gap.
				statusMessage="Add Social Media";
			}
			else
			{
				step=3;
			}
		}
		else if(YesUApp.dataService.getSocialMediaAccount()==2)
		{
			step=3;    
		}
		else
		{
			step=2;
			statusMessage="Social Media";
		}
		
		return step;
	}
	
	/**
	 * Requires a non-null YesUApp.dataService. Pushes the account question, and only when the
	 * answer is 1 pushes the account details screen on top of it.
	 */
	public void openSocialMediaScreens()
	{
		// The account question is always shown. The details screen is added only for answer 1.
		// Both use tag 212123, the same tag as the I-94 screen.
		FragmentHaveSoicalMediaAccount fragHaveSoicalMediaAccount = new FragmentHaveSoicalMediaAccount();
		((MissionsFragmentActivity) getActivity()).showFragment(fragHaveSoicalMediaAccount, true, String.valueOf(212123));
		
		if(YesUApp.dataService.getSocialMediaAccount()==1)
		{
			FragmentSoicalMediaAccount fragSoicalMediaAccount = new FragmentSoicalMediaAccount();
			((MissionsFragmentActivity) getActivity()).showFragment(fragSoicalMediaAccount, true, String.valueOf(212123));
		}
		else if(YesUApp.dataService.getSocialMediaAccount()==2)
		{
			//nothing to do
		}
	}

	
	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The layout is inflated without a parent, so attaching it to the container is left to the
		// fragment framework.
		return inflater.inflate(R.layout.fragment_task_overview, null);
	}

	@Override
	public void onActivityCreated(Bundle aSavedInstanceState) 
	{
		super.onActivityCreated(aSavedInstanceState);
		// initViews is called here rather than in onCreateView because it reaches views through
		// getView and colours through getActivity.
		initViews();
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.btnReviewOrContinue:
				
				// The step is recomputed at click time, so answers changed on other screens since
				// initViews are taken into account.
				if(getCurrentStep()==3)
				{
					EventTracker.trackReviewSteps("Personal Information");
					
					// Review restarts from the first question only, instead of rebuilding the
					// whole chain as openCurrentStep does.
					FragmentUSLegalStatus fragUSLegal = new FragmentUSLegalStatus();
					((MissionsFragmentActivity) getActivity()).showFragment(fragUSLegal, true, String.valueOf(2121));
				}
				else
				{
					openCurrentStep();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onStart() 
	{
		// The fragment id is set before updateHeaderForFragment, which runs next.
		super.onStart();
		((MissionsFragmentActivity) getActivity()).setFragmentId(212);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
	}
}
