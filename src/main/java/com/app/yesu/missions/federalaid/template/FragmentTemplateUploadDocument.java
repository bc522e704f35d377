/*
 * A mission-step screen that lists the step's document requirements and submits the step when Done
 * is pressed. The host calls setMission and setMissionList before the fragment is shown. onAttach
 * reads the step number from the host, and onActivityCreated finds the views and binds the step.
 * Done counts the requirements that have uploads and may ask the user to confirm before
 * submitAndAdvance runs. submitAndAdvance then either opens the next step in missionList or
 * submits the last step and dispatches the returned answers.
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
import com.app.yesu.adapter.UploadDocsAdapter;
import com.app.yesu.api.ApiRequests;
import com.app.yesu.callbacks.PositionCallback;
import com.app.yesu.model.Document;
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

public class FragmentTemplateUploadDocument extends Fragment implements View.OnClickListener {


    private Handler handler = new Handler();
    private ListView listLink;
    private UploadDocsAdapter adapter;
    private TaskStep mission;
    private CustomTextViewSemiBold txtNumber, txtTitle;
    private ImageView imgHelp;
    private CustomProgressBar progressBar;
    private RelativeLayout relTitleLayout;
    private RelativeLayout linTitle;
    private LinearLayout linBottom;
    /**
     * Step number taken from the host's current index in onAttach and written to txtNumber on
     * every onResume.
     */
    int loadedCount = 0;

    CustomButtonRegular btnLater, btnDone;
    CustomTextViewRegular txtQuestion;
    private ArrayList<TaskStep> missionList;

    public FragmentTemplateUploadDocument() {
        // Required empty public constructor
    }

    /**
     * getView() is only non-null after onCreateView has returned the inflated layout, so this runs
     * from onActivityCreated. Both buttons route to this fragment's onClick.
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
        linBottom = (LinearLayout) view.findViewById(R.id.linBottom);
        btnLater = (CustomButtonRegular) view.findViewById(R.id.btnLater);
        btnDone = (CustomButtonRegular) view.findViewById(R.id.btnDone);
        btnLater.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        bindData();
    }

    /**
     * With no mission set, the views stay empty. The requirements list gets an adapter only when
     * getDocumentRequirements() is non-null, so a step without requirements shows an empty list.
     */
    private void bindData() {
        if (mission != null) {
            ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
            if (missionList != null) {
                int currentIndex = missionList.indexOf(mission);

            }
            txtTitle.setText(mission.getTitleText());
            txtQuestion.setText(mission.getBodyText());
            if (mission.getDocumentRequirements() != null) {
                ArrayList<Document> mList = mission.getDocumentRequirements();
                adapter = new UploadDocsAdapter(getActivity(), mList);
                listLink.setAdapter(adapter);
            }
        }
    }


    /**
     * Lets the host redraw this step's progress; it casts getActivity(), so the fragment must be
     * attached to a MissionsFragmentActivity.
     */
    public void refreshProgress()
    {
        ((MissionsFragmentActivity) getActivity()).updateProgressBar(mission, progressBar);
    }

    /**
     * Must be called before the fragment starts: bindData, onStart, onClick and submitAndAdvance
     * all read this step.
     */
    public void setMission(TaskStep mission) {
        this.mission = mission;
    }

    /**
     * Ordered steps of the mission. submitAndAdvance finds the next step through indexOf, and does
     * nothing while this is null.
     */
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

        // After super.onAttach, getActivity() returns the host, and the cast requires it to be a
        // MissionsFragmentActivity.
        loadedCount = ((MissionsFragmentActivity) getActivity()).getCurrentIndex();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                // Counts the requirements that have at least one user document. For example, 3
                // requirements where 2 have uploads give count 2.
                int count = 0;
                if(mission.getDocumentRequirements() != null){
                    for(Document document : mission.getDocumentRequirements()){
                        if((document.getUserDocuments()==null)||(document.getUserDocuments().size()==0)){
                        }else{
                            count++;
                        }
                    }
                }
                // The warning applies only when getShowWarningOnNoAnswer() is non-empty and equals
                // "true" in any letter case. An empty or different value submits directly.
                if(!CommonUtils.isEmpty(mission.getShowWarningOnNoAnswer())){
                    if(mission.getShowWarningOnNoAnswer().equalsIgnoreCase("true")){
                        // A null requirement list, or every requirement filled (2 of 2), submits
                        // at once. A case like 2 of 3 opens the confirm dialog with the step's
                        // warning text.
                        if(mission.getDocumentRequirements() == null || count == mission.getDocumentRequirements().size()){
                            submitAndAdvance();
                        }else{
                            CommonUtils.showCallbackConfirmDialog(getActivity(), new PositionCallback() {
                                @Override
                                public void onItemRemoved(int position) {

                                }

                                @Override
                                public void onItemAdded(int position) {
                                    // Confirming submits the step even though some requirements
                                    // have no upload.
                                    submitAndAdvance();
                                }
                            }, mission.getWarningOnNoAnswer(), 100);
                        }
                    }else{
                        submitAndAdvance();
                    }
                }else{
                    submitAndAdvance();
                }
                break;
            case R.id.btnLater:
                // Later only adds a calendar event titled with the step title. Nothing is
                // submitted and the screen does not change.
                CommonUtils.addCalendarEvent(getActivity(),mission.getTitleText());
                break;
        }
    }

    /**
     * Finds the next step as indexOf(mission) + 1. With 5 steps and this one at index 2, nextIndex
     * is 3 and 4 >= 3, so the next step opens. At index 4, nextIndex 5 exceeds 4 and the
     * final-step branch runs. If mission is not in the list, indexOf gives -1, nextIndex becomes 0
     * and the first step opens.
     */
    private void submitAndAdvance() {
        if(mission!=null) {
            if (missionList != null) {
                int currentIndex = missionList.indexOf(mission);
                int nextIndex = currentIndex + 1;
                AnswerSubmitter answerSubmitter = new AnswerSubmitter(getActivity());

                if ((missionList.size() - 1) >= nextIndex) {
                    ApiRequests apiRequests = new ApiRequests();
                    // Request for answer "True" with an empty map; this branch passes false, and
                    // the final-step branch passes true.
                    String url = apiRequests.getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(), mission.getTaskStepId(), "True", false, mission.getNextTaskStepId(), new HashMap<String, String>());
                    // Submits only when the step has no stored answer or the first stored answer
                    // has null text. A step that was already answered is not resent, but
                    // navigation still happens.
                    if ((mission.getUserTaskSteps() == null) || (mission.getUserTaskSteps().size() == 0)) {
                        answerSubmitter.submitAnswer(url, null);
                    } else {
                        TaskStepAnswer2 existingAns = mission.getUserTaskSteps().get(0);
                        if (existingAns.getAnswerText() == null) {
                            answerSubmitter.submitAnswer(url, null);
                        }
                    }
                    // The next step inherits this heading and notes; its own submit reads
                    // getNotes() when it builds its request.
                    missionList.get(nextIndex).setHeading(mission.getHeading());
                    missionList.get(nextIndex).setNotes(mission.getNotes());
                    // The next step opens right away, without waiting for the submit, which has no
                    // callback.
                    AnswerLoader.launchTemplate(getActivity(), missionList.get(nextIndex), missionList);
                } else {
                    ApiRequests apiRequests = new ApiRequests();
                    // For the final step, the submit is always sent, whatever answer is stored,
                    // and navigation waits for its callback.
                    String url = apiRequests.getSubmitTaskAnswerParams(mission.getNotes(), mission.getTaskId(), mission.getTaskStepId(), "True", true, mission.getNextTaskStepId(), new HashMap<String, String>());
                    answerSubmitter.submitAnswer(url, new AnswerCallback() {
                        @Override
                        public void onLoaded(TaskAnswers taskAnswers) {
                            // The step description gets the heading and the step title gets the
                            // notes before the answers are dispatched with 0.00.
                            taskAnswers.setStepDescription(mission.getHeading());
                            taskAnswers.setStepTitle(mission.getNotes());
                            AnswerLoader.dispatchTask(getActivity(), 0.00, taskAnswers);

                        }
                    });
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view to the container.
        View item = inflater.inflate(R.layout.fragment_template_upload_document, null);
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the index captured in onAttach, so it reflects the host's position when this
        // fragment was attached.
        txtNumber.setText(loadedCount + "");
    }

    @Override
    public void onStart() {
        // After the base call, the host receives this screen's fixed id and rebuilds its header.
        // The title is then set from the heading only when a step is present.
        super.onStart();
        ((MissionsFragmentActivity) getActivity()).setFragmentId(1013);
        ((MissionsFragmentActivity) getActivity()).updateHeaderForFragment();
        if (mission != null)
            ((MissionsFragmentActivity) getActivity()).setTitle(mission.getHeading());
    }


}
