/*
 * Shows one mission step as a title, a question and one or two link-enabled body texts, with a
 * later button and a done button. The host must call setMission and setMissions first. onAttach
 * stores the current index, onActivityCreated binds the views and fills them from the step,
 * onStart refreshes the activity header and onResume shows the index. Done submits the step
 * through AnswerSubmitter and either opens the next step's template or, on the last step,
 * dispatches the answers returned by the server.
 */
package com.app.yesu.missions.federalaid.template;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.app.yesu.model.TaskStepAnswer;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.CustomTextViewSemiBold;
import com.app.yesu.ui.LinkEnabledTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A basic template panel.
 */
public class FragmentTemplateInformationPopup2 extends Fragment implements View.OnClickListener {

    private CustomProgressBar progressBar;
    private RelativeLayout titleLayout;
    private RelativeLayout titleContainer;
    private CustomTextViewSemiBold numberText;
    private CustomTextViewSemiBold titleText;
    private LinkEnabledTextView bodyText2, bodyText3;
    private LinearLayout bodyText3Layout;
    private LinkEnabledTextView questionText;
    /**
     * Step being shown. If it is unset before onActivityCreated, updateViews fills nothing.
     */
    TaskStep mission;

    /**
     * Answer sections copied from the step. They are replaced only when the step supplies a
     * non-null list, so otherwise the earlier value, initially null, remains.
     */
    ArrayList<TaskStepAnswer> sections;

    private ImageView helpImage;

    private LinearLayout bottomLayout;
    private CustomButtonRegular laterButton, doneButton;

    /**
     * Lets the host redraw this step's progress; only usable once initViews has assigned
     * progressBar.
     */
    public void updateGoalProgress() {
        ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
    }

    /**
     * Runs from onActivityCreated, after onCreateView has produced the layout, so getView is the
     * view these lookups search.
     */
    private void initViews() {
        View v = getView();
        progressBar = (CustomProgressBar) v.findViewById(R.id.goalProgress);
        titleLayout = (RelativeLayout) v.findViewById(R.id.relTitleLayout);
        titleContainer = (RelativeLayout) v.findViewById(R.id.linTitle);
        numberText = (CustomTextViewSemiBold) v.findViewById(R.id.txtNumber);
        titleText = (CustomTextViewSemiBold) v.findViewById(R.id.txtTitle);
        helpImage = (ImageView) v.findViewById(R.id.imgHelp);
        questionText = (LinkEnabledTextView) v.findViewById(R.id.txtQuestion);
        bottomLayout = (LinearLayout) v.findViewById(R.id.linBottom);
        laterButton = (CustomButtonRegular) v.findViewById(R.id.btnLater);
        laterButton.setOnClickListener(this);
        doneButton = (CustomButtonRegular) v.findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);

        bodyText2 = (LinkEnabledTextView) v.findViewById(R.id.txtBodyText2);
        bodyText3 = (LinkEnabledTextView) v.findViewById(R.id.txtBodyText3);
        bodyText3Layout = (LinearLayout) v.findViewById(R.id.linBodyText3);

