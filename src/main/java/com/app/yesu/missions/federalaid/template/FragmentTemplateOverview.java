/*
 * Shows an overview screen for one task: a banner, a description, a status area with a row of
 * progress dots, and one action button. The caller must pass the task through setTask before the
 * fragment reaches onActivityCreated. At that point initViews binds the views and fills in the
 * text right away. It then loads the task's answers asynchronously. When they arrive, the last
 * user step's progress is copied into the task and into the static AnswerSubmitter.progress, and
 * both text and status are refreshed. updateStatusView picks one of four display states from that
 * progress, and the button hands the answers to AnswerLoader.dispatchTask.
 */
package com.app.yesu.missions.federalaid.template;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.analytics.EventTracker;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.model.Task;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.gettingstarted.FragmentGettingStarted;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomTextViewRegular;
import com.app.yesu.ui.CustomTextViewSemiBold;
import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.List;

public class FragmentTemplateOverview extends Fragment implements View.OnClickListener {



    /**
     * Number of indicator dots drawn in every state. It is static, so all instances share it.
     */
    private static int maxSteps = 10;
    private RelativeLayout layoutTopWithDeadline, layoutDeadline;
    private LinearLayout layoutMissionInProgress;
    private LinearLayout layoutGoalProgress;
    private LinearLayout layoutLeftStep;
    private LinearLayout layoutMissionCompleted;
    private ImageView imgInfo, imgMissionStarted, imgRight;
    private CustomTextViewSemiBold txtDeadline;
    private CustomButtonRegular btnReviewOrContinue;
    private CustomTextViewRegular txtInformation;
    private CustomTextViewRegular txtTapStart;
    private CustomTextViewRegular txtFSAapp;
    private CustomTextViewRegular txtInfoWithDeadline;
    private CustomTextViewRegular txtMissionStatus;
    private CustomTextViewRegular txtYouLeft;
    private CustomTextViewRegular txtLeftStep;
    /**
     * Set through setTask. initViews, updateTextContent and onStart dereference it without checks,
     * so it must be non-null before the lifecycle reaches them.
     */
    private Task task;

    /**
     * Stays null until the loader callback runs; onClick ignores taps while it is null, and
     * showInProgressState then leaves the step text alone.
     */
    TaskAnswers taskAnswers = null;


