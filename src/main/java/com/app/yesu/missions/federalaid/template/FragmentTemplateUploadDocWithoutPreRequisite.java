/*
 * Shows a document-upload step's title, question and step number, with a later button and a done
 * button. The later button adds a calendar event named after the step's title. The done button
 * answers "True" and either launches the next step from tasks or, on the last step, sends the
 * final answer and hands the reply to AnswerLoader.dispatchTask with progress 0. setTask must be
 * called before onStart, which reads the heading without a null check.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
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

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentTemplateUploadDocWithoutPreRequisite extends Fragment implements View.OnClickListener {
    private TaskStep task;
    private ArrayList<TaskStep> tasks;
    private CustomProgressBar progressBar;
    private RelativeLayout titleLayout, titleContainer;
    private ImageView helpImage;
    private CustomTextViewSemiBold numberText, titleText;
    private CustomTextViewRegular questionText;
    private ListView linkList;
    private LinearLayout bottomLayout;
    private CustomButtonRegular laterButton, doneButton;

    private Handler handler = new Handler();

    public FragmentTemplateUploadDocWithoutPreRequisite() {

    }

    private void initViews() {
        final View view = getView();
        progressBar = (CustomProgressBar) view.findViewById(R.id.goalProgress);
        titleLayout = (RelativeLayout) view.findViewById(R.id.relTitleLayout);
        titleContainer = (RelativeLayout) view.findViewById(R.id.linTitle);
        numberText = (CustomTextViewSemiBold) view.findViewById(R.id.txtNumber);
        titleText = (CustomTextViewSemiBold) view.findViewById(R.id.txtTitle);
        helpImage = (ImageView) view.findViewById(R.id.imgHelp);
        questionText = (CustomTextViewRegular) view.findViewById(R.id.txtQuestion);
        linkList = (ListView) view.findViewById(R.id.listLink);
        bottomLayout = (LinearLayout) view.findViewById(R.id.linBottom);
        laterButton = (CustomButtonRegular) view.findViewById(R.id.btnLater);
        doneButton = (CustomButtonRegular) view.findViewById(R.id.btnDone);

        laterButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        bindTask();
    }

    /**
     * Runs from initViews in onActivityCreated; with task unset, the layout's texts stay as
     * inflated. Title and question are shown as given, without the ##name## replacement the other
     * templates apply.
     */
    private void bindTask() {
        if (task != null) {
            ((MissionsFragmentActivity) getActivity()).updateProgressBar(task, progressBar);

            if (tasks != null) {
                tasks.indexOf(task);
            }
            titleText.setText(task.getTitleText());
            questionText.setText(task.getBodyText());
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

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template_upload_doc_without_prerequisite, null);
        return view;
    }

    /**
     * The number is refreshed on every resume from the host's current index, so returning to this
     * screen shows the value the host holds at that moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        int number = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
        numberText.setText(number + "");
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1014);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        ((MissionsFragmentActivity) getActivity()).setTitle(task.getHeading());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Later only adds a calendar event with the step's title; nothing is submitted and the
            // screen stays.
            case R.id.btnLater:
                CommonUtils.addCalendarEvent(getActivity(), task.getTitleText());
                break;

            case R.id.btnDone:
                if (task != null) {
                    if (tasks != null) {
                        // With tasks of size 3 and task at index 0, nextIndex 1 passes 3 - 1 >= 1
                        // and step 1 is launched; at index 2, nextIndex 3 fails and the final
                        // answer is sent.
                        int currentIndex = tasks.indexOf(task);
                        final int nextIndex = currentIndex + 1;
                        AnswerSubmitter submitter = new AnswerSubmitter(getActivity());
                        if (tasks.size() - 1 >= nextIndex) {
                            String params = new ApiRequests().getSubmitTaskAnswerParams(task.getNotes(), task.getTaskId(), task.getTaskStepId(), "True", false, task.getNextTaskStepId(), new HashMap<String, String>());

                            // The answer is sent only when the first saved user step has no answer
                            // text yet; with no saved steps it is always sent.
                            if (task.getUserTaskSteps() != null && task.getUserTaskSteps().size() != 0) {
                                if (task.getUserTaskSteps().get(0).getAnswerText() == null) {
                                    // if no answer available earlier
                                    submitter.submitAnswer(params, null);
                                }
                            } else {
                                submitter.submitAnswer(params, null);
                            }
                            // Heading and notes are copied into the next step so its screen keeps
                            // the same heading and submits under the same notes.
                            tasks.get(nextIndex).setHeading(task.getHeading());
                            tasks.get(nextIndex).setNotes(task.getNotes());
                            AnswerLoader.launchTemplate(getActivity(), tasks.get(nextIndex), tasks);
                        } else {
                            // On the last step the reply is awaited, labelled with this step's
                            // heading and notes, and dispatched with progress 0.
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
                break;
        }
    }
}
