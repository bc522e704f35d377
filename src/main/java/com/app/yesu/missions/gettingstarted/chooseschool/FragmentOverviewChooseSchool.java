/*
 * Shows the overview of the Choose Schools mission and sends the user back into it. bindViews
 * looks up the views and calls getMissionStage, which reads the saved survey and returns 1 (not
 * started), 2 (partway) or 3 (complete); as a side effect it sets stepLabel, which the resume
 * state displays. getProgress turns the same survey into a percentage that drives the row of
 * progress dots. The main button either starts a review from the school info screen or calls
 * openNextScreen, which pushes the step screens in order up to the deepest step the survey
 * supports.
 */
package com.app.yesu.missions.gettingstarted.chooseschool;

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

import java.util.Calendar;

public class FragmentOverviewChooseSchool extends Fragment implements View.OnClickListener {
    /**
     * Number of dots in the progress row, and the scale used to turn getProgress's percentage into
     * a dot count.
     */
    private static int totalSteps = 10;
    private LinearLayout missionCompletedLayout = null, missionInProgressLayout = null, goalProgressLayout = null, leftStepLayout = null;
    private Button reviewOrContinueButton = null;
    private ImageView missionStartedImage = null;
    private RelativeLayout deadlineLayout = null, topWithDeadlineLayout;
    private TextView informationText = null, youLeftText = null, leftStepText = null, missionStatusText = null, tapStartText, infoWithDeadlineText;
    /**
     * Written only by getMissionStage. bindViews calls getMissionStage before showResumeState
     * reads the label, so the label always reflects the current survey.
     */
    private String stepLabel = "";


    public FragmentOverviewChooseSchool() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every id that bindViews looks up must be present in this layout.
        return inflater.inflate(R.layout.fragment_task_overview, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views that bindViews reads through getView() exist.
        bindViews();

    }

    @Override
    public void onStart() {
        // Runs on every start, so the header is refreshed each time the user returns to the
        // overview.
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(215);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }


    /**
     * Draws total dots with the first progress filled. Dots before dot progress-1 are green, dot progress-1 is pink and
     * carries the "you are here" label, and the rest are grey. For example, progress = 3 and total = 10 give
     * two green, one pink and seven grey. With progress = 0 no dot is pink, the label is removed and the
     * dots are spaced by progress_space.
     */
    private void renderProgressDots(int progress, int total, boolean showDescription) {
        // Old dots are cleared first, so calling this again does not append a second row.
        goalProgressLayout.removeAllViews();
        for (int k = 0; k < total; ++k) {
            final View v = getActivity().getLayoutInflater()
                    .inflate(R.layout.view_tooltip, null);

            final ImageView imgProgress = (ImageView) v
                    .findViewById(R.id.imgProgress);
            final TextView txtProgress = (TextView) v
                    .findViewById(R.id.txtProgress);
            txtProgress.setText(getResources().getString(
                    R.string.you_are_here));

            // Every dot gets the label text but starts hidden; only the current dot shows it.
            txtProgress.setVisibility(View.INVISIBLE);

            if (k < progress) {
                imgProgress.setImageDrawable(this.getResources().getDrawable(
                        R.drawable.bg_circle_indicator_selected));
                imgProgress.setColorFilter(CommonUtils.getColor(getActivity(),
                        R.color.green));
            } else {
                imgProgress
                        .setImageDrawable(getResources().getDrawable(
                                R.drawable.bg_circle_indicator_non_selected));
                imgProgress.setColorFilter(CommonUtils.getColor(getActivity(),
                        R.color.goal_no_progress));
            }
            // The current dot is coloured again after the branch above, so pink replaces the green
            // it got there.
            if (k == progress - 1) {
                txtProgress.setVisibility(View.VISIBLE);
                imgProgress.setImageDrawable(getActivity().getResources()
                        .getDrawable(R.drawable.bg_circle_indicator_selected));
                imgProgress.setColorFilter(CommonUtils.getColor(getActivity(),
                        R.color.pink));
            }

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // With progress 0 the labels are removed and the dots are spaced by progress_space.
            // Otherwise margins of -65 pixels on each side pull neighbouring dot views together.
            if (progress == 0) {
                txtProgress.setVisibility(View.GONE);
                params.setMargins(
                        (int) (getResources()
                                .getDimension(R.dimen.progress_space)), 0,
                        (int) getResources()
                                .getDimension(R.dimen.progress_space), 0);
            } else {

                params.setMargins(-65, 0, -65, 0);
            }
            goalProgressLayout.addView(v, params);

        }

    }

