/*
 * Shows one task step as a list of link answers, with title, question text, progress bar and the
 * step's position number, and moves the user on when Done is pressed. The host sets the step and
 * its list before the view exists. onAttach captures the host's current index, onActivityCreated
 * finds the views and binds the step, and onResume writes the number. On Done the step is
 * submitted as "True". If it is the last step, the server reply goes to AnswerLoader.dispatchTask;
 * otherwise the next step inherits heading and notes and is opened with
 * AnswerLoader.launchTemplate. Later adds a calendar event titled with the step.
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
import com.app.yesu.adapter.LinkListAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.model.TaskStep;
import com.app.yesu.model.TaskStepAnswer;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.missions.federalaid.submit.AnswerSubmitter;
import com.app.yesu.missions.federalaid.answers.AnswerCallback;
import com.app.yesu.missions.federalaid.answers.AnswerLoader;
import com.app.yesu.ui.CustomButtonRegular;
import com.app.yesu.ui.CustomProgressBar;
import com.app.yesu.ui.CustomTextViewRegular;
import com.app.yesu.ui.CustomTextViewSemiBold;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentTemplateLink extends Fragment implements View.OnClickListener {
    private Handler handler = new Handler();

    private CustomProgressBar progressBar;
    private RelativeLayout titleLayout;
    private RelativeLayout titleBar;
    private LinearLayout bottomLayout;
    private CustomTextViewSemiBold numberText;
    private CustomTextViewSemiBold titleText;
    private ImageView helpImage;
    private ListView linkList;
    private CustomTextViewRegular questionText;
    private CustomTextViewRegular tapHoldText;
    private CustomButtonRegular doneButton;
    private CustomButtonRegular laterButton;

    private LinkListAdapter adapter;
    ArrayList<TaskStepAnswer> links;
    /**
     * Step position shown in txtNumber; stays 0 until onAttach copies the host's current index
     * into it.
     */
    int number = 0;
    /**
     * Step being shown and the list it belongs to; they are read only in bindData and onClick, so
     * the screen is filled only if they are set before onActivityCreated.
     */
    TaskStep mission;
    ArrayList<TaskStep> missions;


    public void setMission(TaskStep mission) {
        this.mission = mission;
    }

    public void setMissions(ArrayList<TaskStep> missions) {
        this.missions = missions;
    }

    /**
     * Runs from onActivityCreated, after onCreateView has inflated the layout, so getView()
     * returns the inflated tree; wires Later and Done to onClick and then binds the step.
     */
    private void initViews() {
        View view = getView();
        numberText = (CustomTextViewSemiBold) view.findViewById(R.id.txtNumber);
        titleText = (CustomTextViewSemiBold) view.findViewById(R.id.txtTitle);
        helpImage = (ImageView)view.findViewById(R.id.imgHelp);
        questionText = (CustomTextViewRegular) view.findViewById(R.id.txtQuestion);
        linkList = (ListView)view.findViewById(R.id.listLink);
        tapHoldText = (CustomTextViewRegular) view.findViewById(R.id.txtTapHold);
        progressBar = (CustomProgressBar) view.findViewById(R.id.goalProgress);
        bottomLayout = (LinearLayout) view.findViewById(R.id.linBottom);

        titleLayout = (RelativeLayout) view.findViewById(R.id.relTitleLayout);
        titleBar = (RelativeLayout) view.findViewById(R.id.linTitle);

        laterButton = (CustomButtonRegular) view.findViewById(R.id.btnLater);
        doneButton = (CustomButtonRegular) view.findViewById(R.id.btnDone);
        laterButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        bindData();
    }

    private void bindData() {
        // With no step set nothing is bound, and the views keep their layout defaults.
        if (mission != null) {
            ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
            int index = 0;
            if (missions != null) {
                index = missions.indexOf(mission);
            }
            titleText.setText(mission.getTitleText());
            questionText.setText(mission.getDescription());

            // Without an answer list no adapter is attached and the list stays empty.
            if (mission.getTaskStepAnswers() != null) {
                links = mission.getTaskStepAnswers();
                adapter = new LinkListAdapter(getActivity(), links);
                linkList.setAdapter(adapter);

                // The tap-and-hold hint is only switched on when there is at least one link; it is
                // never hidden here, so with zero links it keeps the visibility the layout gives
                // it.
                if (links.size() > 0)
                    tapHoldText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MissionsFragmentActivity, or this cast throws ClassCastException.
        number = ((MissionsFragmentActivity)getActivity()).getCurrentIndex();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_template_link, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Written on every resume from the value captured in onAttach.
        numberText.setText(number + "");
    }

    /**
     * Lets the host redraw the progress bar for the current step; progressBar is null until
     * initViews has run.
     */
    public void refreshProgress() {
        ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnLater:
                // Unlike Done, this branch does not check mission for null.
                CommonUtils.addCalendarEvent(getActivity(), mission.getTitleText());
                break;

            case R.id.btnDone:
                if (mission != null && missions != null) {
                    // Position of the following step. Example: three steps with this one at
                    // position 2 gives index 3, and 3 - 1 < 3 selects the final branch; if mission
                    // is not in the list, indexOf returns -1, so index 0 opens the first step of a
                    // non-empty list.
                    int index = missions.indexOf(mission) + 1;

                    AnswerSubmitter answerSubmitter = new AnswerSubmitter(getActivity());

                    if((missions.size() - 1) < index) {
                        // Last step: submits "True" with the true flag and an empty extra-answer
                        // map; moving on happens only inside the callback.
                        String requestString = new ApiRequests().getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(), mission.getTaskStepId(),
                                "True", true, mission.getNextTaskStepId(), new HashMap<String, String>());
                        answerSubmitter.submitAnswer(requestString, new AnswerCallback() {
                            @Override
                            public void onLoaded(TaskAnswers answerArgs) {
                                // The reply is tagged with this step's heading and notes before
                                // dispatchTask gets it; the value dispatchTask returns is ignored
                                // here.
                                answerArgs.setStepDescription(mission.getHeading());
                                answerArgs.setStepTitle(mission.getNotes());
                                AnswerLoader.dispatchTask(getActivity(), Double.valueOf(0.0), answerArgs);
                            }
                        });
                    } else {

                        // Not the last step: the same request with the false flag.
                        String requestString = new ApiRequests().getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(), mission.getTaskStepId(), "True", false, mission.getNextTaskStepId(), new HashMap<String, String>());
                        // Only submit when the step has no saved answer yet
                        if (mission.getUserTaskSteps() != null && mission.getUserTaskSteps().size() != 0) {
                            // Only the first saved user step is checked; a non-null answer text
                            // there skips the submission.
                            String existingAnswerText = mission.getUserTaskSteps().get(0).getAnswerText();
                            if (existingAnswerText == null)
                                answerSubmitter.submitAnswer(requestString, null);
                        } else
                            answerSubmitter.submitAnswer(requestString, null);

                        // The next step inherits heading and notes; launchTemplate receives the
                        // same list, so these values travel forward, and notes is what the
                        // completion screen parses as a mission id. The launch does not wait for
                        // the submission, which has no callback.
                        missions.get(index).setHeading(mission.getHeading());
                        missions.get(index).setNotes(mission.getNotes());
                        AnswerLoader.launchTemplate(getActivity(), missions.get(index), missions);
                    }
                }

                break;
        }
    }

    /**
     * The fragment id is set before updateHeaderForFragment so the header refresh sees it; the
     * title changes only when a step is set.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1005);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        if (mission != null)
            ((MissionsFragmentActivity)getActivity()).setTitle(mission.getHeading());
    }
}
