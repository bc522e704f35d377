/*
 * Shows an informational mission step whose description is rendered as HTML in a WebView, with a
 * Done button that marks the step complete. setMission and setMissionList must be called before
 * the view is built, since populateViews and onClick read them. Done submits the answer text
 * "True" with an empty answer map, then either launches the next step in the shared list or, on
 * the last step, waits for the server's answers and dispatches them.
 */
package com.app.yesu.missions.federalaid.template;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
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

/**
 * Receives clicks for both bottom buttons.
 */
public class FragmentTemplateHtmlText extends Fragment implements View.OnClickListener
{

    private CustomProgressBar progressBar;
    private RelativeLayout titleLayout;
    private RelativeLayout headerLayout;
    private LinearLayout bottomLayout;
    private CustomTextViewSemiBold numberText, titleText;
    private ImageView helpImage;
    private CustomTextViewRegular questionText;
    private CustomButtonRegular laterButton, doneButton;
    /**
     * The step on screen, set by setMission before the view is created.
     */
    TaskStep mission;
    /**
     * Step number from the host's current index, shown on resume.
     */
    int selectedCount = 0;
    private WebView webView;
    private Handler handler = new Handler();
    /**
     * Shared ordered steps; Done reads the following step from it.
     */
    ArrayList<TaskStep> missionList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; attachment is left to the fragment manager.
        View view = inflater.inflate(R.layout.fragment_template_html_text, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is only set after onCreateView returns, which is why binding waits until here.
        bindViews();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Requires a MissionsFragmentActivity host, otherwise the cast throws.
        selectedCount = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Set the mission count for current view
        numberText.setText(selectedCount + "");
    }

    @Override

    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1016);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        if (mission != null)
            ((MissionsFragmentActivity) getActivity()).setTitle(mission.getHeading());

    }

    /**
     * Finds the views, including the WebView, wires both buttons to onClick, then fills them.
     */
    private void bindViews()
    {
        View view = getView();
        progressBar = (CustomProgressBar) view.findViewById(R.id.goalProgress);
        titleLayout = (RelativeLayout) view.findViewById(R.id.relTitleLayout);
        headerLayout = (RelativeLayout) view.findViewById(R.id.linTitle);
        numberText = (CustomTextViewSemiBold) view.findViewById(R.id.txtNumber);
        titleText = (CustomTextViewSemiBold) view.findViewById(R.id.txtTitle);
        helpImage = (ImageView) view.findViewById(R.id.imgHelp);
        questionText = (CustomTextViewRegular) view.findViewById(R.id.txtQuestion);
        webView = (WebView) view.findViewById(R.id.webViewForm);
        bottomLayout = (LinearLayout) view.findViewById(R.id.linBottom);
        laterButton = (CustomButtonRegular) view.findViewById(R.id.btnLater);
        doneButton = (CustomButtonRegular) view.findViewById(R.id.btnDone);
        laterButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        populateViews();
    }

    private void populateViews()
    {
        if (mission != null)
        {
            if (missionList != null)
            {
                missionList.indexOf(mission);
                ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
            }

            titleText.setText(mission.getTitleText());
            questionText.setText(mission.getBodyText());

            // An empty description leaves the WebView blank. Otherwise it is loaded as UTF-8 HTML
            // with no base URL, so relative links in it have nothing to resolve against.
            if (!CommonUtils.isEmpty(mission.getDescription()))
            {
                String summary = mission.getDescription();
                webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * Redraws the progress bar via the host; the fragment must be attached.
     */
    public void refreshProgress() {
        ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
    }

    public void setMission(TaskStep mission) {
        this.mission = mission;
    }

    public void setMissionList(ArrayList<TaskStep> missionList) {
        this.missionList = missionList;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnLater:
                // Later only adds a calendar event titled with the step title.
                CommonUtils.addCalendarEvent(getActivity(), mission.getTitleText());
                break;

            case R.id.btnDone:
                // Nothing happens on Done unless both mission and missionList are set.
                if(mission != null && missionList != null)
                {
                    // Position of the next step; e.g. this step at 0 of 3 gives index 1, and 2 >=
                    // 1 means the next step is opened.
                    int index = missionList.indexOf(mission) + 1;
                    AnswerSubmitter submitter = new AnswerSubmitter(getActivity());
                    if(missionList.size() -1 >= index)
                    {
                        String params = new ApiRequests().getSubmitTaskAnswerParams(mission.getNotes(),mission.getTaskId(),mission.getTaskStepId(),"True",false,mission.getNextTaskStepId(), new HashMap<String, String>());
                        // The step is only submitted when nothing is saved yet or the first saved
                        // entry has no answer text, so revisiting a completed step advances
                        // without a new request.
                        if(mission.getUserTaskSteps() != null && mission.getUserTaskSteps().size() != 0)
                        {
                            if(mission.getUserTaskSteps().get(0).getAnswerText() == null)
                            {
                                submitter.submitAnswer(params,null);
                            }
                        }
                        else
                        {
                            submitter.submitAnswer(params,null);
                        }
                        // The next step takes over this step's heading and notes before it is
                        // launched.
                        missionList.get(index).setHeading(mission.getHeading());
                        missionList.get(index).setNotes(mission.getNotes());
                        AnswerLoader.launchTemplate(getActivity(),missionList.get(index),missionList);
                    }
                    else
                    {
                        // Last step: submits with a callback, then labels the returned answers
                        // with the heading and notes and dispatches them.
                        submitter.submitAnswer(new ApiRequests().getSubmitTaskAnswerParams(mission.getNotes(),mission.getTaskId(),mission.getTaskStepId(),"True",true,mission.getNextTaskStepId(), new HashMap<String, String>()), new AnswerCallback() {
                            @Override
                            public void onLoaded(TaskAnswers answer)
                            {
                                answer.setStepDescription(mission.getHeading());
                                answer.setStepTitle(mission.getNotes());
                                AnswerLoader.dispatchTask(getActivity(),0.0,answer);
                            }
                        });
                    }
                }
                break;
        }
    }
}