    /**
     * Reads views from getView(), so it only works after onCreateView has returned;
     * onActivityCreated calls it.
     */
    private void initViews() {
        View v = getView();
        imgInfo = (ImageView) v.findViewById(R.id.imgInfo);
        txtInformation = (CustomTextViewRegular) v.findViewById(R.id.txtInformation);

        layoutTopWithDeadline = (RelativeLayout) v.findViewById(R.id.relTopWithDeadline);
        txtInfoWithDeadline = (CustomTextViewRegular) v.findViewById(R.id.txtInfoWithDeadline);
        txtTapStart = (CustomTextViewRegular) v.findViewById(R.id.txtTapStart);
        // Hidden here; of the shown state methods, only showNotStartedState makes it visible
        // again.
        txtTapStart.setVisibility(View.GONE);

        layoutDeadline = (RelativeLayout) v.findViewById(R.id.relDeadline);
        txtDeadline = (CustomTextViewSemiBold) v.findViewById(R.id.txtDeadline);
        txtFSAapp = (CustomTextViewRegular) v.findViewById(R.id.txtFSAapp);
        imgRight = (ImageView) v.findViewById(R.id.imgRight);

        layoutMissionInProgress = (LinearLayout) v.findViewById(R.id.linMissionInProgress);
        imgMissionStarted = (ImageView) v.findViewById(R.id.imgMissionStarted);
        layoutGoalProgress = (LinearLayout) v.findViewById(R.id.linGoalProgress);
        txtMissionStatus = (CustomTextViewRegular) v.findViewById(R.id.txtMissionStatus);

        // Left Step
        layoutLeftStep = (LinearLayout) v.findViewById(R.id.linLeftStep);
        txtYouLeft = (CustomTextViewRegular) v.findViewById(R.id.txtYouLeft);
        txtLeftStep = (CustomTextViewRegular) v.findViewById(R.id.txtLeftStep);

        // Mission Completed
        layoutMissionCompleted = (LinearLayout) v.findViewById(R.id.linMissionCompleted);

        btnReviewOrContinue = (CustomButtonRegular) v.findViewById(R.id.btnReviewOrContinue);
        btnReviewOrContinue.setOnClickListener(this);

        // Any exception from closing the dialog is swallowed so view setup carries on.
        try {
            CommonUtils.dismissProgressDialog();
        } catch (Exception e) {

        }

        AnswerLoader loader = new AnswerLoader(getActivity());
        ApiRequests requests = new ApiRequests();
        // With an empty task id no answers are requested, so updateStatusView never runs and only
        // the text content is shown. A non-numeric id makes Integer.parseInt throw
        // NumberFormatException.
        if (!CommonUtils.isEmpty(task.getTaskId())) {
            loader.loadAnswers(requests.getTaskParams(Integer.parseInt(task.getTaskId())), new AnswerCallback() {
                @Override
                public void onLoaded(TaskAnswers loadedAnswers) {
                    CommonUtils.dismissProgressDialog();
                    // The loaded answers take the task's name as step description and its mission
                    // id as step title.
                    loadedAnswers.setStepDescription(task.getName());
                    loadedAnswers.setStepTitle(task.getMissionId());

                    taskAnswers = loadedAnswers;

                    // Reset before reading, so a task with no user answers leaves 0 here instead
                    // of keeping the value from a task loaded earlier.
                    AnswerSubmitter.progress = 0;
                    if (taskAnswers.getTaskAnswersFromUser() != null && taskAnswers.getTaskAnswersFromUser().size() > 0) {
                        // Only the last entry of the user's answer list counts, and only the
                        // progress of its first user step. For example, "45.5" becomes the task's
                        // progress string, and the int cast truncates it to 45 for
                        // AnswerSubmitter.progress.
                        TaskStep userStep = taskAnswers.getTaskAnswersFromUser().get(taskAnswers.getTaskAnswersFromUser().size() - 1);
                        if (!CommonUtils.isEmpty(userStep.getUserTaskSteps()) && userStep.getUserTaskSteps().size() != 0 && !CommonUtils.isEmpty(userStep.getUserTaskSteps().get(0).getProgress())) {
                            task.setProgress(userStep.getUserTaskSteps().get(0).getProgress());
                            AnswerSubmitter.progress = (int) Float.parseFloat(userStep.getUserTaskSteps().get(0).getProgress());
                        }
                    }

                    // Both refreshes run again because the task's progress may have just changed.
                    updateTextContent();
                    updateStatusView();
                }
            });
        }

        // Runs before the answers arrive so the description and banner appear at once; the status
        // area is filled in only by the callback.
        updateTextContent();
    }