    private void bindViews() {
        missionCompletedLayout = (LinearLayout) getView().findViewById(R.id.linMissionCompleted);
        missionInProgressLayout = (LinearLayout) getView().findViewById(R.id.linMissionInProgress);
        goalProgressLayout = (LinearLayout) getView().findViewById(R.id.linGoalProgress);

        deadlineLayout = (RelativeLayout) getView().findViewById(R.id.relDeadline);
        topWithDeadlineLayout = (RelativeLayout) getView().findViewById(R.id.relTopWithDeadline);
        topWithDeadlineLayout.setBackgroundResource(R.drawable.bg_choose_schools_overview);

        leftStepLayout = (LinearLayout) getView().findViewById(R.id.linLeftStep);

        infoWithDeadlineText = (TextView) getView().findViewById(R.id.txtInfoWithDeadline);
        infoWithDeadlineText.setText("Already buying team merchandise? Or just starting to research schools? Either way, tell us which colleges you\u2019re considering! We\u2019ll then tailor your profile to best fit your financial aid opportunities.");

        informationText = (TextView) getView().findViewById(R.id.txtInformation);


        tapStartText = (TextView) getView().findViewById(R.id.txtTapStart);

        tapStartText.setVisibility(View.GONE);


        reviewOrContinueButton = (Button) getView().findViewById(R.id.btnReviewOrContinue);
        reviewOrContinueButton.setOnClickListener(this);
        missionStartedImage = (ImageView) getView().findViewById(R.id.imgMissionStarted);
        youLeftText = (TextView) getView().findViewById(R.id.txtYouLeft);
        leftStepText = (TextView) getView().findViewById(R.id.txtLeftStep);
        missionStatusText = (TextView) getView().findViewById(R.id.txtMissionStatus);


        // getMissionStage only ever returns 1, 2 or 3, so exactly one state is shown. Each call
        // sets stepLabel again from the same survey.
        if (getMissionStage() == 1) {
            showInProgressState();
        } else if (getMissionStage() == 2) {
            showResumeState();
        } else if (getMissionStage() == 3) {
            showCompletedState();
        }
    }

