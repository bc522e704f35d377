/*
 * A mission-step screen that shows the step's title and body above the list of user schools. The
 * host sets the step and the step list before the fragment is shown. onAttach records the step
 * number, onActivityCreated binds the views, and onStart updates the host header. Done submits the
 * step and either opens the next step in the list or submits the final step and dispatches the
 * returned answers.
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
import com.app.yesu.YesUApp;
import com.app.yesu.adapter.YourChoicesAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.model.TaskAnswers;
import com.app.yesu.model.TaskStep;
import com.app.yesu.model.TaskStepAnswer2;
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
 * Step screen that lists YesUApp.userSchools. Done always submits with no warning, and Later only
 * adds a calendar event.
 */
public class FragmentTemplateUserSchoolList extends Fragment implements View.OnClickListener {


    private Handler handler = new Handler();
    private ListView listLink;

    private ImageView imgHelp;
    private CustomProgressBar progressBar;
    private RelativeLayout relTitleLayout;
    private RelativeLayout linTitle;
    private LinearLayout linBottom;
    TaskStep mission;
    /**
     * Host's current index read in onAttach and shown in txtNumber on each onResume.
     */
    int loadedCount = 0;

    private CustomTextViewSemiBold txtNumber, txtTitle;

    CustomButtonRegular btnLater, btnDone;
    CustomTextViewRegular txtQuestion;
    private CustomTextViewRegular txtTapHold;
    private YourChoicesAdapter adapter;

    /**
     * Ordered mission steps. Done finds the next one through indexOf and does nothing while this
     * is null.
     */
    ArrayList<TaskStep> missionList;

    public FragmentTemplateUserSchoolList() {
        // Required empty public constructor
    }

    /**
     * Relies on getView(), which is only non-null after onCreateView, so this is called from
     * onActivityCreated. Both buttons route to onClick.
     */
    private void initViews() {
        View view = getView();
        progressBar = (CustomProgressBar) view.findViewById(R.id.goalProgress);
        relTitleLayout = (RelativeLayout) view.findViewById(R.id.relTitleLayout);
        linTitle = (RelativeLayout) view.findViewById(R.id.linTitle);
        txtNumber = (CustomTextViewSemiBold) view.findViewById(R.id.txtNumber);
        txtTitle = (CustomTextViewSemiBold) view.findViewById(R.id.txtTitle);
        imgHelp = (ImageView) view.findViewById(R.id.imgHelp);
        txtQuestion = (CustomTextViewRegular) view.findViewById(R.id.txtQuestion);
        listLink = (ListView) view.findViewById(R.id.listLink);
        txtTapHold = (CustomTextViewRegular) view.findViewById(R.id.txtTapHold);
        linBottom = (LinearLayout) view.findViewById(R.id.linBottom);
        btnLater = (CustomButtonRegular) view.findViewById(R.id.btnLater);
        btnDone = (CustomButtonRegular) view.findViewById(R.id.btnDone);
        btnLater.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        bindData();
    }

    private void bindData() {
        // The tap-and-hold hint is hidden even when no step is set. Everything else is bound only
        // when a step is present.
        txtTapHold.setVisibility(View.GONE);
        if (mission != null) {
            ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
            if (missionList != null) {
                int currentIndex = missionList.indexOf(mission);
            }
            txtTitle.setText(mission.getTitleText());
            txtQuestion.setText(mission.getBodyText());
            // The list comes from the app-wide userSchools, not from the step itself.
            adapter = new YourChoicesAdapter(getActivity(), YesUApp.userSchools);
            listLink.setAdapter(adapter);
        }
    }

    /**
     * Host-triggered progress redraw; the cast requires attachment to a MissionsFragmentActivity.
     */
    public void refreshProgress()
    {
        ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
    }

    /**
     * Must be set before the fragment starts, because bindData, onStart and onClick read it.
     */
    public void setMission(TaskStep mission) {
        this.mission = mission;
    }

    public void setMissionList(ArrayList<TaskStep> missionList) {
        this.missionList = missionList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // After super.onAttach, getActivity() is the host, which must be a
        // MissionsFragmentActivity.
        loadedCount = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                // Done does nothing at all while either the step or the step list is missing.
                if (mission != null) {
                    if (missionList != null) {
                        int currentIndex = missionList.indexOf(mission);
                        // For example, with 4 steps and this one at index 1, nextIndex is 2 and 3
                        // >= 2, so the next step opens. At index 3, nextIndex 4 exceeds 3 and the
                        // final branch runs. A step missing from the list gives indexOf -1, so
                        // nextIndex 0 opens the first step.
                        int nextIndex = currentIndex + 1;
                        AnswerSubmitter answerSubmitter = new AnswerSubmitter(getActivity());

                        if ((missionList.size() - 1) >= nextIndex)

                        {
                            ApiRequests apiRequests = new ApiRequests();
                            // Answer "True" with an empty map; this branch passes false and the
                            // final branch passes true.
                            String url = apiRequests.getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(), mission.getTaskStepId(), "True", false, mission.getNextTaskStepId(), new HashMap<String, String>());
                            // Sends the answer only when no stored answer exists or the first one
                            // has null text. In either case the next step still opens.
                            if ((mission.getUserTaskSteps() == null) || (mission.getUserTaskSteps().size() == 0)) {
                                answerSubmitter.submitAnswer(url, null);
                            } else {
                                TaskStepAnswer2 existingAns = mission.getUserTaskSteps().get(0);
                                if (existingAns.getAnswerText() == null) {
                                    answerSubmitter.submitAnswer(url, null);
                                }
                            }
                            // The next step takes this step's heading and notes, and its own
                            // submit reads getNotes().
                            missionList.get(nextIndex).setHeading(mission.getHeading());
                            missionList.get(nextIndex).setNotes(mission.getNotes());
                            // Opens the next step immediately; the submit above has no callback to
                            // wait for.
                            AnswerLoader.launchTemplate(getActivity(), missionList.get(nextIndex), missionList);
                        } else {
                            ApiRequests apiRequests = new ApiRequests();
                            // On the final step the submit is always sent, and the dispatch waits
                            // for its result.
                            String url = apiRequests.getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(), mission.getTaskStepId(), "True", true, mission.getNextTaskStepId(), new HashMap<String, String>());
                            answerSubmitter.submitAnswer(url, new AnswerCallback() {
                                @Override
                                public void onLoaded(TaskAnswers taskAnswers) {
                                    // Before dispatching with 0.00, the step description gets the
                                    // heading and the step title gets the notes.
                                    taskAnswers.setStepDescription(mission.getHeading());
                                    taskAnswers.setStepTitle(mission.getNotes());
                                    AnswerLoader.dispatchTask(getActivity(), 0.00, taskAnswers);

                                }
                            });
                        }
                    }
                }
                break;

            case R.id.btnLater:
                // Only a calendar event titled with the step title is added; there is no submit or
                // navigation.
                CommonUtils.addCalendarEvent(getActivity(),mission.getTitleText());
                break;


        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses fragment_template_link, which supplies the ids found in initViews, including
        // listLink and txtTapHold.
        View item = inflater.inflate(R.layout.fragment_template_link, null);
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the index captured when the fragment attached.
        txtNumber.setText(loadedCount + "");
    }

    @Override
    public void onStart() {
        // The host receives this screen's fixed id and refreshes its header. The title is set only
        // when a step is present.
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1024);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        if (mission != null)
            ((MissionsFragmentActivity) getActivity()).setTitle(mission.getHeading());
    }





}