    /**
     * Draws total dots; the first progress - 1 are green, the one at index progress - 1 is pink
     * with a visible "you are here" label, and the rest are grey. For example, with progress 5 and
     * total 10, dots 0 to 3 are green, dot 4 is pink and labelled, and dots 5 to 9 are grey.
     */
    private void setupProgressIndicators(int progress, int total) {
        // reset existing views
        layoutGoalProgress.removeAllViews();

        for (int i = 0; i < total; i++) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.view_tooltip, null);
            ImageView imgProgress = (ImageView) view.findViewById(R.id.imgProgress);
            TextView txtProgress = (TextView) view.findViewById(R.id.txtProgress);
            txtProgress.setText(getActivity().getResources().getString(R.string.you_are_here));
            txtProgress.setVisibility(View.INVISIBLE);
            if (i < progress) {
                imgProgress.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bg_circle_indicator_selected));
                imgProgress.setColorFilter(CommonUtils.getColor(getActivity(), R.color.green));
            } else {
                imgProgress.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bg_circle_indicator_non_selected));
                imgProgress.setColorFilter(CommonUtils.getColor(getActivity(), R.color.goal_no_progress));
            }

            // Applied after the green/grey choice, so it overrides the colour of the current dot.
            if (i == progress - 1) {
                txtProgress.setVisibility(View.VISIBLE);
                imgProgress.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.bg_circle_indicator_selected));
                imgProgress.setColorFilter(CommonUtils.getColor(getActivity(), R.color.pink));
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With progress 0 no dot gets a label, so labels are removed and the dots are spaced
            // by the progress_space dimension; otherwise fixed negative pixel margins of 65 pull
            // the wider label views together.
            if (progress == 0) {
                txtProgress.setVisibility(View.GONE);
                lp.setMargins((int) getActivity().getResources().getDimension(R.dimen.progress_space), 0, (int) getActivity().getResources().getDimension(R.dimen.progress_space), 0);
            } else {
                lp.setMargins(-65, 0, -65, 0);
            }
            layoutGoalProgress.addView(view, lp);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    /**
     * Loads the URL into the view with Glide, showing bg_white until it arrives and
     * center-cropping the result; a NullPointerException during the call is printed and the image
     * is left unchanged.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        try {
            Glide
                    .with(context)
                    .load(url)
                    .placeholder(R.drawable.bg_white)
                    .centerCrop()
                    .into(imageView);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets both clickable and enabled so the button neither responds to taps nor looks active
     * while disabled.
     */
    private void setButtonEnabled(boolean enabled) {
        btnReviewOrContinue.setClickable(enabled);
        btnReviewOrContinue.setEnabled(enabled);
    }

    /**
     * Chooses the state from the task's progress string: 0 gives the locked state when the
     * position is 4 and the not-started state otherwise, values above 0 and below 100 give in
     * progress, and 100 or more give completed. Negative values match no branch. A null or
     * non-numeric string throws, is caught, and no state is applied. The progress dialog is
     * dismissed in every case.
     */
    private void updateStatusView() {
        try {
            double progress = Double.parseDouble(task.getProgress());
            if (progress == 0) {
                // Not started or Locked

                if (task.getPosition() == 4) {
                    // Locked
                    showLockedState();
                } else {
                    showNotStartedState();
                }
            } else if (progress > 0 && progress < 100) {
                showInProgressState();
            } else if (progress >= 100) {
                // The task is complete
                showCompletedState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonUtils.dismissProgressDialog();
    }

    /**
     * Falls back to a fixed FSA ID text when the task has no subtitle.
     */
    private void updateTextContent() {
        if (CommonUtils.isEmpty(task.getTaskSubTitle())) {
            txtInfoWithDeadline.setText("Ready to unlock your future? The FSA ID is your key to financial aid! " +
                    "It is a username and password that you will use to sign the FAFSA. " + "Let's register for one with this task!");
        } else {
            // Line breaks become single spaces; \r\n is listed before \r and \n, so "A\r\nB"
            // becomes "A B" rather than "A  B".
            txtInfoWithDeadline.setText(task.getTaskSubTitle().replaceAll("(\r\n|\n\r|\r|\n)", " "));
        }

        // Tasks that show the undocumented-students message
        if (!CommonUtils.isEmpty(task.getTaskId())) {
            List<Integer> listTasks = Arrays.asList(
                    301, 306, 312, 317, 322, 327, 332, 337, 342, 347, 352, 357, 362, 367, 372, 377, 382, 387, 392, 397, 402,
                    407, 412, 417, 422, 427, 432, 437, 442, 447, 452, 457, 462, 467, 472, 477, 482, 487, 493, 499, 505, 511,
                    517, 523, 529, 535, 541, 547, 553, 559, 565);
            if (listTasks.contains(Integer.parseInt(task.getTaskId()))) {
                if (!FragmentGettingStarted.hasFamilyStage()) {
                    txtInfoWithDeadline.setText("Your state supports undocumented students. What an awesome opportunity! Now, " +
                            "let’s make sure you have the key documents to fill this out in this task.");
                }
            }
        }

        // Shows the default drawable when there is no banner URL and loads the URL otherwise;
        // exceptions here are swallowed so a failed banner does not stop the screen.
        try {
            if (CommonUtils.isEmpty(task.getTaskBannerUrl())) {
                imgInfo.setImageResource(R.drawable.bg_personal_info_overview);
            } else {
                loadImage(getActivity(), task.getTaskBannerUrl(), imgInfo);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Marks the first of the maxSteps dots as current with its label, shows the tap-to-start hint,
     * and enables a green button.
     */
    private void showNotStartedState() {
        layoutMissionInProgress.setVisibility(View.VISIBLE);
        layoutGoalProgress.setVisibility(View.VISIBLE);
        txtMissionStatus.setVisibility(View.VISIBLE);
        imgMissionStarted.setVisibility(View.GONE);
        btnReviewOrContinue.setText(getActivity().getResources().getString(R.string.getstarted));

        layoutLeftStep.setVisibility(View.VISIBLE);
        txtTapStart.setVisibility(View.VISIBLE);
        txtYouLeft.setVisibility(View.GONE);
        txtLeftStep.setText(getResources().getString(R.string.made_no_change));

        btnReviewOrContinue.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.green));
        txtMissionStatus.setText(getActivity().getResources().getString(R.string.task_progress));
        setupProgressIndicators(1, maxSteps);
        setButtonEnabled(true);
    }

    /**
     * Shows the lock icon and an explanatory message. It draws all dots grey with no label, greys
     * out the button and disables it, so onClick cannot fire.
     */
    private void showLockedState() {
        layoutMissionInProgress.setVisibility(View.VISIBLE);
        layoutGoalProgress.setVisibility(View.VISIBLE);
        txtMissionStatus.setVisibility(View.VISIBLE);
        imgMissionStarted.setVisibility(View.VISIBLE);
        btnReviewOrContinue.setText(getActivity().getResources().getString(R.string.getstarted));

        layoutLeftStep.setVisibility(View.VISIBLE);
        txtYouLeft.setVisibility(View.GONE);
        txtLeftStep.setText("Unlock this task by completing previous task.");

        imgMissionStarted.setImageResource(R.drawable.ic_lock_overview);
        btnReviewOrContinue.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.btn_locked));
        txtMissionStatus.setText(getActivity().getResources().getString(R.string.task_locked));
        setupProgressIndicators(0, maxSteps);
        setButtonEnabled(false);
    }

    /**
     * Draws a fixed 5 of maxSteps dots whatever the real percentage is. When answers for the next
     * step exist, the first one's title is shown with "##name##" replaced by the Name stored in
     * preferences.
     */
    private void showInProgressState() {
        layoutMissionInProgress.setVisibility(View.VISIBLE);
        layoutGoalProgress.setVisibility(View.VISIBLE);
        layoutLeftStep.setVisibility(View.VISIBLE);

        txtMissionStatus.setVisibility(View.VISIBLE);
        btnReviewOrContinue.setText(getActivity().getResources().getString(R.string.continue_btn));
        txtYouLeft.setText(getActivity().getResources().getString(R.string.you_left_off));

        if (taskAnswers != null && taskAnswers.getNextStepAnswers() != null && taskAnswers.getNextStepAnswers().size() != 0) {
            String left_title = taskAnswers.getNextStepAnswers().get(0).getTitleText();
            String name = YesUApp.preferenceHelper.getString("Name");
            left_title = left_title.replace("##name##", name);
            txtLeftStep.setText(left_title);
        }

        txtMissionStatus.setText(getActivity().getResources().getString(R.string.task_progress));
        btnReviewOrContinue.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.green));
        setupProgressIndicators(5, maxSteps);
        setButtonEnabled(true);
    }

    /**
     * Shows the top and completed layouts and an orange review button. It does not change the
     * in-progress layouts, which keep the visibility they already had.
     */
    private void showCompletedState() {
        layoutTopWithDeadline.setVisibility(View.VISIBLE);
        layoutMissionCompleted.setVisibility(View.VISIBLE);
        btnReviewOrContinue.setBackgroundColor(CommonUtils.getColor(getActivity(), R.color.orange));
        btnReviewOrContinue.setText(getActivity().getResources().getString(R.string.review_step));
        setButtonEnabled(true);
    }

    /**
     * Must be called before the fragment reaches onActivityCreated; see the task field.
     */
    public void setTask(Task task) {
        this.task = task;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the views inside are looked up later, in initViews, through
        // getView().
        View view = inflater.inflate(R.layout.fragment_template_overview, null);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReviewOrContinue:
                // Taps before the answers have loaded do nothing.
                if(taskAnswers != null) {
                    taskAnswers.setStepDescription(task.getName());
                    // Stays 0 when the progress string cannot be parsed, so dispatch then receives
                    // 0.
                    double progress = 0;
                    try {
                        progress = Double.parseDouble(task.getProgress());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only tasks at 100 or more are tracked as a review event.
                    if(progress >= 100){
                        EventTracker.trackReviewSteps(task.getName());
                    }

                    // Hands the activity, the parsed progress and the loaded answers to the
                    // loader's dispatch method.
                    AnswerLoader.dispatchTask(getActivity(), progress, taskAnswers);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The host activity must be a MissionsFragmentActivity, otherwise the casts throw
     * ClassCastException. The fragment id 1002 is set before the header update call, and then the
     * task name becomes the title.
     */
    @Override
    public void onStart() {
        super.onStart();

        ((MissionsFragmentActivity) getActivity()).setFragmentId(1002);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        ((MissionsFragmentActivity) getActivity()).setTitle(task.getName());
    }
}
