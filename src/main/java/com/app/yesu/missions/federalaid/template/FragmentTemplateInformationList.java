/*
 * Shows one mission step as a title, a question and a list built from up to three further body
 * texts, with a later button and a done button. The host must call setMission and setMissions
 * before the lifecycle runs. onAttach stores the current index, onActivityCreated binds and fills
 * the views, onStart refreshes the activity header and onResume shows the index. Done submits the
 * step through AnswerSubmitter, then either opens the next step's template or, on the last step,
 * dispatches the answers the server returns.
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.adapter.NumberedListAdapter;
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

/**
 * A basic template panel.
 */
public class FragmentTemplateInformationList extends Fragment implements View.OnClickListener {

    private CustomProgressBar progressBar;
    private RelativeLayout titleLayout;
    private RelativeLayout titleContainer;
    private CustomTextViewSemiBold numberText;
    private CustomTextViewSemiBold titleText;
    private CustomTextViewRegular questionText;
    /**
     * Step being shown. If it is unset when onActivityCreated runs, updateViews leaves the views
     * blank.
     */
    TaskStep mission;

    private NumberedListAdapter adapter;

    /**
     * Rows handed to the list adapter; updateViews rebuilds them from the step on every call.
     */
    ArrayList<String> items = new ArrayList<String>();

    private ImageView helpImage;
    private ListView listView;

    private LinearLayout bottomLayout;
    private CustomButtonRegular laterButton, doneButton;

    /**
     * Lets the host redraw this step's progress; progressBar is only assigned once initViews has
     * run.
     */
    public void updateGoalProgress() {
        ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
    }

    /**
     * Runs from onActivityCreated, after onCreateView, so getView returns the inflated layout that
     * these lookups search.
     */
    private void initViews() {
        View v = getView();
        progressBar = (CustomProgressBar) v.findViewById(R.id.goalProgress);
        titleLayout = (RelativeLayout) v.findViewById(R.id.relTitleLayout);
        titleContainer = (RelativeLayout) v.findViewById(R.id.linTitle);
        numberText = (CustomTextViewSemiBold) v.findViewById(R.id.txtNumber);
        titleText = (CustomTextViewSemiBold) v.findViewById(R.id.txtTitle);
        helpImage = (ImageView) v.findViewById(R.id.imgHelp);
        questionText = (CustomTextViewRegular) v.findViewById(R.id.txtQuestion);
        listView = (ListView) v.findViewById(R.id.listData);
        bottomLayout = (LinearLayout) v.findViewById(R.id.linBottom);
        laterButton = (CustomButtonRegular) v.findViewById(R.id.btnLater);
        doneButton = (CustomButtonRegular) v.findViewById(R.id.btnDone);

        laterButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        updateViews();
    }

    private void updateViews() {

        // With no step set, nothing is filled. The progress bar is refreshed only when the full
        // step list was also given.
        if (mission != null) {
            // Total goal
            if (missions != null){
                missions.indexOf(mission);

                ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
            }
            titleText.setText(mission.getTitleText());
            questionText.setText(mission.getBodyText());

            // Cleared first so that a repeated call does not append the same texts a second time.
            items.clear();

            // Only non-empty texts become rows, so a step with bodyText2 and bodyText4 set and
            // bodyText3 empty yields two rows, in that order.
            if (!CommonUtils.isEmpty(mission.getBodyText2()))
                items.add(mission.getBodyText2());

            if (!CommonUtils.isEmpty(mission.getBodyText3()))
                items.add(mission.getBodyText3());

            if (!CommonUtils.isEmpty(mission.getBodyText4()))
                items.add(mission.getBodyText4());

            adapter = new NumberedListAdapter(getActivity(), items);
            listView.setAdapter(adapter);

        }
    }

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
        View pageView = inflater.inflate(R.layout.fragment_template_information_list, null);

        return pageView;
    }

    private Handler handler = new Handler();

    int number = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Taken here because onAttach precedes view creation; the value is displayed later, in
        // onResume.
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
                // Without both the step and the list, there is no way to tell whether a next step
                // exists, so the click is ignored.
                if (mission == null || missions == null) return;

                // Example: with 4 steps and this one at index 2, the next index is 3 and size − 1
                // is 3, so the non-last branch runs. At index 3 the next index is 4, which is past
                // the end, so the last-step branch runs.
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

                    // Submits only when the step has no user steps or the first one has no answer
                    // text. No callback is given, so the result is not awaited.
                    if (mission.getUserTaskSteps() == null ||
                            mission.getUserTaskSteps().size() == 0) {
                        submitter.submitAnswer(params, null);
                    } else if (mission.getUserTaskSteps().get(0).getAnswerText() == null){
                        submitter.submitAnswer(params, null);
                    }

                    // Heading and notes travel forward so that the final step can attach them to
                    // the dispatched answers.
                    missions.get(indexThird).setHeading(mission.getHeading());
                    missions.get(indexThird).setNotes(mission.getNotes());

                    AnswerLoader.launchTemplate(getActivity(), missions.get(indexThird), missions);
                } else {
                    // On the last step the answer is always submitted, with the last flag set to
                    // true.
                    String params = new ApiRequests().getSubmitTaskAnswerParams(
                            mission.getNotes(),
                            mission.getTaskId(),
                            mission.getTaskStepId(),
                            "True",
                            true,
                            mission.getNextTaskStepId(),
                            new HashMap<String, String>());

                    // When answers arrive, the step's heading becomes their step description and
                    // its notes their step title before dispatch.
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
     * sets the screen title to the step's heading when a step is set.
     */
    @Override
    public void onStart() {
        super.onStart();

        ((MissionsFragmentActivity) getActivity()).setFragmentId(1015);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        if (mission != null)
            ((MissionsFragmentActivity) getActivity()).setTitle(mission.getHeading());
    }
}