    /**
     * Not-started state: the button reads "get started", the "you left off" text is hidden, and
     * the first dot is pink.
     */
    private void showInProgressState() {
        missionInProgressLayout.setVisibility(View.VISIBLE);
        topWithDeadlineLayout.setVisibility(View.VISIBLE);
        missionStartedImage.setVisibility(View.GONE);
        tapStartText.setVisibility(View.VISIBLE);
        goalProgressLayout.setVisibility(View.VISIBLE);
        missionStatusText.setVisibility(View.VISIBLE);
        reviewOrContinueButton.setText(getResources().getString(R.string.getstarted));
        leftStepLayout.setVisibility(View.VISIBLE);
        youLeftText.setVisibility(View.GONE);
        leftStepText.setText(getResources().getString(R.string.made_no_change));
        reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.green));
        missionStatusText.setText(getResources().getString(R.string.task_progress));
        // One dot out of ten is drawn, so the pink "you are here" mark sits on the first step.
        renderProgressDots(1, totalSteps, false);
    }

    /**
     * Partway state: the button continues the mission and shows the step label that
     * getMissionStage stored.
     */
    private void showResumeState() {
        missionInProgressLayout.setVisibility(View.VISIBLE);
        topWithDeadlineLayout.setVisibility(View.VISIBLE);
        goalProgressLayout.setVisibility(View.VISIBLE);
        missionStatusText.setVisibility(View.VISIBLE);
        leftStepLayout.setVisibility(View.VISIBLE);
        reviewOrContinueButton.setText(getResources().getString(R.string.continue_btn));
        youLeftText.setText(getResources().getString(R.string.you_left_off));
        leftStepText.setText(stepLabel);
        reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.green));
        missionStatusText.setText(getResources().getString(R.string.task_progress));
        // Integer arithmetic truncates the result. For example, 36 * 10 / 100 = 3 gives two green
        // dots and one pink; 96 gives 9 and 60 gives 6.
        int progress = getProgress() * totalSteps / 100;
        int progress1 = Math.round(progress);
        // A result of 0 is drawn as one dot so that a pink mark is always shown. For example, 0
        // percent would otherwise give progress 0 and the wider, label-free layout.
        if (progress1 <= 0) {
            renderProgressDots(1, totalSteps, false);
        } else {
            renderProgressDots(progress1, totalSteps, false);
        }
    }

    /**
     * Completed state: no dots are drawn, and the orange button offers a review.
     */
    private void showCompletedState() {
        topWithDeadlineLayout.setVisibility(View.VISIBLE);
        missionCompletedLayout.setVisibility(View.VISIBLE);
        missionStatusText.setVisibility(View.VISIBLE);
        reviewOrContinueButton.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.orange));
        missionStatusText.setText(getResources().getString(R.string.task_complete));
        reviewOrContinueButton.setText(getResources().getString(R.string.review_step));
    }


    /**
     * Completion percentage from the saved survey, keyed by school status. Status 1 gives 12
     * without an expected graduation, 24 while the start-of-college value is neither 1 nor 2, 36
     * while the video 4 flag is 2, 96 while the video 5 flag is 2, and 100 when both flags are 1.
     * Status 3 follows the same path without the graduation check. Status 2 gives 60 until the
     * transferring answer is 1 or 2, 80 while transfer options are not marked 1, and 100
     * otherwise. A null survey, any other status or an uncovered flag combination gives 0. The
     * branches must stay in step with getMissionStage.
     */
    public static int getProgress() {
        StudentSurvey studentSurvey = YesUApp.dataService;
        // Status 1 or 3 returns this value when the start-of-college answer is neither 1 nor 2.
        int progresss = 24;
        // Only flag values 1 and 2 lead to a result. Any other video flag value skips every inner
        // return and ends at the final return 0.
        if (studentSurvey != null && studentSurvey.getSchoolStatus() == 1) {
            if (!CommonUtils.isEmpty(studentSurvey.getExpectedGraduation())) {
                if (studentSurvey.getWhenToStartCollege() == 1 || studentSurvey.getWhenToStartCollege() == 2) {
                    if (studentSurvey.getGsVideo4Viewed() == 1) {
                        if (studentSurvey.getGsVideo5Viewed() == 1) {
                            return 100;
                        } else if (studentSurvey.getGsVideo5Viewed() == 2) {
                            return 96;
                        }

                    } else if (studentSurvey.getGsVideo4Viewed() == 2) {
                        return 36;
                    }
                } else {
                    return progresss;
                }
            } else {
                return 12;
            }
        } else if (studentSurvey != null && studentSurvey.getSchoolStatus() == 2) {
            // A transferring answer of 1 gives 80 whatever the transfer options flag is, unless
            // that flag is 1.
            if (studentSurvey.getTransferring() == 1) {
                if (studentSurvey.getTransferOptionsViewed() == 1) {
                    return 100;
                } else if (studentSurvey.getTransferOptionsViewed() == 2) {
                    return 80;
                } else {
                    return 80;
                }
            } else if (studentSurvey.getTransferring() == 2) {
                return 100;
            } else {
                return 60;
            }
        } else if (studentSurvey != null && studentSurvey.getSchoolStatus() == 3) {
            if (studentSurvey.getWhenToStartCollege() == 1 || studentSurvey.getWhenToStartCollege() == 2) {
                if (studentSurvey.getGsVideo4Viewed() == 1) {
                    if (studentSurvey.getGsVideo5Viewed() == 1) {
                        return 100;
                    } else if (studentSurvey.getGsVideo5Viewed() == 2) {
                        return 96;
                    }

                } else if (studentSurvey.getGsVideo4Viewed() == 2) {
                    return 36;
                }
            } else {
                return progresss;
            }
        }
        return 0;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnReviewOrContinue:
                // The stage is computed again at tap time, so survey changes made since bindViews
                // are taken into account.
                if (getMissionStage() == 3) {
                    // A review is logged under "Choose Schools" and then starts from the school
                    // info screen.
                    EventTracker.trackReviewSteps("Choose Schools");
                    ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentSchoolInfo(), true, String.valueOf(2151));
                } else {
                    // Stages 1 and 2 both rebuild the steps through openNextScreen.
                    openNextScreen();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Follows the same branches as getProgress: it returns 3 exactly where getProgress returns
     * 100, and 1 exactly where getProgress returns 0. Every other case returns 2. For example,
     * status 2 with a transferring answer of 0 gives stage 2, the label "Step 5 Are you
     * transferring question", and 60 percent, which is six dots.
     */
    private int getMissionStage() {
        StudentSurvey surveyData = YesUApp.dataService;
        if (surveyData != null && surveyData.getSchoolStatus() == 1) {
            // An empty expected graduation is checked first, so for status 1 none of the later
            // answers count until it is filled.
            if (CommonUtils.isEmpty(surveyData.getExpectedGraduation())) {
                stepLabel = "Step 2 Graduation Question";
                return 2;
            } else if (surveyData.getWhenToStartCollege() == 1 || surveyData.getWhenToStartCollege() == 2) {
                if (surveyData.getGsVideo4Viewed() == 1) {
                    if (surveyData.getGsVideo5Viewed() == 1) {
                        return 3;
                    } else if (surveyData.getGsVideo5Viewed() == 2) {
                        stepLabel = "Step 5 Choose one Community College";
                        return 2;
                    }

                } else if (surveyData.getGsVideo4Viewed() == 2) {
                    stepLabel = "Step 4 Watch video";
                    return 2;
                }
            } else {
                stepLabel = "Step 3 Start of College Question";
                return 2;
            }
        } else if (surveyData != null && surveyData.getSchoolStatus() == 2) {
            if (surveyData.getTransferring() == 1) {
                if (surveyData.getTransferOptionsViewed() == 1) {
                    return 3;
                } else if (surveyData.getTransferOptionsViewed() == 2) {
                    stepLabel = "Step 6 Transfer Options";
                    return 2;
                } else {
                    stepLabel = "Step 6 Transfer Options";
                    return 2;
                }
            } else if (surveyData.getTransferring() == 2) {
                return 3;
            } else {
                stepLabel = "Step 5 Are you transferring question";
                return 2;
            }
        } else if (surveyData != null && surveyData.getSchoolStatus() == 3) {
            if (surveyData.getWhenToStartCollege() == 1 || surveyData.getWhenToStartCollege() == 2) {
                if (surveyData.getGsVideo4Viewed() == 1) {
                    if (surveyData.getGsVideo5Viewed() == 1) {
                        return 3;
                    } else if (surveyData.getGsVideo5Viewed() == 2) {
                        stepLabel = "Step 5 Choose one Community College";
                        return 2;
                    }

                } else if (surveyData.getGsVideo4Viewed() == 2) {
                    stepLabel = "Step 4 Watch video";
                    return 2;
                }
            } else {
                stepLabel = "Step 3 Start of College Question";
                return 2;
            }
        }
        // Null survey data, an unknown status and the video flag values with no branch all fall
        // through to stage 1.
        stepLabel = "Step 1 School Info";
        return 1;
    }

    /**
     * Pushes the step screens in step order, starting with FragmentSchoolInfo and going as deep as
     * the saved answers allow. Null survey data pushes nothing, so the button has no effect.
     */
    private void openNextScreen() {
        StudentSurvey surveyData = YesUApp.dataService;

        if (surveyData != null) {
            ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentSchoolInfo(), true, String.valueOf(2151));
            if (surveyData.getSchoolStatus() == 1) {
                ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentGraduationQuestion(), true, String.valueOf(215118));
                if (!CommonUtils.isEmpty(surveyData.getExpectedGraduation())) {
                    // The expected graduation text is split on whitespace. If it contains the
                    // "before" string, the second token is parsed as the year; otherwise the third
                    // is. A text with one token keeps the current year. Integer.parseInt throws
                    // NumberFormatException for a token that is not a number.
                    String r[] = surveyData.getExpectedGraduation().split("\\s+");

                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    if (r.length > 1) {
                        if (surveyData.getExpectedGraduation().contains(getActivity().getString(R.string.before))) {
                            year = Integer.parseInt(r[1]);
                        } else {
                            year = Integer.parseInt(r[2]);
                        }
                    }
                    FragmentStartOfCollege startOfCollege = new FragmentStartOfCollege();
                    // The year is handed to the start-of-college screen before that screen is
                    // shown.
                    startOfCollege.setPendingStep(year);
                    ((MissionsFragmentActivity) getActivity()).showFragment(startOfCollege, true, String.valueOf(2151110));
                    // A start-of-college answer of 2 adds FragmentSemesterOverly after
                    // FragmentStartOfCollege.
                    if (surveyData.getWhenToStartCollege() == 2) {
                        ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentSemesterOverly(), true, String.valueOf(215119));
                    }
                    // Answers 1 and 2 both lead on to the in-high-school video screen.
                    // FragmentCommunityCollege follows only when the video 4 flag is 1, so this
                    // chain ends there at the deepest.
                    if (surveyData.getWhenToStartCollege() != 0 && (surveyData.getWhenToStartCollege() == 1 || surveyData.getWhenToStartCollege() == 2)) {
                        ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentInHighSchoolVideo(), true, String.valueOf(21511));
                        if (surveyData.getGsVideo4Viewed() == 1) {
                            ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentCommunityCollege(), true, String.valueOf(215112));
                            if (surveyData.getGsVideo5Viewed() == 1) {

                            } else if (surveyData.getGsVideo5Viewed() == 2) {

                            }

                        } else if (surveyData.getGsVideo4Viewed() == 2) {

                        }
                    }
                }

            } else if (surveyData.getSchoolStatus() == 2) {
                ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentSchoolYouAttend(), true, String.valueOf(21512));
                ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentYourChoicesOfCollege(), true, String.valueOf(215117));
                ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentAreYouTransferring(), true, String.valueOf(215123));

                // After the transferring question, an answer of 1 opens FragmentUserTransferring
                // and 2 opens FragmentNotTransferring; any other answer stops at the question
                // itself.
                if (surveyData.getTransferring() == 1) {
                    ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentUserTransferring(), true, String.valueOf(2151231));

                } else if (surveyData.getTransferring() == 2) {
                    ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentNotTransferring(), true, String.valueOf(215125));

                }
            } else if (surveyData.getSchoolStatus() == 3) {
                // Status 3 follows the same start-of-college, video and community college chain as
                // status 1, but without the graduation question.
                FragmentStartOfCollege startOfCollege = new FragmentStartOfCollege();
                // Status 3 skips the graduation question, so the current year is passed on.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                startOfCollege.setPendingStep(year);
                ((MissionsFragmentActivity) getActivity()).showFragment(startOfCollege, true, String.valueOf(2151110));
                if (surveyData.getWhenToStartCollege() == 2) {
                    ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentSemesterOverly(), true, String.valueOf(215119));
                }
                if (surveyData.getWhenToStartCollege() != 0 && (surveyData.getWhenToStartCollege() == 1 || surveyData.getWhenToStartCollege() == 2)) {
                    ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentInHighSchoolVideo(), true, String.valueOf(21511));
                    if (surveyData.getGsVideo4Viewed() == 1) {
                        ((MissionsFragmentActivity) getActivity()).showFragment(new FragmentCommunityCollege(), true, String.valueOf(215112));
                        if (surveyData.getGsVideo5Viewed() == 1) {

                        } else if (surveyData.getGsVideo5Viewed() == 2) {

                        }

                    } else if (surveyData.getGsVideo4Viewed() == 2) {

                    }
                }
            }
        }
    }

}