        updateViews();
    }

    private void updateViews() {

        // Unlike the list template, the progress bar is refreshed whenever a step is set, whether
        // or not the step list was given.
        if (mission != null) {
            // Total goal
            ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
            if (missions != null){
                missions.indexOf(mission);
            }
            titleText.setText(mission.getTitleText());
            questionText.setText(mission.getBodyText());
            // Links are enabled after each setText call because the new text replaces what the
            // view showed before.
            questionText.enableLinks();

            // The second body text is always shown, even when it is empty.
            bodyText2.setText(mission.getBodyText2());
            bodyText2.enableLinks();

            // The whole third-text block is hidden when its text is empty, so no blank row is left
            // behind. Otherwise it is made visible again, since the same view may have been hidden
            // by an earlier call.
            if (CommonUtils.isEmpty(mission.getBodyText3()))
                bodyText3Layout.setVisibility(View.GONE);
            else {
                bodyText3Layout.setVisibility(View.VISIBLE);
                bodyText3.setText(mission.getBodyText3());
                bodyText3.enableLinks();
            }

            if (mission.getTaskStepAnswers() != null)
                sections = mission.getTaskStepAnswers();
        }
    }

    /**
     * All steps of the mission, in order; the done button looks up this step's position in it.
     */
    ArrayList<TaskStep> missions;

    public void setMission(TaskStep mission){
        this.mission = mission;
    }

    public void setMissions(ArrayList<TaskStep> missions){ this.missions = missions;}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container here.
        View pageView = inflater.inflate(R.layout.fragment_template_info_popup2, null);

        return pageView;
    }

    private Handler handler = new Handler();

    int number = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Read in onAttach, before any view exists; onResume writes it into numberText once the
        // views are bound.
        number = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
    }

    @Override
    public void onResume() {
        super.onResume();

        numberText.setText("" + number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnLater:
                CommonUtils.addCalendarEvent(getActivity(), mission.getTitleText());
                break;
            case R.id.btnDone:
                // Both the step and the list are needed to decide whether a next step exists, so
                // the click is ignored without them.
                if (mission == null || missions == null) return;

                // Example: in a list of 3 steps with this one at index 0, the next index is 1 and
                // size − 1 is 2. Since 2 ≥ 1, the next template is opened.
                int index = missions.indexOf(mission);

                int indexThird = index + 1;

                AnswerSubmitter submitter = new AnswerSubmitter(getActivity());
                if (missions.size() - 1 >= indexThird){

                    // Build full parameters; not the last step, so isLast is false

                    String params = new ApiRequests().getSubmitTaskAnswerParams(
                            mission.getNotes(),
                            mission.getTaskId(),
                            mission.getTaskStepId(),
                            "True",
                            false,
                            mission.getNextTaskStepId(),
                            new HashMap<String, String>());

                    // A step whose first user step already has answer text is not submitted again.
                    // Submission is fire-and-forget, with a null callback.
                    if (mission.getUserTaskSteps() == null ||
                            mission.getUserTaskSteps().size() == 0) {
                        submitter.submitAnswer(params, null);
                    } else if (mission.getUserTaskSteps().get(0).getAnswerText() == null){
                        submitter.submitAnswer(params, null);
                    }

                    // Copies heading and notes into the next step, so they reach the final step's
                    // dispatch.
                    missions.get(indexThird).setHeading(mission.getHeading());
                    missions.get(indexThird).setNotes(mission.getNotes());

                    // Opens the next template straight away, without waiting for the submit to
                    // finish.
                    AnswerLoader.launchTemplate(getActivity(), missions.get(indexThird), missions);
                } else {
                    // The last step is submitted unconditionally, with the last flag set to true.
                    String params = new ApiRequests().getSubmitTaskAnswerParams(
                            mission.getNotes(),
                            mission.getTaskId(),
                            mission.getTaskStepId(),
                            "True",
                            true,
                            mission.getNextTaskStepId(),
                            new HashMap<String, String>());

                    // Dispatch happens only in the callback, so it waits for the server's answers.
                    // The heading is stored as the step description and the notes as the step
                    // title.
                    submitter.submitAnswer(params, new AnswerCallback() {
                        @Override
                        public void onLoaded(TaskAnswers taskAnswers) {
                            /*
                                After submitting the last step, dispatch the result
                             */
                            taskAnswers.setStepDescription(mission.getHeading());
                            taskAnswers.setStepTitle(mission.getNotes());
                            AnswerLoader.dispatchTask(getActivity(), 0.0, taskAnswers);
                        }
                    });
                }
                break;

        }
    }

    /**
     * Gives the host activity a fixed id for this template before it refreshes the header, then
     * titles the screen with the step's heading if a step is set.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1012);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        if (mission != null)
            ((MissionsFragmentActivity) getActivity()).setTitle(mission.getHeading());
    }
}
