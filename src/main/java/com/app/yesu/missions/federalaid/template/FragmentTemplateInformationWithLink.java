/*
 * Shows one mission step as a title, a question, an HTML detail text rendered both into a text
 * view and a WebView, and a link text, with a later button and a done button. The host must call
 * setMission and setMissions first. onAttach stores the current index, onActivityCreated binds and
 * fills the views, onStart refreshes the activity header and onResume shows the index. Done
 * submits the step through AnswerSubmitter and either opens the next step's template or, on the
 * last step, dispatches the answers returned by the server.
 */
package com.app.yesu.missions.federalaid.template;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.app.yesu.ui.LinkEnabledTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A basic template panel.
 */
public class FragmentTemplateInformationWithLink extends Fragment implements View.OnClickListener {

    private CustomProgressBar progressBar;
    private CustomTextViewSemiBold numberText;
    private CustomTextViewSemiBold titleText;
    private LinkEnabledTextView questionText;
    /**
     * Step being shown. It must be set before onActivityCreated, or updateViews skips filling the
     * views.
     */
    TaskStep mission;

    private LinkEnabledTextView linkText;

    /**
     * Receives bodyText2 after its font tags are wrapped and the result is parsed as HTML.
     */
    CustomTextViewRegular detailText;

    private ImageView helpImage;

    private LinearLayout bottomLayout;
    private CustomButtonRegular laterButton, doneButton;

    /**
     * Lets the host redraw this step's progress; progressBar only exists once initViews has run.
     */
    public void updateGoalProgress() {
        ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
    }

    /**
     * Runs from onActivityCreated, when getView returns the layout inflated in onCreateView.
     */
    private void initViews() {
        View v = getView();
        progressBar = (CustomProgressBar) v.findViewById(R.id.goalProgress);
        numberText = (CustomTextViewSemiBold) v.findViewById(R.id.txtNumber);
        titleText = (CustomTextViewSemiBold) v.findViewById(R.id.txtTitle);
        helpImage = (ImageView) v.findViewById(R.id.imgHelp);
        questionText = (LinkEnabledTextView) v.findViewById(R.id.txtQuestion);
        bottomLayout = (LinearLayout) v.findViewById(R.id.linBottom);
        laterButton = (CustomButtonRegular) v.findViewById(R.id.btnLater);
        laterButton.setOnClickListener(this);
        doneButton = (CustomButtonRegular) v.findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);

        detailText = (CustomTextViewRegular) v.findViewById(R.id.txtDetail);

        linkText = (LinkEnabledTextView) v.findViewById(R.id.txtLink);
        linkText.setOnClickListener(this);

        updateViews();
    }

    private void updateViews() {

        // The progress bar is refreshed whenever a step is set, even if the step list is missing.
        if (mission != null) {
            // Total goal
            ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
            if (missions != null){
                missions.indexOf(mission);
            }
            titleText.setText(mission.getTitleText());
            questionText.setText(mission.getBodyText());
            questionText.enableLinks();

            // bodyText2 must be non-null here. Each "<font" gains a "![CDATA[" prefix and each
            // "/font>" a "]]" suffix, so "<font color=red>Hi</font>" becomes "![CDATA[<font
            // color=red>Hi</font>]]". Neither pattern holds regex metacharacters, so replaceAll
            // matches them literally.
            String json = mission.getBodyText2()
                    .replaceAll("<font", "![CDATA[<font")
                    .replaceAll("/font>","/font>]]");

            // Html.fromHtml turns the rewritten markup into styled text, and links are enabled on
            // the result.
            detailText.setText(Html.fromHtml(json));
            detailText.enableLinks();

            // The WebView gets the unmodified bodyText2, with no base URL, as UTF-8 HTML. It is
            // looked up here rather than in initViews.
            WebView webView = (WebView) getView().findViewById(R.id.webViewForm);
            webView.loadDataWithBaseURL(null, mission.getBodyText2(), "text/html", "UTF-8", null);

            // The third body text is shown as the link text, with links enabled after it is set.
            linkText.setText(mission.getBodyText3());
            linkText.enableLinks();
        }
    }

    /**
     * All steps of the mission, in order; the done button finds the next step through it.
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
        View pageView = inflater.inflate(R.layout.fragment_template_information_with_link, null);

        return pageView;
    }

    private Handler handler = new Handler();

    int number = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Captured before the views exist; onResume later writes it into numberText.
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
                // Without the step and the list, no next step can be found, so the click is
                // ignored.
                if (mission == null || missions == null) return;

                // Example: with 5 steps and this one at index 4, the next index is 5 and size − 1
                // is 4. Since 4 < 5, the last-step branch runs.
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

                    // Submits only if the step has no user steps or the first one lacks answer
                    // text. A null callback means the result is not awaited.
                    if (mission.getUserTaskSteps() == null ||
                            mission.getUserTaskSteps().size() == 0) {
                        submitter.submitAnswer(params, null);
                    } else if (mission.getUserTaskSteps().get(0).getAnswerText() == null){
                        submitter.submitAnswer(params, null);
                    }

                    // Heading and notes move on to the next step, so the final step can attach
                    // them to the dispatched answers.
                    missions.get(indexThird).setHeading(mission.getHeading());
                    missions.get(indexThird).setNotes(mission.getNotes());

                    // The next template opens at once, without waiting for the submit above.
                    AnswerLoader.launchTemplate(getActivity(), missions.get(indexThird), missions);
                } else {

                    String params = new ApiRequests().getSubmitTaskAnswerParams(
                            mission.getNotes(),
                            mission.getTaskId(),
                            mission.getTaskStepId(),
                            "True",
                            true,
                            mission.getNextTaskStepId(),
                            new HashMap<String, String>());

                    // Dispatch waits for the server's answers. The heading becomes their step
                    // description and the notes their step title.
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
     * Gives the host activity a fixed id for this template before the header refresh, then sets
     * the screen title to the step's heading when a step is present.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1018);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        if (mission != null)
            ((MissionsFragmentActivity) getActivity()).setTitle(mission.getHeading());
    }
}
