/*
 * Shows the overview card for the family-info mission and sends the user to its first screen or
 * back to where they left off. When the view is set up, the static getProgressState and
 * getProgressPercent walk the same tree of answers in the shared YesUApp.dataService survey. The
 * first returns 1 (not started), 2 (in progress) or 3 (completed) and writes the static
 * statusMessage along the way. The second returns a percent that picks which of ten progress dots
 * is highlighted. The button either opens the mission's first screen or, while in progress,
 * replays the chain of screens through MissionsFragmentActivity.showFragment, driven by the same
 * answers. Answer getters are compared with 1 and 2, and any other value counts as unanswered.
 */
package com.app.yesu.missions.gettingstarted.familyinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.model.StudentSurvey;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Instances hold only view references. The progress logic is static and reads the app-wide survey,
 * so it can be called without a fragment instance.
 */
public class FragmentOverviewFamilyInfo extends Fragment implements
		View.OnClickListener {

	/**
	 * Variables and Global Assets
	 */

	private static int totalSteps = 10;

	private LinearLayout missionCompletedLayout = null;
	private LinearLayout missionInProgressLayout = null;
	private LinearLayout goalProgressLayout = null;
	private LinearLayout leftStepLayout = null;
	private Button reviewOrContinueButton = null;
	private ImageView infoImage = null;
	private ImageView missionStartedImage = null;
	/**
	 * Cutoff date for the check in navigateDependencyScreens. It is written day first so
	 * compareDates can parse it with "dd/MM/yyyy". A birth date on or after it, or one that cannot
	 * be parsed, brings up the dependency check screen.
	 */
	private String defaultDate = "1/1/1994";
	private TextView tapStartText;
	private  TextView informationText= null;
	private  TextView youLeftText= null;
	private TextView leftStepText= null;
	private TextView missionStatusText= null;
	/**
	 * Written as a side effect by getProgressState and the helpers it calls, and read by
	 * showContinueState. Paths that return 1 with no survey, or that return 3, leave whatever an
	 * earlier call stored. getProgressState must therefore run right before the text is shown.
	 */
	public static String statusMessage= "";
	/**
	 * Overriding Lifecycle Methods
	 */

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without attaching it to the container. Its views are looked up in
		// initViews once getView returns this root.
		View v = inflater.inflate(R.layout.fragment_task_overview, null);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initViews runs here and not in onCreateView because it calls getView(), which is only
		// set after onCreateView returns, and it needs getActivity() for colours and for inflating
		// the dots.
		super.onActivityCreated(savedInstanceState);
		initViews();
	}


	@Override
	public void onStart() {
		// Reports this screen's id to the host so updateHeaderForFragment can set the header. The
		// cast throws ClassCastException if the host is not a MissionsFragmentActivity.
		super.onStart();
		((MissionsFragmentActivity) getActivity())
				.setFragmentId(213);
		((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();


	}


	/**
	 * Initializing the Views
	 */

	private void initViews() {

		missionCompletedLayout = (LinearLayout) getView().findViewById(R.id.linMissionCompleted);
		missionInProgressLayout = (LinearLayout) getView().findViewById(R.id.linMissionInProgress);
		goalProgressLayout = (LinearLayout) getView().findViewById(R.id.linGoalProgress);
		leftStepLayout = (LinearLayout) getView().findViewById(R.id.linLeftStep);

		tapStartText = (TextView) getView().findViewById(R.id.txtTapStart);
		// The tap-to-start hint starts hidden, and only showStartedState makes it visible again.
		tapStartText.setVisibility(View.GONE);
		infoImage = (ImageView) getView().findViewById(R.id.imgInfo);
		infoImage.setVisibility(View.VISIBLE);
		informationText= (TextView) getView().findViewById(R.id.txtInformation);

		informationText.setText("Alright, time to list your shoe size, favorite color, and pet\u2019s name. " +
				"Kidding! But, do tell us more about your family situation in this section " +
				"so we can guide you to the most promising opportunities.");

		reviewOrContinueButton = (Button) getView().findViewById(R.id.btnReviewOrContinue);
		reviewOrContinueButton.setOnClickListener(this);

		missionStartedImage = (ImageView) getView().findViewById(R.id.imgMissionStarted);
		youLeftText = (TextView)getView().findViewById(R.id.txtYouLeft);
		leftStepText = (TextView)getView().findViewById(R.id.txtLeftStep);
		missionStatusText = (TextView)getView().findViewById(R.id.txtMissionStatus);



		// getProgressState can run up to three times here, and each run walks the whole survey and
		// rewrites statusMessage the same way. It only ever returns 1, 2 or 3, so exactly one
		// state method runs. Running it before showContinueState guarantees that statusMessage
		// matches the current answers.
		if (getProgressState() == 1) {
			showStartedState();
		} else if (getProgressState() == 2) {
			showContinueState();
		} else if (getProgressState() == 3) {
			showCompletedState();
		}

	
	}



	/**
	 * Showing the completed Screen for Getting Started Mission
	 */

	private void showCompletedState() {
		// Completed state: the button turns orange and is labelled for review. No progress dots
		// are drawn in this state.
		missionCompletedLayout.setVisibility(View.VISIBLE);
		informationText.setVisibility(View.VISIBLE);
		missionStatusText.setVisibility(View.VISIBLE);
		reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.orange));

		missionStatusText.setText(getResources().getString(R.string.task_complete));
		reviewOrContinueButton.setText(getResources().getString(R.string.review_step));
	
	}

	/**
	 * Showing the continue Screen for Getting Started Mission
	 */

	private void showContinueState() {
		missionInProgressLayout.setVisibility(View.VISIBLE);
		informationText.setVisibility(View.VISIBLE);
		goalProgressLayout.setVisibility(View.VISIBLE);
		leftStepLayout.setVisibility(View.VISIBLE);
		missionStatusText.setVisibility(View.VISIBLE);

		reviewOrContinueButton.setText(getResources().getString(R.string.continue_btn));
		youLeftText.setText(getResources().getString(R.string.you_left_off));
		// Shows the step text that the getProgressState call in initViews just stored, for example
		// "Step 5: Disability rating question".
		leftStepText.setText(statusMessage);
		missionStatusText.setText(getResources().getString(R.string.task_progress));
		reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.green));


		// The percent is multiplied by 10 and divided by 100 as ints before rounding, so the
		// result is truncated. For example, 36 percent gives 360 / 100 = 3, which highlights the
		// third dot. 75 gives 7, and 4 gives 0.
		int stepNo = Math.round(getProgressPercent()* totalSteps /100);
		// A result of 0 or less (percents below 10) is clamped to the first dot, so the user
		// always sees a "you are here" marker.
		if(stepNo<=0){
			drawProgressIndicators(1, totalSteps, false);
			return;
		}
			drawProgressIndicators(stepNo, totalSteps, false);

	}


	private void showStartedState() {
		missionInProgressLayout.setVisibility(View.VISIBLE);
		informationText.setVisibility(View.VISIBLE);
		// Not started: the started image is hidden and the tap hint is shown in its place.
		missionStartedImage.setVisibility(View.GONE);
		tapStartText.setVisibility(View.VISIBLE);
		goalProgressLayout.setVisibility(View.VISIBLE);
		missionStatusText.setVisibility(View.VISIBLE);

		reviewOrContinueButton.setText(getResources().getString(R.string.getstarted));
		reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.green));
		leftStepLayout.setVisibility(View.VISIBLE);
		// Only the "you left off" label is hidden. The step row stays visible and shows the
		// no-change text instead.
		youLeftText.setVisibility(View.GONE);
		leftStepText.setText(getResources().getString(R.string.made_no_change));
		missionStatusText.setText(getResources().getString(R.string.task_progress));
		// Marks the first dot as the current one even though no answer is given yet.
		drawProgressIndicators(1, totalSteps, false);


	}




	/**
	 * Drawing the Progress Indicators according to the Activity Status
	 */

	private void drawProgressIndicators(int highlighted, int steps,
                                        boolean animate) {
		// Clears the dots from any earlier call so that a redraw does not append a second row.
		goalProgressLayout.removeAllViews();
		for (int i = 0; i < steps; i++) {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.view_tooltip, null);
			ImageView imgProgress = (ImageView) view
					.findViewById(R.id.imgProgress);
			TextView txtProgress = (TextView) view
					.findViewById(R.id.txtProgress);
			txtProgress.setText(getResources().getString(R.string.you_are_here));
			txtProgress.setVisibility(View.INVISIBLE);

			// Dots before the highlighted one are green, and the rest are grey. With highlighted 3
			// and 10 steps, dots 0 and 1 are green, dot 2 is overridden below, and dots 3 to 9 are
			// grey.
			if (i < highlighted) {

				imgProgress.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_circle_indicator_selected));
				imgProgress.setColorFilter(CommonUtils.getColor(getActivity(),
						R.color.green));

			} else {
				imgProgress.setImageDrawable(getResources().getDrawable(
						R.drawable.bg_circle_indicator_non_selected));
				imgProgress.setColorFilter(CommonUtils.getColor(getActivity(),
						R.color.goal_no_progress));

			}

			// The dot at index highlighted - 1 becomes pink and shows the "you are here" label.
			// This overrides the green it received above.
			if (i == (highlighted - 1)) {
				txtProgress.setVisibility(View.VISIBLE);
				imgProgress.setImageDrawable(getActivity().getResources()
						.getDrawable(R.drawable.bg_circle_indicator_selected));
				imgProgress.setColorFilter(CommonUtils.getColor(getActivity(),
						R.color.pink));

			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// With highlighted 0, no dot is current. The label is removed from layout and the dots
			// are spaced by the progress_space dimension.
			if(highlighted==0)
			{
				txtProgress.setVisibility(View.GONE);

				params.setMargins(
						(int) getResources().getDimension(R.dimen.progress_space), 0,
						(int) getResources().getDimension(R.dimen.progress_space), 0);
			}else{
				// Negative margins in raw pixels pull neighbouring tooltip views together so the
				// dots sit close despite the label width. These values are not scaled for screen
				// density.
				params.setMargins(-65, 0, -65, 0);
			}

			goalProgressLayout.addView(view, params);
		}
	}


	/**
	 * Returns 1 when not started, 2 when in progress and 3 when completed;
	 * sets the status message for the step the user left off at.
	 */
	public static int getProgressState() {
		// Starts at 2 (in progress). The unanswered branches below also set 2 and record which
		// step is pending.
		int val=2;
		// With no survey loaded the mission counts as not started, and statusMessage is left
		// unchanged.
		if (YesUApp.dataService != null) {
			StudentSurvey studentSurvey = YesUApp.dataService;
			// The first question splits the tree. Answer 1 follows the military questions, answer
			// 2 goes straight to the dependency questions, and no answer means not started.
			if (studentSurvey.getEligibleForMilitaryEducation() == 1) {
				if (studentSurvey.getStudentInArmedForces() == 1) {
					// Either answer to the active-duty question moves on to the disability rating.
					// Only a missing answer stops here.
					if (studentSurvey.getStudentServedActiveDuty() == 1||
							studentSurvey.getStudentServedActiveDuty()== 2) {
						if (studentSurvey.getStudentDisabilityRating() == 1) {
							if (studentSurvey.getViewedEligibleMilitaryVideo() == 1) {
								val = getStudentIncomeStatus(studentSurvey);
							} else {
								statusMessage= " Step 6 [video] eligible for Military Benifits";
								val=2;
							}

						} else if (studentSurvey.getStudentDisabilityRating() == 2) {
							// Rating 2 combined with active-duty answer 2 takes the not-eligible
							// path through getMilitaryEligibility. Active-duty answer 1 still
							// requires the eligible video, just as rating 1 does.
							if (studentSurvey.getStudentServedActiveDuty() == 2) {
								val = getMilitaryEligibility(studentSurvey);
							} else {
								if (studentSurvey.getViewedEligibleMilitaryVideo() == 1) {
									val = getStudentIncomeStatus(studentSurvey);
								} else {
									statusMessage= " Step 6 [video] eligible for Military Benifits";
									val=2;
								}

							}

						} else {
							statusMessage="Step 5: Disability rating question";
							val=2;
						}

					} else {
						statusMessage= "Step 4 90 Days question";
						val=2;
					}
				} else if (studentSurvey.getStudentInArmedForces() == 2) {
					if (studentSurvey.getParentInArmedForces() == 1) {
						if (studentSurvey.getParentServedActiveDuty() == 1) {
							if (studentSurvey.getParentOnActiveDutyOrTransferDone() == 1) {
								if (studentSurvey.getViewedTransferVideo() == 1) {
									val = getDependencyProgress(studentSurvey);
								} else {
									statusMessage= " Step 10 [video] eligible to transfer";
									val=2;
								}

							} else if (studentSurvey.getParentOnActiveDutyOrTransferDone() == 2) {
								// Every "not eligible" outcome goes through
								// getMilitaryEligibility, which requires the not-eligible video
								// before it checks dependency.
								val = getMilitaryEligibility(studentSurvey);
							}else  {
								statusMessage="Step 9 Parent/Spouse question";
								val=2;
							}

						} else if (studentSurvey.getParentServedActiveDuty() == 2) {
							val = getMilitaryEligibility(studentSurvey);

						}else
							{
							statusMessage= "Step 8 90 Days question";
							val=2;
						}

					} else if (studentSurvey.getParentInArmedForces() == 2) {
						val = getMilitaryEligibility(studentSurvey);
					}else {
						statusMessage="Step 3"+" US Armed Forces Question";
						val=2;
					}

				}else  {
					statusMessage="Step 2"+" Veteran Question";
					val=2;
				}



			} else if (studentSurvey.getEligibleForMilitaryEducation() == 2) {
				val = getDependencyProgress(studentSurvey);

			}else {
				// The survey exists but the first question is unanswered, so this counts as not
				// started (1). It still records the pending step.
				statusMessage="Step 1 VA Benefits Questions";
				val=1;
			}
		}else {
			val=1;
		}
		return val;
	}

	/**
	 * Returns the progress of the family info mission in percent.
	 */
	public static int getProgressPercent() {
		// Mirrors getProgressState branch for branch, but returns a percent. The two trees must be
		// changed together or the dot position will disagree with the step message. The default of
		// 20 is returned when the eligible-military video has not been viewed.
		int val=20;
		if (YesUApp.dataService != null) {
			StudentSurvey studentSurvey = YesUApp.dataService;
			if (studentSurvey.getEligibleForMilitaryEducation() == 1) {
				if (studentSurvey.getStudentInArmedForces() == 1) {
					if (studentSurvey.getStudentServedActiveDuty() == 1||
							studentSurvey.getStudentServedActiveDuty()== 2) {
						if (studentSurvey.getStudentDisabilityRating() == 1) {
							if (studentSurvey.getViewedEligibleMilitaryVideo() == 1) {
								val = getStudentProgressPercent(studentSurvey);
							}

						} else if (studentSurvey.getStudentDisabilityRating() == 2) {
							if (studentSurvey.getStudentServedActiveDuty() == 2) {
								val = getEducationPercent(studentSurvey);
							} else {
								if (studentSurvey.getViewedEligibleMilitaryVideo() == 1) {
									val = getStudentProgressPercent(studentSurvey);
								}

							}

						} else {
							// Each unanswered question maps to a fixed percent that grows along
							// the path. On the student path, questions 2 to 5 give 4, 8, 12 and
							// 16.
							val=16;
						}

					} else {
						val=12;
					}
				} else if (studentSurvey.getStudentInArmedForces() == 2) {
					if (studentSurvey.getParentInArmedForces() == 1) {
						if (studentSurvey.getParentServedActiveDuty() == 1) {
							if (studentSurvey.getParentOnActiveDutyOrTransferDone() == 1) {
								if (studentSurvey.getViewedTransferVideo() == 1) {
									// For example, parent served, parent on duty, and transfer
									// video viewed: the percent comes from the dependency answers,
									// starting at 40 when the dependency status is missing.
									val = getTotalProgressPercent(studentSurvey);
								}else
								{
									// Transfer video not yet viewed gives 36 percent, and
									// showContinueState turns that into dot 3.
									val = 36;
								}

							} else if (studentSurvey.getParentOnActiveDutyOrTransferDone() == 2) {
								val = getEducationPercent(studentSurvey);
							}else  {
								val = 32;
							}

						} else if (studentSurvey.getParentServedActiveDuty() == 2) {
							val = getEducationPercent(studentSurvey);


						}else
						{
							// On the parent path, the unanswered 90-day, on-duty and
							// transfer-video steps give 28, 32 and 36.
							val = 28;
						}

					} else if (studentSurvey.getParentInArmedForces() == 2) {
						val = getEducationPercent(studentSurvey);
					}else {
						val = 8;
					}

				}else  {
					val = 4;
				}



			} else if (studentSurvey.getEligibleForMilitaryEducation() == 2) {
				val = getTotalProgressPercent(studentSurvey);

			} else {
				// First question unanswered, or no survey, gives 0 percent.
				val = 0;
			}
		}else {
			val=0;
		}
		return val;
	}

	/**
	 * Decides completion once the military part is done. Status 1 (dependent) needs the parent
	 * income answers. Status 2 (independent) needs the student income and single-parent answers.
	 * Status 3 runs the yes/no cascade below. It returns 3 when complete and otherwise 2 with
	 * statusMessage naming the first open question.
	 */
	public static int getDependencyProgress(StudentSurvey studentSurvey){

		int val=2;

		if (studentSurvey.getDependentStatus() == 1) {
			////DEPENDENT STUDENT
			val = getParentIncomeStatus(studentSurvey);
		} else if (studentSurvey.getDependentStatus() == 2) {
			////independent student
			val = getStudentIncomeStatus(studentSurvey);


		} else if (studentSurvey.getDependentStatus() == 3) {
			// In the status 3 cascade, any answer of 1 classifies the student as independent and
			// sends them to getStudentIncomeStatus. Only an answer of 2 on every question, ending
			// with homeless 2, leads to the parent income check.
			if (studentSurvey.getMarried() == 1) {
				val = getStudentIncomeStatus(studentSurvey);
			} else if (studentSurvey.getMarried() == 2) {

				if (studentSurvey.getWorkingOnMasters() == 1) {

					val = getStudentIncomeStatus(studentSurvey);


				} else if (studentSurvey.getWorkingOnMasters() == 2) {

					if (studentSurvey.getActiveDutyArmedForces() == 1) {

						val = getStudentIncomeStatus(studentSurvey);
					} else if (studentSurvey.getActiveDutyArmedForces() == 2) {

						if (studentSurvey.getSingleParent() == 1) {

							val = getStudentIncomeStatus(studentSurvey);

						} else if (studentSurvey.getSingleParent() == 2) {

							if (studentSurvey.getFosterCareAfterAge13() == 1) {
								val = getStudentIncomeStatus(studentSurvey);

							} else if (studentSurvey.getFosterCareAfterAge13() == 2) {

								if (studentSurvey.getEmancipatedMinor() == 1) {
									val = getStudentIncomeStatus(studentSurvey);

								} else if (studentSurvey.getEmancipatedMinor() == 2) {

									if (studentSurvey.getSomeoneOtherThanParentGuardian()
											== 1) {
										val = getStudentIncomeStatus(studentSurvey);

									} else if (studentSurvey.getSomeoneOtherThanParentGuardian() == 2) {

										if (studentSurvey.getHomeless() == 1) {
											val = getStudentIncomeStatus(studentSurvey);
										} else if (studentSurvey.getHomeless() == 2) {
											val = getParentIncomeStatus(studentSurvey);
										}else
										{
											// Unanswered questions in this cascade only set the
											// message. val keeps its initial 2.
											statusMessage="Step 9 Homeless question";

										}

									}else
									{
										statusMessage="Step 8 Guardian question";

									}

								}else
								{
									statusMessage="Step 7 Emancipated minor question";

								}

							}else
							{
								statusMessage="Step 6 Foster care question";

							}

						}else
						{
							statusMessage="Step 5 Single parent question";

						}

					}else
					{
						statusMessage="Step 4 Armed Forces question";

					}


				}else
				{
					statusMessage="Step 3 Degree question";

				}

			}else
			{
				statusMessage="Step 2 Married question";
			}

		}else {
			// The dependency status itself is unanswered. The result stays 2.
			statusMessage= "Step 11 Dependency Status";
		}
		return val;
	}

	/**
	 * Shared by every not-eligible outcome. The dependency questions count only after the
	 * not-eligible video has been viewed. Until then the result is 2 with the step 7 message.
	 */
	public static int getMilitaryEligibility(StudentSurvey studentSurvey){
		int val=2;
		if (studentSurvey.getViewedNotEligibleMilitaryVideo() == 1) {
			val=getDependencyProgress(studentSurvey);

		} else {
			statusMessage= " Step 7 [video] Not eligible for Military";
			val=2;
		}

		return val;
	}



	/**
	 * Dependent-student completion. Once the parent-graduated question has either answer, an
	 * income answer from 1 to 5 completes the mission (3). The single-parent answer is not needed.
	 * The two graduated branches behave the same.
	 */
	public static int getParentIncomeStatus(StudentSurvey studentSurvey)
	{
		int val=2;
		if (studentSurvey.getParentGraduatedCollege() == 1) {
			if (studentSurvey.getStudentIncome()== 1 ||
					studentSurvey.getStudentIncome()== 2||
					studentSurvey.getStudentIncome()== 3||
					studentSurvey.getStudentIncome()== 4||
					studentSurvey.getStudentIncome()== 5) {


				val=3;

			} else {

				statusMessage= "Step 11 Parent Income";
				val=2;
			}


		} else if (studentSurvey.getParentGraduatedCollege() == 2) {

			if (studentSurvey.getStudentIncome()== 1 ||
					studentSurvey.getStudentIncome()== 2||
					studentSurvey.getStudentIncome()== 3||
					studentSurvey.getStudentIncome()== 4||
					studentSurvey.getStudentIncome()== 5) {


				val=3;

			} else {

				statusMessage= "Step 11 Parent Income";
				val=2;

			}
		} else {
			// The parent-graduated question is unanswered. Only the message is set, and val stays
			// 2.
			statusMessage= "Parent Graduate Question";
		}
		return val;

	}

	/**
	 * Percent for the independent path. It is 72 until the parent-graduated question has an
	 * answer, 75 until the income is 1 to 5, 90 until the single-parent question has an answer,
	 * and 100 after that. The graduated branches are identical.
	 */
	public static int getStudentProgressPercent(StudentSurvey studentSurvey){

		int val=0;
		if (studentSurvey.getParentGraduatedCollege() == 1) {
			if (studentSurvey.getStudentIncome() == 1||
					studentSurvey.getStudentIncome()== 2||
					studentSurvey.getStudentIncome() == 3||
					studentSurvey.getStudentIncome()== 4||
					studentSurvey.getStudentIncome()== 5) {
				if (studentSurvey.getSingleParent() == 1||
						studentSurvey.getSingleParent()== 2) {
					val=100;
				} else {
					val=90;
				}

			}else
			{
				val=75;

			}

		} else if (studentSurvey.getParentGraduatedCollege() == 2) {
			if (studentSurvey.getStudentIncome() == 1||
					studentSurvey.getStudentIncome()== 2||
					studentSurvey.getStudentIncome() == 3||
					studentSurvey.getStudentIncome()== 4||
					studentSurvey.getStudentIncome()== 5) {
				if (studentSurvey.getSingleParent() == 1||
						studentSurvey.getSingleParent()== 2) {
					val=100;
				} else {
					val=90;
				}

			}else
			{
				val=75;

			}
		}else
		{
			val=72;
		}


		return val;
	}
	/**
	 * Percent for the dependent path, which has no single-parent question. It is 72, then 75, then
	 * 100 once an income from 1 to 5 is given.
	 */
	public static int getIncomeProgressPercent(StudentSurvey studentSurvey){
		int val=0;
		if (studentSurvey.getParentGraduatedCollege() == 1) {
			if (studentSurvey.getStudentIncome()== 1 ||
					studentSurvey.getStudentIncome()== 2||
					studentSurvey.getStudentIncome()== 3||
					studentSurvey.getStudentIncome()== 4||
					studentSurvey.getStudentIncome()== 5) {


				val=100;

			} else {

				val=75;
			}


		} else if (studentSurvey.getParentGraduatedCollege() == 2) {

			if (studentSurvey.getStudentIncome()== 1 ||
					studentSurvey.getStudentIncome()== 2||
					studentSurvey.getStudentIncome()== 3||
					studentSurvey.getStudentIncome()== 4||
					studentSurvey.getStudentIncome()== 5) {


				val=100;

			} else {

				val=75;

			}
		} else {
			val=72;
		}
		return val;
	}
	/**
	 * Not-eligible outcome: 24 until the not-eligible video is viewed, then the dependency-based
	 * percent from getTotalProgressPercent.
	 */
	public static int getEducationPercent(StudentSurvey studentSurvey){
		int val=0;
		if (studentSurvey.getViewedNotEligibleMilitaryVideo() == 1) {
			val=getTotalProgressPercent(studentSurvey);
		} else  {
			val=24;
		}

		return val;
	}
	/**
	 * Percent counterpart of getDependencyProgress. It returns 40 with no dependency status. In
	 * the status 3 cascade each unanswered question adds 3, from 46 for the married question to 67
	 * for homeless. Status 1 and homeless 2 use the income-only scale, and the other complete
	 * branches use the student scale.
	 */
	public static int getTotalProgressPercent(StudentSurvey studentSurvey){
		int val=0;
		if (studentSurvey.getDependentStatus() == 1) {
			////DEPENDENT STUDENT
			val = getIncomeProgressPercent(studentSurvey);
		} else if (studentSurvey.getDependentStatus() == 2) {
			////independent student
			val = getStudentProgressPercent(studentSurvey);


		} else if (studentSurvey.getDependentStatus() == 3) {
			// For example, status 3, married 2, masters 2, and armed forces unanswered returns 52.
			if (studentSurvey.getMarried() == 1) {
				val = getStudentProgressPercent(studentSurvey);
			} else if (studentSurvey.getMarried() == 2) {

				if (studentSurvey.getWorkingOnMasters() == 1) {

					val = getStudentProgressPercent(studentSurvey);


				} else if (studentSurvey.getWorkingOnMasters() == 2) {

					if (studentSurvey.getActiveDutyArmedForces() == 1) {

						val = getStudentProgressPercent(studentSurvey);
					} else if (studentSurvey.getActiveDutyArmedForces() == 2) {

						if (studentSurvey.getSingleParent() == 1) {

							val = getStudentProgressPercent(studentSurvey);

						} else if (studentSurvey.getSingleParent() == 2) {

							if (studentSurvey.getFosterCareAfterAge13() == 1) {
								val = getStudentProgressPercent(studentSurvey);

							} else if (studentSurvey.getFosterCareAfterAge13() == 2) {

								if (studentSurvey.getEmancipatedMinor() == 1) {
									val = getStudentProgressPercent(studentSurvey);

								} else if (studentSurvey.getEmancipatedMinor() == 2) {

									if (studentSurvey.getSomeoneOtherThanParentGuardian() == 1) {
										val = getStudentProgressPercent(studentSurvey);

									} else if (studentSurvey.getSomeoneOtherThanParentGuardian() == 2) {

										if (studentSurvey.getHomeless() == 1) {
											val = getStudentProgressPercent(studentSurvey);
										} else if (studentSurvey.getHomeless() == 2) {
											val = getIncomeProgressPercent(studentSurvey);
										} else
										{
											val=67;

										}

									}else
									{
										val=64;

									}

								}else
								{
									val=61;

								}

							}else
							{
								val=58;

							}

						}else
						{
							val=55;

						}

					}else
					{
						val=52;

					}


				}else
				{
					val=49;

				}

			}else
			{
				val=46;
			}

		}else {
			val=40;
		}
		return val;
	}
	/**
	 * Used for Checking whether the Student Income and Single Parent questions are answered
	 */

	public static int getStudentIncomeStatus(StudentSurvey studentSurvey){

		// Independent-student completion. It needs the parent-graduated answer, an income from 1
		// to 5, and a single-parent answer of 1 or 2, and returns 3 only when all three are
		// present. The two graduated branches are identical.
		int val=2;
		if (studentSurvey.getParentGraduatedCollege() == 1) {
			if (studentSurvey.getStudentIncome()== 1 ||
					studentSurvey.getStudentIncome()== 2||
					studentSurvey.getStudentIncome()== 3||
					studentSurvey.getStudentIncome()== 4||
					studentSurvey.getStudentIncome()== 5) {

				if (studentSurvey.getSingleParent() == 1) {
					val=3;
				} else if (studentSurvey.getSingleParent() == 2) {
					val=3;
				} else {
					statusMessage= "Step 12 Single parent";
					val=2;

				}

			} else {

				statusMessage= "Step 11 Student Income";
				val=2;
			}


		} else if (studentSurvey.getParentGraduatedCollege() == 2) {

			if (studentSurvey.getStudentIncome()== 1 ||
					studentSurvey.getStudentIncome()== 2||
					studentSurvey.getStudentIncome()== 3||
					studentSurvey.getStudentIncome()== 4||
					studentSurvey.getStudentIncome()== 5) {

				if (studentSurvey.getSingleParent() == 1) {
					val=3;
				} else if (studentSurvey.getSingleParent() == 2) {
					val=3;
				} else {
					statusMessage= "Step 12 Single parent";
					val=2;

				}

			} else {

				statusMessage= "Step 11 Student Income";
				val=2;
			}
		} else {
			// Parent-graduated question unanswered: the message is set and the default 2 is
			// returned.
			statusMessage= "Parent Graduate Question";
		}
		return val;

	}

	 /**
	  * Used for both the first visit and a review: it always starts from the first mission screen,
	  * whatever answers exist.
	  */
	 private void openEducationBenefits() {

		((MissionsFragmentActivity) getActivity()).showFragment(
		new FragmentMiletryEducationBenifits(), true,
		String.valueOf(21333));

	}
	/**
	 * Navigating Through different Fragments of Data and Scenarios
	 */

	private void navigateToNextStep() {
		// With no survey loaded, the tap does nothing.
		if (YesUApp.dataService != null) {
			StudentSurvey studentSurvey = YesUApp.dataService;
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentMiletryEducationBenifits(), true,
					String.valueOf(21333));
			if (studentSurvey.getEligibleForMilitaryEducation() == 1) {
				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentMiletryStudentArmedForce(), true,
						String.valueOf(21333));
				if (studentSurvey.getStudentInArmedForces() == 1) {
					((MissionsFragmentActivity) getActivity()).showFragment(
							new FragmentMiletryStudent90AggregateDays(), true,
							String.valueOf(21333));
					if (studentSurvey.getStudentServedActiveDuty() == 1||
							studentSurvey.getStudentServedActiveDuty()== 2) {
						((MissionsFragmentActivity) getActivity()).showFragment(
								new FragmentMiletryStudentDisabilityRating(), true,
								String.valueOf(21333));
						if (studentSurvey.getStudentDisabilityRating() == 1) {
							((MissionsFragmentActivity) getActivity())
									.showFragment(
											new FragmentMiletryEducationBenifitsAligibleVideo(),
											true,
											String.valueOf(21333));
							// The income screens follow only after the eligible video has been
							// viewed, matching the check in getProgressState.
							if (studentSurvey.getViewedEligibleMilitaryVideo() == 1) {
								navigateIncomeScreens(studentSurvey);

							}

						} else if (studentSurvey.getStudentDisabilityRating() == 2) {
							// Active-duty answer 2 with rating 2 goes to the not-eligible video
							// and then the dependency screens. Active-duty answer 1 goes to the
							// eligible video and then the income screens.
							if (studentSurvey.getStudentServedActiveDuty() == 2) {
								((MissionsFragmentActivity) getActivity())
										.showFragment(
												new FragmentMiletryEducationBenifitsNotAligibleVideo(),
												true,
												String.valueOf(21333));
								if (studentSurvey.getViewedNotEligibleMilitaryVideo() == 1) {
									navigateDependencyScreens(studentSurvey);

								}

							} else if (studentSurvey.getStudentServedActiveDuty() == 1) {
								((MissionsFragmentActivity) getActivity()).showFragment(
										new FragmentMiletryEducationBenifitsAligibleVideo(),
										true,
										String.valueOf(21333));
								if (studentSurvey.getViewedEligibleMilitaryVideo() == 1) {
									navigateIncomeScreens(studentSurvey);

								}
							}

						}

					}

				} else if (studentSurvey.getStudentInArmedForces() == 2) {
					((MissionsFragmentActivity) getActivity()).showFragment(
							new FragmentMiletryParentArmedForce(), true,
							String.valueOf(21333));
					if (studentSurvey.getParentInArmedForces() == 1) {
						((MissionsFragmentActivity) getActivity()).showFragment(
								new FragmentMiletryParents90AggregateDays(), true,
								String.valueOf(21333));
						if (studentSurvey.getParentServedActiveDuty() == 1) {
							((MissionsFragmentActivity) getActivity())
									.showFragment(
											new FragmentMiletryParentTransferApplication(),
											true,
											String.valueOf(21333));
							if (studentSurvey.getParentOnActiveDutyOrTransferDone() == 1) {
								((MissionsFragmentActivity) getActivity())
										.showFragment(
												new FragmentMiletryEducationTrasferApplicationAligibleVideo(),
												true,
												String.valueOf(21333));
								if (studentSurvey.getViewedTransferVideo() == 1) {
									navigateDependencyScreens(studentSurvey);

								}
							} else if (studentSurvey.getParentOnActiveDutyOrTransferDone() == 2) {
								((MissionsFragmentActivity) getActivity())
										.showFragment(
												new FragmentMiletryEducationBenifitsNotAligibleVideo(),
												true,
												String.valueOf(21333));
								if (studentSurvey.getViewedNotEligibleMilitaryVideo() == 1) {
									navigateDependencyScreens(studentSurvey);

								}
							}

						} else if (studentSurvey.getParentServedActiveDuty() == 2) {
							((MissionsFragmentActivity) getActivity())
									.showFragment(
											new FragmentMiletryEducationBenifitsNotAligibleVideo(),
											true,
											String.valueOf(21333));
							if (studentSurvey.getViewedNotEligibleMilitaryVideo() == 1) {
								navigateDependencyScreens(studentSurvey);

							}
						}

					} else if (studentSurvey.getParentInArmedForces() == 2) {
						((MissionsFragmentActivity) getActivity())
								.showFragment(
										new FragmentMiletryEducationBenifitsNotAligibleVideo(),
										true,
										String.valueOf(21333));
						if (studentSurvey.getViewedNotEligibleMilitaryVideo() == 1) {
							navigateDependencyScreens(studentSurvey);
						}

					}

				}

			} else if (studentSurvey.getEligibleForMilitaryEducation() == 2) {
				// Not eligible for military education skips all military screens and goes straight
				// to the dependency screens.
				navigateDependencyScreens(studentSurvey);

			}

		}
	}

	private boolean hasDependencyAnswer(StudentSurvey studentSurvey) {
		// The married answer is the first question of the dependency cascade, so a non-zero value
		// there means the cascade has been started.
		return (studentSurvey.getMarried() != 0);
	}

	private void navigateDependencyScreens(StudentSurvey studentSurvey) {
		// Shows the dependency check screen when no birth date is stored. It also shows that
		// screen when the stored date is on or after defaultDate, or cannot be parsed.
		String dateOfBirth = YesUApp.preferenceHelper
				.getString("date_of_birth");
		if (CommonUtils.isEmpty(dateOfBirth)) {
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentCheckDependency(), true,
					String.valueOf(2131));
		} else {
			// The stored value is expected in "MM/dd/yyyy HH:mm:ss" and is converted to day-first
			// form for compareDates. For example, "05/20/1996 00:00:00" becomes "20/05/1996",
			// which is after 1/1/1994, so compareDates returns 3 and the check screen is shown.
			String dateOfBirth2 = CommonUtils.convertDateFormat(dateOfBirth,
					"MM/dd/yyyy" + " HH:mm:ss", "dd/MM/yyyy");
			if (compareDates(dateOfBirth2, defaultDate)== 3) {
				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentCheckDependency(), true,
						String.valueOf(2131));
			}
		}

		// If the cascade was started, the remaining questions are replayed. Otherwise the married
		// question is shown only when the status is 3.
		if (hasDependencyAnswer(studentSurvey)) {

			navigateDependencyQuestions(studentSurvey);

		} else if (studentSurvey.getDependentStatus() == 3) {
			((MissionsFragmentActivity) getActivity()).showFragment(
					new FragmentNotSureMarried(), true,
					String.valueOf(2133));
		}

		// Statuses 1 and 2 continue to the income screens. This runs after the screens above, so
		// those appear first.
		if (studentSurvey.getDependentStatus() == 1) {

			navigateIncomeScreens(studentSurvey);

		} else if (studentSurvey.getDependentStatus() == 2) {

			navigateIncomeScreens(studentSurvey);

		}

	}

	/**
	 * Each question screen is shown, and the next one follows only while the previous answer is 2.
	 * The first answer of 1 shows the dependency overlay and ends the chain.
	 */
	private void navigateDependencyQuestions(StudentSurvey studentSurvey) {
		((MissionsFragmentActivity) getActivity()).showFragment(
				new FragmentNotSureMarried(), true,
				String.valueOf(2133));

		// Married 0 means unanswered, so only the married screen remains shown.
		if (studentSurvey.getMarried() != 0) {

			if (studentSurvey.getMarried() == 1 ) {
				new FragmentDependencyOverlay().setDependent(false);
				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentDependencyOverlay(), true,
						String.valueOf(21331));

			} else {
				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentNotSureDegree(), true,
						String.valueOf(21333));

				if (studentSurvey.getWorkingOnMasters() != 0) {

					if (studentSurvey.getWorkingOnMasters() == 1 ) {
						new FragmentDependencyOverlay().setDependent(false);
						((MissionsFragmentActivity) getActivity())
								.showFragment(
										new FragmentDependencyOverlay(),
										true,
										String.valueOf(21331));
					} else {
						((MissionsFragmentActivity) getActivity())
								.showFragment(
										new FragmentNotSureForces(),
										true,
										String.valueOf(21334));

						if (studentSurvey.getActiveDutyArmedForces() != 0) {

							if (studentSurvey.getActiveDutyArmedForces() == 1 ) {
								new FragmentDependencyOverlay()
										.setDependent(false);
								((MissionsFragmentActivity) getActivity())
										.showFragment(
												new FragmentDependencyOverlay(),
												true,
												String.valueOf(21331));
							} else {
								((MissionsFragmentActivity) getActivity())
										.showFragment(
												new FragmentNotSureSingleParent(),
												true,
												String.valueOf(21335));

								if (studentSurvey.getSingleParent() != 0) {

									if (studentSurvey.getSingleParent() == 1 ) {
										new FragmentDependencyOverlay()
												.setDependent(false);
										((MissionsFragmentActivity) getActivity())
												.showFragment(
														new FragmentDependencyOverlay(),
														true,
														String.valueOf(21331));
									} else {
										((MissionsFragmentActivity) getActivity())
												.showFragment(
														new FragmentNotSureAgeOF13(),
														true,
														String.valueOf(21336));

										if (studentSurvey
												.getFosterCareAfterAge13() != 0) {

											if (studentSurvey
													.getFosterCareAfterAge13() == 1 ) {
												new FragmentDependencyOverlay()
														.setDependent(false);
												((MissionsFragmentActivity) getActivity())
														.showFragment(
																new FragmentDependencyOverlay(),
																true,
																String.valueOf(21331));
											} else {
												((MissionsFragmentActivity) getActivity())
														.showFragment(
																new FragmentNotSureMinor(),
																true,
																String.valueOf(21337));

												if (studentSurvey
														.getEmancipatedMinor() != 0) {

													if (studentSurvey
															.getEmancipatedMinor() == 1 ) {
														new FragmentDependencyOverlay()
																.setDependent(false);
														((MissionsFragmentActivity) getActivity())
																.showFragment(
																		new FragmentDependencyOverlay(),
																		true,
																		String.valueOf(21331));
													} else {
														((MissionsFragmentActivity) getActivity())
																.showFragment(
																		new FragmentNotSureGuardian(),
																		true,
																		String.valueOf(21338));

														if (studentSurvey
																.getSomeoneOtherThanParentGuardian() != 0) {

															if (studentSurvey
																	.getSomeoneOtherThanParentGuardian() == 1 ) {
																new FragmentDependencyOverlay()
																		.setDependent(false);
																((MissionsFragmentActivity) getActivity())
																		.showFragment(
																				new FragmentDependencyOverlay(),
																				true,
																				String.valueOf(21331));
															} else {
																((MissionsFragmentActivity) getActivity())
																		.showFragment(
																				new FragmentNotSureHomeless(),
																				true,
																				String.valueOf(21339));

																if (studentSurvey
																		.getHomeless() != 0) {

																	if (studentSurvey
																			.getHomeless() == 1 ) {
																		new FragmentDependencyOverlay()
																				.setDependent(false);
																		((MissionsFragmentActivity) getActivity())
																				.showFragment(
																						new FragmentDependencyOverlay(),
																						true,
																						String.valueOf(21331));
																	} else {
																		// Homeless 2 is the only outcome that shows the
																		// overlay marked as dependent. Every earlier answer
																		// of 1 leads to the overlay for an independent
																		// student.
																		FragmentDependencyOverlay dependentOverlay = new FragmentDependencyOverlay();
																		dependentOverlay.setDependent(true);
																		((MissionsFragmentActivity) getActivity())
																				.showFragment(
																						dependentOverlay,
																						true,
																						String.valueOf(21331));
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		

	}

	/**
	 * Returns 2 when the first date is before the second one, else 3
	 * (also when a date cannot be parsed).
	 */
	public int compareDates(String d1,String d2)
	{
		// Starts at 3, so a ParseException keeps 3 and the caller treats an unparsable date like a
		// late one.
		int val=3;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try{
			// Each comparison parses both strings again. For example, d1 "01/06/1990" against
			// "1/1/1994" skips the equal and after checks and returns 2.
			if(sdf.parse(d1).equals(sdf.parse(d2)))
			{
				val= 3;
			}else if(sdf.parse(d1).after(sdf.parse(d2))){
				val= 3;
			}else if(sdf.parse(d1).before(sdf.parse(d2)))
			{
				val= 2;
			}
		}catch(ParseException ex){
			ex.printStackTrace();
		}
		return val;
	}
	/**
	 * Always shows the parent-graduated screen. Once it has an answer, the next screen depends on
	 * dependency status: the family income screen for dependents, or the student income screen for
	 * independents. The single-parent screen is added once an income answer exists. Both graduated
	 * branches run the same screens.
	 */
	public void navigateIncomeScreens(StudentSurvey studentSurvey)
	{
		((MissionsFragmentActivity) getActivity()).showFragment(
				new FragmentIsParentGraduteFromCollage(), true,
				String.valueOf(21333));

		if (studentSurvey.getParentGraduatedCollege() == 1) {

			if (studentSurvey.getDependentStatus() == 1) {

				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentDependentFamilyIncome(), true,
						String.valueOf(21311));
			}

			else if (studentSurvey.getDependentStatus() == 2) {

				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentInDependentStudentIncome(), true,
						String.valueOf(2132));

				if (studentSurvey.getStudentIncome() != 0) {

					((MissionsFragmentActivity) getActivity()).showFragment(
							new FragmentIndependentSingleParent(), true,
							String.valueOf(21332));
				}

			}



		}

		else if (studentSurvey.getParentGraduatedCollege() == 2) {

			if (studentSurvey.getDependentStatus() == 1) {

				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentDependentFamilyIncome(), true,
						String.valueOf(21311));
			}

			else if (studentSurvey.getDependentStatus() == 2) {

				((MissionsFragmentActivity) getActivity()).showFragment(
						new FragmentInDependentStudentIncome(), true,
						String.valueOf(2132));

				if (studentSurvey.getStudentIncome() != 0) {

					((MissionsFragmentActivity) getActivity()).showFragment(
							new FragmentIndependentSingleParent(), true,
							String.valueOf(21332));
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnReviewOrContinue:
				// States 1 and 3 open the mission from its first screen, and only state 3 reports
				// a review event. State 2 rebuilds the screen chain so the user resumes at the
				// pending question.
				if(getProgressState() == 1||getProgressState() == 3)
				{
					if(getProgressState() == 3)
					{
						EventTracker.trackReviewSteps("Family Info");
					}
					openEducationBenefits();
				}else{
					navigateToNextStep();
				}
				break;
		}

	}

}
