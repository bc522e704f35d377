/*
 * Shows one informational task step with a title, body text and an optional overlay image, and
 * moves on when the next button is tapped. onCreateView picks the
 * fragment_template_task_overlay_left layout for template "20", and onActivityCreated binds the
 * views and texts. onClick answers "True" and launches the next step in tasks, or on the last step
 * sends the final answer and passes the reply to AnswerLoader.dispatchTask. Template "24" instead
 * clears the back stack and goes back. setTask must come before the view is created, because
 * onCreateView reads the template id.
 */
package com.app.yesu.missions.federalaid.template;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.YesUApp;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.CustomTextViewRegular;
import com.app.yesu.ui.CustomTextViewSemiBold;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentTemplateTaskOverlayWithNext extends Fragment implements View.OnClickListener {
    TaskStep task;
    ArrayList<TaskStep> tasks;
    private CustomProgressBar progressBar;
    private CustomTextViewSemiBold titleText;
    private ScrollView scrollView;
    ImageView overlayImage;
    private CustomTextViewRegular descriptionText;
    private CustomButtonRegular nextButton;

    private Handler handler = new Handler();

    public FragmentTemplateTaskOverlayWithNext() {

    }

    private void initViews() {
        final View view = getView();
        progressBar = (CustomProgressBar) view.findViewById(R.id.goalProgress);
        titleText = (CustomTextViewSemiBold) view.findViewById(R.id.txtTitle);
        scrollView = (ScrollView) view.findViewById(R.id.scrollMiddle);
        overlayImage = (ImageView) view.findViewById(R.id.imgTaskOverlay);
        descriptionText = (CustomTextViewRegular) view.findViewById(R.id.txtDescription);
        nextButton = (CustomButtonRegular) view.findViewById(R.id.txtNext);
        nextButton.setOnClickListener(this);
        bindTask();
    }

    /**
     * Loads the URL as a bitmap, center-cropped, showing the placeholder drawable until it
     * arrives; a NullPointerException is only printed, leaving the image view as it was.
     */
    public static void loadImage(Context mContext, String imgUrl, final ImageView img) {
        try {
            Glide.with(mContext).load(imgUrl).asBitmap().placeholder(R.drawable.bg_personal_info_overview).centerCrop().into(img);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Current step index read from the host activity when the fragment attaches.
     */
    int progressLevel = 0;

    /**
     * Title and body both get ##name## replaced by the stored name, without the line break the
     * completion screen adds. The overlay image loads only when bodyText4 is non-empty, and that
     * value is used as its URL.
     */
    private void bindTask() {
        if (task != null) {
            ((MissionsFragmentActivity) getActivity()).updateProgressBar(task, progressBar);
            String titleString = task.getTitleText();
            titleString = titleString.replace("##name##", YesUApp.preferenceHelper.getString("Name"));
            titleText.setText(titleString);
            String description = task.getBodyText();
            description = description.replace("##name##", YesUApp.preferenceHelper.getString("Name"));
            descriptionText.setText(description);
            if (!CommonUtils.isEmpty(task.getBodyText4())) {
                FragmentTemplateTaskOverlayWithNext.loadImage(getActivity(), task.getBodyText4(), overlayImage);
            }
        }
    }

    public void setTask(TaskStep task) {
        this.task = task;
    }

    public void setTasks(ArrayList<TaskStep> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast to MissionsFragmentActivity as soon as the fragment attaches, so any
        // other host throws here.
        progressLevel = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        // Template id "20" chooses the alternate overlay layout; every other id uses the default
        // one.
        if (task.getTemplateId().equals("20")) {
            view = inflater.inflate(R.layout.fragment_template_task_overlay_left, null);
        }
        else {
            view = inflater.inflate(R.layout.fragment_template_task_overlay, null);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1008);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        ((MissionsFragmentActivity) getActivity()).setTitle(task.getHeading());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtNext:
                if (task != null) {
                    if (tasks != null) {
                        // Template "24" submits nothing: it clears the back stack and returns
                        // through the host.
                        if (task.getTemplateId().equals("24")) {
                            ((MissionsFragmentActivity) getActivity()).clearBackStack();
                            ((MissionsFragmentActivity) getActivity()).goBack();
                        } else {
                            // With tasks of size 4 and task at index 3, nextIndex 4 fails 4 - 1 >=
                            // 4, so the final answer is sent. With task at index 1, step 2 is
                            // launched instead.
                            int currentIndex = tasks.indexOf(task);
                            final int nextIndex = currentIndex + 1;
                            AnswerSubmitter submitter = new AnswerSubmitter(getActivity());
                            if (tasks.size() - 1 >= nextIndex) {
                                String params = new ApiRequests().getSubmitTaskAnswerParams(task.getNotes(), task.getTaskId(), task.getTaskStepId(), "True", false, task.getNextTaskStepId(), new HashMap<String, String>());

                                // The answer is sent only when the first saved user step has no
                                // answer text yet, so an already answered step is not submitted
                                // again. With no saved steps it is always sent.
                                if (task.getUserTaskSteps() != null && task.getUserTaskSteps().size() != 0) {
                                    if (task.getUserTaskSteps().get(0).getAnswerText() == null) {
                                        // if no answer available earlier
                                        submitter.submitAnswer(params, null);
                                    }
                                } else {
                                    submitter.submitAnswer(params, null);
                                }
                                // The next step inherits heading and notes, so its screen shows
                                // the same heading as its title and submits under the same notes.
                                tasks.get(nextIndex).setHeading(task.getHeading());
                                tasks.get(nextIndex).setNotes(task.getNotes());
                                AnswerLoader.launchTemplate(getActivity(), tasks.get(nextIndex), tasks);
                            } else {
                                // Only the last step waits for the reply, which is labelled with
                                // this step's heading and notes and dispatched with progress 0.
                                submitter.submitAnswer(new ApiRequests().getSubmitTaskAnswerParams(task.getNotes(), task.getTaskId(), task.getTaskStepId(), "True", true, task.getNextTaskStepId(), new HashMap<String, String>()), new AnswerCallback() {
                                    @Override
                                    public void onLoaded(TaskAnswers answers) {
                                        answers.setStepDescription(task.getHeading());
                                        answers.setStepTitle(task.getNotes());
                                        AnswerLoader.dispatchTask(getActivity(), 0.0d, answers);
                                    }
                                });
                            }
                        }
                    }
                }
                break;
        }
    }
}
